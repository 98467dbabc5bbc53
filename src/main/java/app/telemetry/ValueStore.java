/*
 * Stores every value as text and parses it on read. getBoolean treats anything other than "true"
 * or "false" (any case) as false. getInt returns -1 for a missing key and throws
 * NumberFormatException for non-numeric text.
 */
package app.telemetry;

import java.util.HashMap;

/**
 * Mutable store of string values keyed by config keys.
 */
public final class ValueStore {
    public HashMap values = new HashMap();

    public ValueStore() {
    }

    public final void setInt(ConfigKey key, int value) {
        values.put(key, String.valueOf(value));
    }

    public final void setBoolean(ConfigKey key, boolean value) {
        values.put(key, value ? "true" : "false");
    }

    public final boolean getBoolean(ConfigKey key) {
        String value = (String) values.get(key);

        if (value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(value);
        }

        return false;
    }

    public final int getInt(ConfigKey key) {
        String value = (String) values.get(key);

        if (value != null) {
            return Integer.valueOf(value);
        }

        return -1;
    }

    public ValueStore(ValueStore other) {
        // Copies the map, so later puts on either store leave the other unchanged, while the keys
        // and values themselves are shared.
        values = new HashMap(other.values);
    }
}
