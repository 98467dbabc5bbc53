/*
 * Error event reported with type "error". It holds a timestamp, a message and a data string, and
 * builds a JSON envelope {type, data}. The data part is shaped by the remote "error" feature
 * config: getData splits that config's key overrides into server-error keys and other keys. It
 * leaves out msg or data when either name is among the other keys. A config marked as not high
 * priority gives an empty data object.
 */
package app.telemetry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorEvent implements ReportableEvent {

    public final long timestamp;
    public final String message;
    public final String data;

    public ErrorEvent(long timestamp, String message, String data) {
        this.timestamp = timestamp;
        this.message = message;
        this.data = data;
    }

    @Override
    public final String getType() {
        return "error";
    }

    @Override
    public final JSONObject toEnvelope() {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "error");
            message.put("data", getData());
        } catch (JSONException e) {
            // A JSON failure is swallowed and the partly filled envelope is returned.
            ErrorEvent.class.toString();
        }
        return message;
    }

    @Override
    public final JSONObject getData() {
        JSONObject res = new JSONObject();
        try {
            ArrayList<String> errorKeys = new ArrayList<>();
            ArrayList<String> nonErrorKeys = new ArrayList<>();
            FeatureConfig featureConfig = ConfigLoader.loadConfig("error");
            // Overrides count only when the feature type is "event", ignoring case; otherwise both
            // key lists stay empty and both fields are sent.
            if (featureConfig != null && featureConfig.getFeatureType().equalsIgnoreCase("event")) {
                for (ConfigEntry keyOverride : featureConfig.getKeysOverride()) {
                    // Keys whose value counts as a server error are kept apart; only the remaining
                    // keys can suppress fields below.
                    if (ConfigUtils.isServerError(keyOverride.getValue())) {
                        errorKeys.add(keyOverride.getName());
                    } else {
                        nonErrorKeys.add(keyOverride.getName());
                    }
                }
            }

            // This is checked even when the type is not "event", so a low-priority config always
            // yields an empty data object.
            if (featureConfig != null && featureConfig.isNotHighPriority()) {
                return res;
            }

            // Example: an override named "msg" whose value is not a server error drops the message
            // but keeps data.
            if (!nonErrorKeys.contains("msg")) {
                res.put("msg", this.message);
            }
            if (!nonErrorKeys.contains("data")) {
                res.put("data", this.data);
            }
        } catch (Throwable ignored) {

        }
        // On any failure, including a failure while loading the config, this returns whatever was
        // put so far.
        return res;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }
}
