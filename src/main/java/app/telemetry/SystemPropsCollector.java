/*
 * Reads device and JVM properties named by the remote "systemProps" config and collects them into
 * a JSON object. collectSystemProps loads the config, pulls its "props" array and passes it to
 * populateProps. populateProps reads each entry's name, type and default, looks the property up
 * according to its type, and stores the result through JsonHelper.putRuleValue. A missing section
 * gives null; an empty array or any failure gives the object filled so far.
 */
package app.telemetry;

import android.text.TextUtils;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SystemPropsCollector {

    public static JSONObject collectSystemProps() {
        JSONObject props = new JSONObject();
        try {
            ConfigEntry[] configItem = ConfigLoader.loadSections("systemProps");
            if (configItem == null) {
                // Returning null, rather than an empty object, distinguishes an absent section
                // from an empty props list.
                return null;
            }

            JSONArray propsArr = ConfigUtils.getConfigArray(configItem, "props");
            if (DeviceUtils.isEmptyJsonArray(propsArr)) {
                return props;
            }

            populateProps(propsArr, props);
        } catch (Throwable ignored) {

        }
        return props;
    }

    public static void populateProps(JSONArray propsArr, JSONObject props) {
        String propName;
        String type;

        for (int i = 0; i < propsArr.length(); i++) {
            Object prop = null;
            JSONObject propObj = propsArr.optJSONObject(i);
            // Non-object entries are skipped rather than failing the whole array.
            if (propObj == null) {
                continue;
            }

            propName = propObj.optString("name");
            type = propObj.optString("type");

            // An entry needs a non-empty name and one of the five supported types; anything else
            // is skipped.
            if (TextUtils.isEmpty(propName)
                    || !("str".equals(type) || "bool".equals(type) || "int".equals(type)
                    || "long".equals(type) || "prop".equals(type))) {
                continue;
            }

            // Entries whose device rule JsonHelper rejects are skipped.
            if (!JsonHelper.matchesDeviceRule(propObj)) {
                continue;
            }

            // The "def" field gives the fallback value, read according to the entry's type.
            Object defaultVal = JsonHelper.getTypedValue("def", type, propObj);
            try {
                switch (type) {
                    case "str":
                        prop = SystemProperties.getStringProperty(propName, JsonHelper.asString(defaultVal));
                        break;
                    case "bool":
                        // A missing or non-boolean default becomes false.
                        prop = SystemProperties.getBooleanProperty(propName, (defaultVal instanceof Boolean && (boolean) defaultVal));
                        break;
                    case "int":
                        // Example: an "int" entry with def 5 falls back to 5; without a usable
                        // integer default it falls back to -1.
                        int defaultInt = defaultVal instanceof Integer ? (int) defaultVal : -1;
                        prop = defaultInt;
                        // android.os.SystemProperties is hidden, so getInt is reached by reflection;
                        // on any failure the default value is kept
                        try {
                            Class<?> sysPropsClass = Class.forName("android.os.SystemProperties");
                            Method getInt = sysPropsClass.getMethod("getInt", String.class, int.class);
                            // invoke on a static method ignores the receiver, so the class object
                            // passed here has no effect.
                            Object value = getInt.invoke(sysPropsClass, propName, defaultInt);
                            if (value instanceof Integer) {
                                prop = value;
                            }
                        } catch (Throwable ignored) {

                        }
                        break;
                    case "long":
                        // Long defaults fall back to -1 in the same way as ints.
                        prop = SystemProperties.getLongProperty(propName, defaultVal instanceof Long ? (long) defaultVal : -1);
                        break;
                    case "prop":
                        // "prop" reads a JVM system property, not an Android one.
                        prop = System.getProperty(propName, JsonHelper.asString(defaultVal));
                        break;
                    default:
                        // Not a known type
                        break;
                }
            } catch (Throwable ignored) {

            }

            // This runs after a failed lookup too, so prop stays null unless it was set; for "int"
            // it holds the default.
            JsonHelper.putRuleValue(propName, prop, type, null, propObj, props);
        }
    }
}
