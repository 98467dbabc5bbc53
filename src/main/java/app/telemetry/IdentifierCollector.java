/*
 * Builds a JSON object of device identifiers from the "deviceUIDs" configuration section. Each
 * configured entry names one of four sources (telephony, android, widevine, installation) and is
 * used only when JsonHelper.matchesDeviceRule accepts it. The raw value is read, then
 * putIdentifier stores it under the entry's key, hashed unless the entry says otherwise, or
 * replaced by a default when empty.
 */
package app.telemetry;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IdentifierCollector {

    @Nullable
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static JSONObject collectDeviceIdentifiers(final Context context) {
        final JSONObject identifierValues = new JSONObject();
        try {
            NamedValue[] deviceUidsConfig = ConfigLoader.loadSections("deviceUIDs");
            if (deviceUidsConfig == null) {
                return null;
            }

            JSONArray identifierConfigs = ConfigUtils.getConfigArray(deviceUidsConfig, "identifiers");
            if (DeviceUtils.isEmptyJsonArray(identifierConfigs)) {
                return identifierValues;
            }

            for (int i = 0; i < identifierConfigs.length(); i++) {
                JSONObject identifierConfig = identifierConfigs.optJSONObject(i);
                if (identifierConfig == null) {
                    continue;
                }
                String identifierName = identifierConfig.optString("name");
                if (("telephony".equals(identifierName) || "widevine".equals(identifierName) || "android".equals(identifierName) || "installation".equals(identifierName))
                        && JsonHelper.matchesDeviceRule(identifierConfig)) {

                    String value = null;

                    switch (identifierName) {
                        case "telephony":
                            value = getTelephonyId(context);
                            break;

                        case "android":
                            value = getAndroidId(context);
                            break;

                        case "installation":
                            value = DeviceUtils.getInstallationGuid(context);
                            // The "FAILURE" sentinel becomes null so putIdentifier writes the
                            // configured default instead of hashing the sentinel.
                            if ("FAILURE".equals(value)) {
                                value = null;
                            }
                            break;

                        case "widevine":
                            value = DrmInfo.getDeviceUniqueId();
                            break;

                        default:
                            break;
                    }
                    // The output key defaults to the identifier name, so {"name":"android"} with
                    // no "key" is stored under "android".
                    putIdentifier(identifierConfig.optString("key", identifierName), value, identifierConfig, identifierValues);
                }
            }
        } catch (final Throwable ignored) {
        }
        return identifierValues;
    }

    /**
     * A null or empty value stores the config's "def" or "". Otherwise the value is hashed unless
     * "hash" is false, using "hashType" or else SHA-1, so default output is 40 hex characters; a
     * failed hash, such as an unknown hashType, stores "". A JSONException from put leaves target
     * unchanged.
     */
    public static void putIdentifier(@NotNull String key, @Nullable String value, @NotNull JSONObject config, @NotNull JSONObject target) {
        try {
            if (TextUtils.isEmpty(value)) {
                target.put(key, config.optString("def", ""));
            } else {
                if (config.optBoolean("hash", true)) {
                    String hashType = config.optString("hashType");
                    if (!TextUtils.isEmpty(hashType)) {
                        value = DeviceUtils.hashString(value, hashType);
                    } else {
                        value = DeviceUtils.hashString(value, "SHA-1");
                    }
                    if (value == null) {
                        value = "";
                    }
                }
                target.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    @Nullable
    public static String getAndroidId(@NotNull Context context) {
        try {
            // Null on any error; the setting itself may also be null.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
        }
        return null;
    }

    @Nullable
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getTelephonyId(Context context) {

        try {
            TelephonyManager teleMgr = (TelephonyManager) SystemServices.getSystemService(context, "phone", TelephonyManager.class);
            if (teleMgr != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    return teleMgr.getImei();
                } else {
                    return teleMgr.getDeviceId();
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }
}
