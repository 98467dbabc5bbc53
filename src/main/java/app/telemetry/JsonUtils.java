/*
 * Puts the supplier's value under key, falling back to defaultValue when the supplier returns null
 * or throws; a JSONException from put is dropped, leaving target without that key.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

    public static void putWithSupplier(JSONObject target, String key, ValueProvider valueProvider, Object defaultValue) {
        Object value = defaultValue;
        try {
            Object provided = valueProvider.get();
            if (provided != null) {
                value = provided;
            }
        } catch (Throwable ignored) {
        }
        try {
            target.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
