package com.valrivik.store;

import com.facebook.react.bridge.Promise;

/** A promise that keeps its first settlement, as React Native's does, and counts every one. */
public final class SettledPromise implements Promise {
    public boolean settled;
    public int settlements;
    public Object value;
    public Throwable error;

    @Override
    public void resolve(Object resolved) {
        settlements++;
        if (!settled) {
            settled = true;
            value = resolved;
        }
    }

    @Override
    public void reject(Throwable throwable) {
        settlements++;
        if (!settled) {
            settled = true;
            error = throwable;
        }
    }
}
