/*
 * Event whose first BaseEvent argument is fixed at 1.
 */
package app.telemetry;

public final class EventRequest extends BaseEvent {

    public EventRequest(String name, EventCallback callback) {
        super(1, name, callback);
    }
}
