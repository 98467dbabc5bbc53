/*
 * Reportable event that also supplies a JSON form, which EventsBuffer uses for its duplicate
 * check.
 */
package app.telemetry;

import org.json.JSONObject;

public interface SanitizableEvent extends ReportableEvent {
    JSONObject toSanitizedJson();
}
