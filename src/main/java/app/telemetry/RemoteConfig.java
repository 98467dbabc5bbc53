/*
 * Holds remote feature configuration parsed from a JSON array and turns it into CacheSettings. The
 * JSON constructor sets status to 3 when no "globalConfiguration" feature exists, or to 1 or 2 by
 * that feature's priority. setConfiguration supplies base settings. The next getConfiguration
 * applies the global feature's keysOverride to them once, moves the result into pendingConfig and
 * clears cachedConfig. Later calls then return that same object until setConfiguration is called
 * again. When loaded is set, cachedConfig is returned directly.
 */
package app.telemetry;

import app.settings.CacheSettings;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfig {

    public CacheSettings cachedConfig = null;
    public CacheSettings pendingConfig = null;
    /**
     * 4 is kept by the no-argument constructor and whenever JSON parsing fails.
     */
    public int status = 4;
    public JSONArray features = null;
    public boolean loaded = false;

    public RemoteConfig() {
    }

    public RemoteConfig(String json) {
        try {
            features = new JSONArray(json);
            FeatureConfig featureConfig = findFeature("globalConfiguration");
            if (featureConfig == null) {
                status = 3;
                return;
            }
            // The init task accepts only status 1; 2 marks a global feature that is present but
            // not high priority.
            status = featureConfig.isHighPriority() ? 1 : 2;
        } catch (Throwable ignored) {
        }
    }

    public final synchronized CacheSettings getConfiguration() {
        // A loaded instance skips overrides and returns cachedConfig as given.
        if (loaded) {
            return cachedConfig;
        } else if (cachedConfig != null && pendingConfig == null) {
            JSONArray featuresLocal = features;
            try {
                JSONObject globalConfigurationObj = null;
                try {
                    for (int i = 0; i < featuresLocal.length(); i++) {
                        JSONObject featureObj = featuresLocal.getJSONObject(i);
                        if (featureObj.getString("featureName").equals("globalConfiguration")) {
                            globalConfigurationObj = featureObj;
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                }
                if (globalConfigurationObj != null) {
                    // getJSONObject throws if keysOverride is missing; that lands in the outer
                    // catch and leaves cachedConfig unchanged.
                    JSONObject keysOverride = globalConfigurationObj.getJSONObject("keysOverride");

                    if (keysOverride != null && keysOverride.keys().hasNext()) {
                        // Overrides are applied to a new CacheSettings built from the base, which
                        // replaces cachedConfig only after every key has been applied.
                        CacheSettings overrideConfig = new CacheSettings(cachedConfig);
                        for (Iterator<String> it = keysOverride.keys(); it.hasNext(); ) {
                            String key = it.next();
                            String value = keysOverride.getString(key);
                            if (key != null && value != null) {
                                String.format("Overriding configuration value: %s with %s", key, value);
                                // Each key must match a ConfigKey constant name exactly. An
                                // unknown key throws, and the whole override set is discarded.
                                overrideConfig.setValue(ConfigKey.valueOf(key), value);
                            }
                        }
                        cachedConfig = overrideConfig;
                    }
                }
            } catch (Throwable t) {
                ClientController.INSTANCE.sendEvent("RTConfigurationUtils::processSDKConfigurationArray got exception", t.getMessage());
            }

            // This runs even after an exception, so the base settings still become pending.
            pendingConfig = cachedConfig;
            cachedConfig = null;
        }

        return pendingConfig;
    }

    public final synchronized void setConfiguration(CacheSettings configuration) {
        pendingConfig = null;
        this.cachedConfig = configuration;
    }

    /**
     * Returns the first feature whose featureName matches, wrapped in FeatureConfig. A non-object
     * element or an entry without featureName stops the scan and gives null.
     */
    public final FeatureConfig findFeature(String featureName) {
        if (features == null) {
            return null;
        }
        JSONObject maybeFeature = null;
        try {
            for (int i = 0; i < features.length(); i++) {
                JSONObject featureObj = features.getJSONObject(i);
                if (featureObj.getString("featureName").equals(featureName)) {
                    maybeFeature = featureObj;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }

        if (maybeFeature == null) {
            return null;
        }
        return new FeatureConfig(maybeFeature);
    }
}
