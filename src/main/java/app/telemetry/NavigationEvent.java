/*
 * Navigation event whose page fields are written into a JSON data object when the data is
 * requested. Its envelope type and its feature config lookup both use "nav/" plus navName. getData
 * leaves out the page keys that the feature config overrides. It returns the data without page
 * fields when the config is marked not high priority.
 */
package app.telemetry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationEvent implements ReportableEvent {
    public final JSONObject data;
    public String navName;
    public String other;
    public String pageCategory;
    public String pageId;
    public String pageTitle;
    public final long timestamp;

    public NavigationEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    /**
     * The given object is kept and filled in place by getData, so the caller's object also gets
     * the page keys.
     */
    public NavigationEvent(long timestamp, JSONObject data) {
        // Until navName is set, string concatenation yields "nav/null" for both the envelope type
        // and the config name.
        this.navName = null;
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override // app.telemetry.ReportableEvent
    public final String getType() {
        return "nav/";
    }

    @Override // app.telemetry.ReportableEvent
    public final JSONObject toEnvelope() {
        JSONObject jSONObject = new JSONObject();
        try {
            // On JSONException, the envelope is returned with whatever was put before the failure.
            jSONObject.put("type", "nav/" + this.navName);
            jSONObject.put("data", getData());
            return jSONObject;
        } catch (JSONException ignored) {
            NavigationEvent.class.toString();
            return jSONObject;
        }
    }

    @Override // app.telemetry.ReportableEvent
    public final JSONObject getData() {
        try {
            FeatureConfig featureConfig = ConfigLoader.loadConfig(String.format("%s%s", "nav/", this.navName));
            ArrayList overriddenKeys = new ArrayList();
            ArrayList errorKeys = new ArrayList();
            // Only an event-type config contributes overrides. Names whose value
            // ConfigUtils.isServerError flags go to errorKeys instead of overriddenKeys.
            if (featureConfig != null && featureConfig.getFeatureType().equalsIgnoreCase("event")) {
                NamedValue[] keysOverride = featureConfig.getKeysOverride();
                int length = keysOverride.length;
                for (int i = 0; i < length; i++) {
                    NamedValue namedValue = keysOverride[i];
                    if (ConfigUtils.isServerError(namedValue.getValue())) {
                        errorKeys.add(namedValue.getName());
                    } else {
                        overriddenKeys.add(namedValue.getName());
                    }
                }
            }
            if (featureConfig != null && featureConfig.isNotHighPriority()) {
                return this.data;
            }
            // Each put replaces the key on every call. A null field removes the key, as org.json
            // put does with null.
            if (!overriddenKeys.contains("pageTitle")) {
                this.data.put("pageTitle", this.pageTitle);
            }
            if (!overriddenKeys.contains("pageID")) {
                this.data.put("pageID", this.pageId);
            }
            if (!overriddenKeys.contains("pageCategory")) {
                this.data.put("pageCategory", this.pageCategory);
            }
            if (!overriddenKeys.contains("other")) {
                this.data.put("other", this.other);
            }
        } catch (Exception ignored) {
        }
        return this.data;
    }

    @Override // app.telemetry.ReportableEvent
    public final long getTimestamp() {
        return this.timestamp;
    }
}
