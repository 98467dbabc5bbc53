/*
 * Network event of type "app/network" wrapping a JSON object. It copies the object when read and
 * reuses that copy as its duplicate-check form.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event of type "app/network".
 */
public final class NetworkEvent implements SanitizableEvent {
    public final long timestamp;
    public final JSONObject data;

    public NetworkEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final String getType() {
        return "app/network";
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final JSONObject getData() {
        JSONObject obtainedData = null;

        try {
            // The data is round-tripped through a string to give callers a separate copy, so edits
            // to the result leave the stored data untouched.
            obtainedData = new JSONObject(data.toString());
        } catch (JSONException e) {
            // On a parse failure the error is reported through the client and null is returned.
            ClientController.INSTANCE.sendEvent(String.format("Failed converting to JSON event %s", "app/network"), e.toString());
        }
        return obtainedData;
    }

    @Override
    public final JSONObject toEnvelope() {
        JSONObject env = new JSONObject();

        try {
            env.put("type", "app/network");
            env.put("data", getData());
        } catch (JSONException e) {
            this.getClass().toString();
        }
        return env;
    }

    /**
     * Return the form of the event that is compared for duplicates.
     *
     * @return JSONObject
     */
    @Override
    public final JSONObject toSanitizedJson() {
        // Duplicates are compared on the data copy alone; the timestamp is not included.
        return this.getData();
    }
}
