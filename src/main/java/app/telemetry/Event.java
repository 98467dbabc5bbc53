package app.telemetry;

import org.json.JSONObject;

/**
 * Event contract.
 */
public interface Event {
    /**
     * Obtain the type of the event.
     *
     * @return String
     */
    String getType();

    /**
     * Obtain the event payload.
     *
     * @return JSONObject
     */
    JSONObject getData();

    /**
     * Obtain the creation timestamp of the event.
     *
     * @return long
     */
    long getTimestamp();

    /**
     * Retrieve the structured representation of an event.
     * JSONObject should have keys "type" and "data".
     *
     * @return JSONObject
     */
    JSONObject toEnvelope();
}
