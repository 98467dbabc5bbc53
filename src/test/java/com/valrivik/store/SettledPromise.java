package com.valrivik.store;

import com.facebook.react.bridge.Promise;

/** A promise that keeps its first settlement, as React Native's does. */
public final class SettledPromise implements Promise {
    public boolean settled;
    public Object value;
    public Throwable error;

    @Override
    public void resolve(Object resolved) {
        if (!settled) {
            settled = true;
            value = resolved;
        }
    }

    @Override
    public void reject(Throwable throwable) {
        if (!settled) {
            settled = true;
            error = throwable;
        }
    }
}
