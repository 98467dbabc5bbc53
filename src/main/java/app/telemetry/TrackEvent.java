package app.telemetry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.model.TrackType;

/**
 * Class to implement Track API to send typed events
 */
public final class TrackEvent implements ReportableEvent {
    public final long timestamp;

    public final TrackType eventType;

    /**
     * Track info given as a string
     */
    public final String trackInfoString;
    /**
     * Track info given as a JSON object
     */
    public final JSONObject trackInfoJson;

    /**
     * Builds a track event with details given as a string.
     *
     * @param timestamp    of the usage event
     * @param eventType    of said event
     * @param trackInfoStr - The details that are sent as the track info of the event
     */
    public TrackEvent(long timestamp, TrackType eventType, String trackInfoStr) {
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.trackInfoString = trackInfoStr;
        trackInfoJson = null;
    }

    /**
     * Builds a track event with details given as a JSON object.
     *
     * @param timestamp    of the usage event
     * @param eventType    of said event
     * @param detailObject - The object that is sent as the track info of the event
     */
    public TrackEvent(long timestamp, TrackType eventType, JSONObject detailObject) {
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.trackInfoJson = detailObject;
        this.trackInfoString = null;
    }

    /**
     * Builds a simple track event without any details
     *
     * @param timestamp of the usage event
     * @param eventType of said event
     */
    public TrackEvent(long timestamp, TrackType eventType) {
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.trackInfoString = null;
        this.trackInfoJson = null;
    }

    /**
     * Wraps getData under the fixed type "app/track", so the envelope type never depends on
     * eventType.
     */
    @Override
    public final JSONObject toEnvelope() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", getType());
            jsonObject.put("data", getData());
        } catch (JSONException e) {
            TrackEvent.class.toString();
        }
        return jsonObject;
    }

    @Override
    public final JSONObject getData() {
        JSONObject detailsJson = new JSONObject();
        ArrayList<String> untrackedNames = new ArrayList<>();
        ArrayList<String> trackedNames = new ArrayList<>();

        try {
            // The config is looked up by "app/track", so every TrackEvent shares one feature
            // config.
            FeatureConfig featureConfig = ConfigLoader.loadConfig(getType());
            if (featureConfig != null && featureConfig.getFeatureType().equalsIgnoreCase("event")) {

                // Overrides whose value is not a server error name fields to leave out; only the
                // untracked list is consulted below.
                NamedValue[] keysOverrides = featureConfig.getKeysOverride();
                for (NamedValue nvItem : keysOverrides) {
                    if (ConfigUtils.isServerError(nvItem.getValue())) {
                        trackedNames.add(nvItem.getName());
                    } else {
                        untrackedNames.add(nvItem.getName());
                    }
                }
            }

            // A non-high-priority config sends an empty data object, skipping all fields.
            if (featureConfig != null && featureConfig.isNotHighPriority()) {
                return detailsJson;
            }

            // optional info
            if (!untrackedNames.contains("trackInfo")) {
                // Each constructor sets at most one detail form, so at most one branch can match;
                // the no-details constructor adds no trackInfo.
                if (trackInfoJson != null && trackInfoString == null) {
                    detailsJson.put("trackInfo", trackInfoJson);
                } else if (trackInfoJson == null && trackInfoString != null) {
                    detailsJson.put("trackInfo", trackInfoString);
                }
            }
            if (!untrackedNames.contains("trackType")) {
                detailsJson.put("trackType", eventType);
            }

            if (!untrackedNames.contains("unique_ids") && eventType == TrackType.ACCOUNT_ID_ADDED) {
                // Account ids are attached only to ACCOUNT_ID_ADDED events.
                detailsJson.put("unique_ids", AccountIdRegistry.getAllAccountIds());
            }
        } catch (Throwable t) {
        }
        // Any failure returns whatever fields were added before it, never throwing to the caller.
        return detailsJson;
    }

    @Override
    public final String getType() {
        return "app/track";
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }
}
