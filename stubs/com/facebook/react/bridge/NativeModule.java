// Stand-in for React Native's NativeModule (React Native is not on this machine).
package com.facebook.react.bridge;

public interface NativeModule {

    /** The name under which JavaScript finds the module. */
    String getName();
}
