/*
 * Helpers for applying rules written as JSON objects to collected values. putRuleValue uses
 * getTypedValue to read a rule's equals and notEquals values in the expected type and filters the
 * value against them. It can hash a string, then writes the result into a payload under the rule's
 * key, either directly or inside a nested object. matchesDeviceRule checks a rule's SDK range and
 * manufacturer against the running device.
 */
package app.telemetry;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHelper {
    /**
     * Returns null for an unknown or null type, a missing key, or a value that cannot be read as
     * that type. bArr reads a string, and lArr returns the JSONArray itself.
     */
    public static Object getTypedValue(String key, String type, JSONObject o) {
        try {
            switch (type) {
                case "bool":
                    return Boolean.valueOf(o.getBoolean(key));
                case "int":
                    return Integer.valueOf(o.getInt(key));
                case "lArr":
                    return o.getJSONArray(key);
                case "str":
                    return o.getString(key);
                case "long":
                    return Long.valueOf(o.getLong(key));
                case "bArr":
                    return o.getString(key);
                case "float":
                    return Float.valueOf((float) o.getDouble(key));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static String asString(Object v) {
        if (v instanceof String)
            return (String) v;

        return null;
    }

    public static void putRuleValue(String fallbackKey, Object value, String valueType, String childKey, JSONObject rules, JSONObject payload) {
        if (value != null) {
            Object allowedValue = getTypedValue("equals", valueType, rules);
            Object disallowedValue = getTypedValue("notEquals", valueType, rules);
            // A bound applies only when its value is an instance of the value's class. Value 5
            // with a rule of equals 5 under type int passes, while equals "5" under type str is
            // ignored for an Integer.
            if ((!value.getClass().isInstance(allowedValue) || value.equals(allowedValue)) && (!value.getClass().isInstance(disallowedValue) || !value.equals(disallowedValue))) {
                if (value instanceof String) {
                    String str = (String) value;
                    // An empty string writes nothing at all.
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    String hashType = rules.optString("hashType");
                    if (!TextUtils.isEmpty(hashType)) {
                        // A null hash result is written as an empty string. A key in the rule,
                        // when present, replaces the fallback key.
                        value = DeviceUtils.hashString(str, hashType);
                        fallbackKey = rules.optString("key", fallbackKey);
                        if (value == null) {
                            value = "";
                        }
                        try {
                            if (childKey != null) {
                                // With a child key, the value goes into the object at that key and
                                // merges with an existing object there; a non-object value at that
                                // key is replaced.
                                JSONObject newObj = payload.optJSONObject(fallbackKey);
                                if (newObj == null) {
                                    newObj = new JSONObject();
                                }
                                newObj.put(childKey, value);
                                payload.put(fallbackKey, newObj);
                                return;
                            }
                            payload.put(fallbackKey, value);
                            return;
                        } catch (JSONException ignored) {
                            return;
                        }
                    }
                }
                // Values that are not strings, and strings without a hashType, are written
                // unchanged under the same key rules.
                fallbackKey = rules.optString("key", fallbackKey);
                try {
                    if (childKey != null) {
                        JSONObject newObj = payload.optJSONObject(fallbackKey);
                        if (newObj == null) {
                            newObj = new JSONObject();
                        }
                        newObj.put(childKey, value);
                        payload.put(fallbackKey, newObj);
                    } else {
                        payload.put(fallbackKey, value);
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public static boolean matchesDeviceRule(JSONObject scopes) {
        // A bound of 0 or less means no bound, and an empty manufacturer matches any device, so
        // minSdk 26 with no maxSdk matches SDK 30. The manufacturer compare ignores case.
        int minSdk = scopes.optInt("minSdk", 0);
        int maxSdk =  scopes.optInt("maxSdk", 0);
        String manufacturer =  scopes.optString("manufacturer");
        return (minSdk <= 0 || Build.VERSION.SDK_INT >= minSdk)
                && (maxSdk <= 0 || Build.VERSION.SDK_INT <= maxSdk)
                && (TextUtils.isEmpty(manufacturer) || manufacturer.equalsIgnoreCase(Build.MANUFACTURER));
    }
}
