/*
 * Records the first resolve or reject of a bridge promise and counts every settlement, so a test
 * can check that a method settled exactly once.
 */
package com.valrivik.store;

import com.facebook.react.bridge.Promise;

/** A promise that keeps its first settlement, as React Native's does, and counts every one. */
public final class SettledPromise implements Promise {
    public int settlements;
    public Object value;
    public Throwable error;

    @Override
    public void resolve(Object resolved) {
        // The post-increment compares the old count, so only the call that sees 0 stores its
        // value.
        if (settlements++ == 0) {
            value = resolved;
        }
    }

    @Override
    public void reject(Throwable throwable) {
        if (settlements++ == 0) {
            error = throwable;
        }
    }
}
