/*
 * Process-wide holder of the session start time.
 */
package com.calveria.android.e;

/**
 * Session clock: when the current session started, in seconds since the epoch.
 */
public final class SessionClock {
    /**
     * Volatile, so the executor thread sees the value written by start; it stays 0 until start
     * runs.
     */
    private static volatile long startedAt;

    private SessionClock() {
    }

    public static void start() {
        startedAt = System.currentTimeMillis() / 1000L;
    }

    public static long getStartedAt() {
        return startedAt;
    }
}
