/*
 * Registers native code with React Native: each call creates one new ComRNModule bound to the
 * given context.
 */
package com.valrivik.store;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands ComRNModule to React Native.
 */
public class ComRNPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList is immutable, so callers cannot add to the returned list.
        return Collections.singletonList(new ComRNModule(reactContext));
    }
}
