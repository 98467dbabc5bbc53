// Stand-in for React Native's WritableMap (React Native is not on this machine).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
