/*
 * Builds a JSON report of DRM capabilities from MediaDrm and DrmManagerClient. getDrmInfo reads
 * the "dri" section from remote config and picks its wV, cK and pR sub-configs. It calls
 * buildDrmProps for each one with a scheme UUID and a minimum SDK level. buildDrmProps opens
 * MediaDrm instances, one per requested security level for the WIDEVINE_UUID scheme, and hands
 * each to collectProperties. collectProperties reads the configured values into the output through
 * JsonHelper. MediaDrm instances are released in finally blocks, and failures are swallowed or
 * recorded under an "error" key.
 */
package app.telemetry;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrmInfo {
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
    public static final UUID ALT_DRM_UUID = new UUID(-2129748144642739255L, 8654423357094679310L);
    public static final UUID THIRD_DRM_UUID = new UUID(-7348484286925749626L, -6083546864340672619L);

    /**
     * Returns the non-empty engine names reported by DrmManagerClient. If creating or querying the
     * client throws, the result is an empty array. A client that was created is released after the
     * loop, even when the query failed.
     */
    public static JSONArray getDrmEngines(Context ctx) {
        String[] drmEngines;
        JSONArray result = new JSONArray();
        DrmManagerClient drmManagerClient = null;
        try {
            drmManagerClient = new DrmManagerClient(ctx);
            drmEngines = drmManagerClient.getAvailableDrmEngines();
        } catch (Throwable th) {
            drmEngines = null;
        }
        if (!DeviceUtils.isNullOrEmptyArray(drmEngines)) {
            for (String name : drmEngines) {
                if (!TextUtils.isEmpty(name)) {
                    result.put(name);
                }
            }
        }
        if (drmManagerClient != null) {
            drmManagerClient.release();
        }
        return result;
    }

    public static JSONObject getDrmInfo() {
        JSONObject drmInfo = new JSONObject();
        try {
            // A null here means the dri section is absent, not accepted by its priority, or has no
            // keys. In that case the caller gets null rather than an empty object.
            NamedValue[] sectionsArray = ConfigLoader.loadSections("dri");
            if (sectionsArray == null) {
                return null;
            }
            JSONObject wV = ConfigFlags.findSectionConfig(sectionsArray, "wV");
            JSONObject cK = ConfigFlags.findSectionConfig(sectionsArray, "cK");
            JSONObject pR = ConfigFlags.findSectionConfig(sectionsArray, "pR");
            // Each scheme is probed only if its sub-config exists. The third argument is the
            // minimum Build.VERSION.SDK_INT that buildDrmProps requires for that scheme.
            JSONObject wVProps = wV != null ? buildDrmProps(wV, WIDEVINE_UUID, 18) : null;
            JSONObject cKProps = cK != null ? buildDrmProps(cK, ALT_DRM_UUID, 21) : null;
            JSONObject pRProps = pR != null ? buildDrmProps(pR, THIRD_DRM_UUID, 18) : null;
            // Only non-null results are stored. Any exception, including one from loadSections
            // after the null check, leaves drmInfo with whatever keys were already added.
            try {
                if (wVProps != null) {
                    drmInfo.put("wV", wVProps);
                }
                if (cKProps != null) {
                    drmInfo.put("cK", cKProps);
                }
                if (pRProps != null) {
                    drmInfo.put("pR", pRProps);
                }
            } catch (JSONException th) {
            }
        } catch (Throwable th2) {
        }
        return drmInfo;
    }

    /**
     * Returns the configured properties for one DRM scheme, or an object with an "error" string
     * when the scheme is unsupported or opening it fails. For example, SDK_INT 17 with
     * propertySupportedSdk 18 gives {"error":"not supported"}. For WIDEVINE_UUID with a non-empty
     * securityLevels list, it first collects per level and returns that if anything was gathered.
     * Otherwise it falls back to one MediaDrm at the default level.
     */
    public static JSONObject buildDrmProps(JSONObject drmConfig, UUID drmUUID, int propertySupportedSdk) {
        JSONObject out = new JSONObject();
        try {
            String exceptionName = null;
            // The SDK check comes first, so isCryptoSchemeSupported is not called when SDK_INT is
            // below propertySupportedSdk.
            if (Build.VERSION.SDK_INT < propertySupportedSdk || !MediaDrm.isCryptoSchemeSupported(drmUUID)) {
                exceptionName = "not supported";
            } else {
                JSONArray drmProps = drmConfig.optJSONArray("props");
                JSONArray drmMetrics = drmConfig.optJSONArray("metrics");
                JSONArray securityLevels = drmConfig.optJSONArray("securityLevels");
                // Nothing is opened unless props or metrics is non-empty. With both empty on a
                // supported scheme, out stays empty and no error is set.
                if (!DeviceUtils.isEmptyJsonArray(drmProps) || !DeviceUtils.isEmptyJsonArray(drmMetrics)) {
                    MediaDrm widevineDrm = null;
                    if (WIDEVINE_UUID.equals(drmUUID) && !DeviceUtils.isEmptyJsonArray(securityLevels)) {
                        for (int levelIndex = 0; levelIndex < securityLevels.length(); levelIndex++) {
                            try {
                                String requestedLevel = securityLevels.optString(levelIndex);
                                if (!DeviceUtils.isNullOrEmptyString(requestedLevel)) {
                                    // A fresh instance is made for each level because the level is
                                    // set on that instance. The finally block releases it at the
                                    // end of the iteration.
                                    widevineDrm = new MediaDrm(drmUUID);
                                    String currentLevel = null;
                                    try {
                                        currentLevel = widevineDrm.getPropertyString("securityLevel");
                                    } catch (Throwable th) {
                                    }
                                    boolean levelActive = false;
                                    // If the current level cannot be read, levelActive stays false
                                    // and this level is skipped without recording an error.
                                    if (currentLevel != null) {
                                        if (requestedLevel.equals(currentLevel)) {
                                            levelActive = true;
                                        } else {
                                            // Switch to the requested level and read it back to confirm.
                                            try {
                                                widevineDrm.setPropertyString("securityLevel", requestedLevel);
                                                String newLevel = null;
                                                try {
                                                    newLevel = widevineDrm.getPropertyString("securityLevel");
                                                } catch (Throwable th) {
                                                }
                                                levelActive = requestedLevel.equals(newLevel);
                                            } catch (Throwable th) {
                                            }
                                        }
                                    }
                                    // Values are read only from an instance confirmed to be at the
                                    // requested level. requestedLevel is passed along with each
                                    // value to JsonHelper.putRuleValue.
                                    if (levelActive) {
                                        if (!DeviceUtils.isEmptyJsonArray(drmProps)) {
                                            collectProperties(widevineDrm, drmProps, out, requestedLevel);
                                        }
                                        if (!DeviceUtils.isEmptyJsonArray(drmMetrics) && Build.VERSION.SDK_INT >= 28) {
                                            try {
                                                PersistableBundle metrics = widevineDrm.getMetrics();
                                                if (metrics != null) {
                                                    // Metrics from every level accumulate into one
                                                    // shared "metrics" object, which is reused if an
                                                    // earlier level created it.
                                                    JSONObject metricsOut = out.optJSONObject("metrics");
                                                    if (metricsOut == null) {
                                                        metricsOut = new JSONObject();
                                                    }
                                                    collectProperties(metrics, drmMetrics, metricsOut, requestedLevel);
                                                    out.put("metrics", metricsOut);
                                                }
                                            } catch (Throwable th2) {
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable th3) {
                                // An exception while handling a level stops the loop. If earlier
                                // levels already filled out, out is returned before the error
                                // would be written, so the message is lost. If nothing was
                                // gathered, the fallback below is skipped and only the error is
                                // reported.
                                exceptionName = th3.toString();
                                break;
                            } finally {
                                releaseDrm(widevineDrm);
                            }
                        }
                        // Example of cleanProps: {"p":{"a":"x","b":"x"}} becomes {"p":"x"}, while
                        // {"p":{"a":"x","b":"y"}} is left as is. The "metrics" entry is never
                        // collapsed. An empty inner object is kept because commonValue stays null.
                        if (out.length() != 0) {
                            // Collapse a property to one value when every level reported the same value.
                            if (drmConfig.optBoolean("cleanProps")) {
                                Iterator<String> keys = out.keys();
                                while (keys.hasNext()) {
                                    String levelKey = keys.next();
                                    if (!"metrics".equals(levelKey)) {
                                        JSONObject levelObj = out.optJSONObject(levelKey);
                                        Object commonValue = null;
                                        if (levelObj != null) {
                                            Iterator<String> propKeys = levelObj.keys();
                                            boolean differ = false;
                                            while (true) {
                                                if (!propKeys.hasNext()) {
                                                    break;
                                                }
                                                Object val = levelObj.opt(propKeys.next());
                                                if (commonValue == null) {
                                                    commonValue = val;
                                                } else if (!commonValue.equals(val)) {
                                                    differ = true;
                                                    break;
                                                }
                                            }
                                            if (differ) {
                                                commonValue = null;
                                            }
                                        }
                                        if (commonValue != null) {
                                            try {
                                                out.put(levelKey, commonValue);
                                            } catch (JSONException e2) {
                                            }
                                        }
                                    }
                                }
                            }
                            // Returning here means a productive per-level pass never opens the
                            // default-level instance below.
                            return out;
                        }
                    }
                    // Reached for schemes other than WIDEVINE_UUID, for WIDEVINE_UUID without
                    // securityLevels, or when no level produced output and none threw.
                    if (exceptionName == null) {
                        try {
                            widevineDrm = new MediaDrm(drmUUID);
                            if (!DeviceUtils.isEmptyJsonArray(drmProps)) {
                                // No security level is passed, since this instance is used at
                                // whatever level it opened with.
                                collectProperties(widevineDrm, drmProps, out, null);
                            }
                            if (!DeviceUtils.isEmptyJsonArray(drmMetrics) && Build.VERSION.SDK_INT >= 28) {
                                try {
                                    PersistableBundle persistableBundleMetrics = widevineDrm.getMetrics();
                                    if (persistableBundleMetrics != null) {
                                        JSONObject metricsOut2 = out.optJSONObject("metrics");
                                        if (metricsOut2 == null) {
                                            metricsOut2 = new JSONObject();
                                        }
                                        collectProperties(persistableBundleMetrics, drmMetrics, metricsOut2, null);
                                        out.put("metrics", metricsOut2);
                                    }
                                } catch (Throwable th4) {
                                }
                            }
                        } catch (Throwable th5) {
                            exceptionName = th5.toString();
                        } finally {
                            releaseDrm(widevineDrm);
                        }
                    }
                }
            }
            // The error is added alongside any values already in out rather than replacing them.
            if (exceptionName != null) {
                try {
                    out.put("error", exceptionName);
                } catch (JSONException e) {
                }
            }
        } catch (Throwable th6) {
        }
        return out;
    }

    /**
     * Null-tolerant so that finally blocks can release an instance that may never have been
     * created.
     */
    public static void releaseDrm(MediaDrm drm) {
        if (drm != null) {
            drm.release();
        }
    }

    /**
     * Each entry of properties is an object with "name" and "type". Types str and bArr are read
     * only from a MediaDrm, and long and lArr only from a PersistableBundle on SDK 28 or later.
     * Entries with an empty name, any other pairing, or a failed JsonHelper.matchesDeviceRule
     * check are skipped. Every accepted value goes to JsonHelper.putRuleValue.
     */
    public static void collectProperties(Object drmObject, JSONArray properties, JSONObject out, String securityLevel) {
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.optJSONObject(i);
            if (property != null) {
                String propertyName = property.optString("name");
                String propertyType = property.optString("type");
                if (!TextUtils.isEmpty(propertyName) && ((((drmObject instanceof MediaDrm) && ("str".equals(propertyType) || "bArr".equals(propertyType))) || (Build.VERSION.SDK_INT >= 28 && (drmObject instanceof PersistableBundle) && (("long".equals(propertyType) || "lArr".equals(propertyType))))) && JsonHelper.matchesDeviceRule(property))) {
                    Object value = null;
                    if (drmObject instanceof MediaDrm) {
                        try {
                            MediaDrm mediaDrm = (MediaDrm) drmObject;
                            if ("str".equals(propertyType)) {
                                String stringValue = mediaDrm.getPropertyString(propertyName);
                                // A null property string is reported as an empty string. A read
                                // that throws leaves value null, and the entry is skipped.
                                value = stringValue != null ? stringValue : "";
                            } else if ("bArr".equals(propertyType)) {
                                byte[] bytes = mediaDrm.getPropertyByteArray(propertyName);
                                // Flag 2 is Base64.NO_WRAP, so the encoded string has no line
                                // breaks. A null array is reported as an empty string.
                                value = bytes != null ? Base64.encodeToString(bytes, 2) : "";
                            }
                        } catch (Throwable th) {
                        }
                    } else if (Build.VERSION.SDK_INT >= 28 && (drmObject instanceof PersistableBundle)) {
                        PersistableBundle persistableBundle = (PersistableBundle) drmObject;
                        try {
                            if ("long".equals(propertyType)) {
                                // A missing long key is reported as -1 rather than skipped.
                                value = Long.valueOf(persistableBundle.getLong(propertyName, -1L));
                            } else if ("lArr".equals(propertyType)) {
                                long[] longArray = persistableBundle.getLongArray(propertyName);
                                if (longArray != null) {
                                    // A missing long array is reported as an empty JSON array, so
                                    // the key still appears.
                                    value = new JSONArray(longArray);
                                } else {
                                    value = new JSONArray();
                                }
                            }
                        } catch (Throwable th2) {
                        }
                    }
                    if (value != null) {
                        JsonHelper.putRuleValue(propertyName, value, propertyType, securityLevel, property, out);
                    }
                }
            }
        }
    }

    /**
     * Returns the WIDEVINE_UUID scheme's deviceUniqueId property as NO_WRAP Base64, or an empty
     * string when the property is null. It returns null when the scheme is unsupported or any call
     * inside the try throws. The finally block releases the MediaDrm before the value reaches the
     * caller.
     */
    public static String getDeviceUniqueId() {
        if (MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {
            MediaDrm drm = null;
            try {
                drm = new MediaDrm(WIDEVINE_UUID);
                byte[] deviceUniqueId = drm.getPropertyByteArray("deviceUniqueId");
                String encodeToString = deviceUniqueId != null ? Base64.encodeToString(deviceUniqueId, 2) : "";
                return encodeToString;
            } catch (Throwable th) {
                return null;
            } finally {
                releaseDrm(drm);
            }
        }
        return null;
    }
}
