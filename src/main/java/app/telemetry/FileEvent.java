/*
 * Implements an event of fixed type whose data is copied on each read, so the held object is never
 * changed by readers; the envelope also serves as the form compared for duplicates.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event of type "app/files".
 */
public final class FileEvent implements SanitizableEvent {
    public final long timestamp;
    public final JSONObject data;

    public FileEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    public FileEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final String getType() {
        return "app/files";
    }

    @Override
    public final JSONObject getData() {
        JSONObject obtainedData = null;
        try {
            // Round-tripping through text returns an independent copy; on a parse failure the
            // error is reported and null is returned.
            obtainedData = new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ClientController.INSTANCE.sendEvent(String.format("Failed converting to JSON event %s", "app/files"), e.toString());
        }
        return obtainedData;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final JSONObject toEnvelope() {
        JSONObject env = new JSONObject();

        try {
            env.put("type", "app/files");
            env.put("data", this.getData());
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
        // The whole envelope, type plus full data, is compared, so any change in the data counts
        // as a new event.
        return this.toEnvelope();
    }
}
