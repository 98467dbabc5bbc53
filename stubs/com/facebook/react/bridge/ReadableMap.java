// Stand-in for React Native's ReadableMap (React Native is not on this machine).
package com.facebook.react.bridge;

/**
 * React Native's ReadableMap also reads numbers, booleans, maps and arrays.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);
}
