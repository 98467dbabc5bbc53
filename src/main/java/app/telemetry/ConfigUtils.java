package app.telemetry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for dealing with config.
 */
public abstract class ConfigUtils {
    /**
     * The object match result.
     *
     * @param config NamedValue[]
     * @param key    String
     * @param type   Class
     * @return Object
     */
    public static Object getConfigValue(NamedValue[] config, String key, Class type) {
        // Returns null when the key is missing or the type is neither JSONObject nor JSONArray.
        // Also returns null when the value fails to parse, which is reported as well.
        Object parsedValue = null;

        NamedValue item = findConfigItem(config, key);

        // Currently supports JSONObject and JSONArray
        if (item != null) {
            if (type == JSONObject.class) {
                try {
                    parsedValue = type.cast(new JSONObject(item.value));
                } catch (JSONException je) {
                    ClientController.INSTANCE.sendEvent(String.format("Failed parsing %s config JSON", key), je.toString());
                }
            } else if (type == JSONArray.class) {
                try {
                    parsedValue = type.cast(new JSONArray(item.value));
                } catch (JSONException je) {
                    ClientController.INSTANCE.sendEvent(String.format("Failed parsing %s config JSON", key), je.toString());
                }
            }
        }

        return parsedValue;
    }

    /**
     * The array match result.
     *
     * @param config NamedValue[]
     * @param key    String
     * @return JSONArray
     */
    public static JSONArray getConfigArray(NamedValue[] config, String key) {
        return (JSONArray) getConfigValue(config, key, JSONArray.class);
    }

    /**
     * Evaluate if error value exists.
     *
     * @param value String
     * @return boolean
     */
    public static boolean isServerError(String value) {
        // Only an integer string of 500 or more counts. For example, "503" gives true, while
        // "499", "5.0e2", text and null give false.
        boolean isServerError = false;

        try {
            //try to parse value to check for >= 500 and if >= 500, isServerError
            int parsed = Integer.parseInt(value);

            if (parsed >= 500) {
                isServerError = true;
            }
        } catch (NumberFormatException nfe) {
            isServerError = false;
        }

        return isServerError;
    }

    /**
     * Obtain internal representation of config.
     *
     * @param jsonStr JSONObject
     * @return NamedValue[]
     */
    public static NamedValue[] toConfigItems(JSONObject jsonStr) {
        // Never returns null: a null or empty object, or a failure while reading, gives an empty
        // array.
        NamedValue[] items = new NamedValue[0];

        try {
            if (jsonStr != null && jsonStr.keys().hasNext()) {
                ArrayList<NamedValue> nameValList = new ArrayList<NamedValue>();
                String key;
                String value;
                Iterator<String> iterator = jsonStr.keys();

                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonStr.getString(key);

                    if (key != null && value != null) {
                        nameValList.add(new NamedValue(key, value));
                    }
                }

                // Items are copied out only after the loop, so an exception mid-loop discards
                // everything collected and returns the empty array.
                items = nameValList.toArray(items);
            }
        } catch (Exception e) {
        }

        return items;
    }

    /**
     * The object match result.
     *
     * @param config NamedValue[]
     * @param key    String
     * @return JSONObject
     */
    public static JSONObject getConfigObject(NamedValue[] config, String key) {
        return (JSONObject) getConfigValue(config, key, JSONObject.class);
    }

    /**
     * Obtain the item in the internal representation of the config.
     *
     * @param config NamedValue[]
     * @param key    String
     * @return NamedValue
     */
    public static NamedValue findConfigItem(NamedValue[] config, String key) {
        // Returns the first item whose name equals key. Returns null if none matches, the array is
        // empty, or any error occurs, such as a null entry.
        NamedValue item = null;
        try {
            if (!DeviceUtils.isNullOrEmptyArray(config)) {
                for (NamedValue opt : config) {
                    if (opt.name.equals(key)) {
                        item = opt;
                        break;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return item;
    }
}
