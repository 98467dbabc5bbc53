/*
 * Kinds of event broadcast with a payload through EventTask.
 */
package app.telemetry;

public enum EventType {
    INIT_SUCCESS,
    INIT_FAILURE,
    EVENT_QUEUED
}
