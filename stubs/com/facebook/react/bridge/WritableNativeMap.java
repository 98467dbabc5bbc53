// Stand-in for React Native's WritableNativeMap: the real one keeps its entries in React Native's
// native library, which does not load on the JVM; this one keeps them in a plain map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    /**
     * Holds strings only; React Native's map also holds numbers, booleans, maps and arrays.
     */
    private final Map<String, String> entries = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return entries.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return entries.get(name);
    }

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
