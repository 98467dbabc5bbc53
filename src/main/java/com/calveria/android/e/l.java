package com.calveria.android.e;

/**
 * Session clock: when the current session started, in seconds since the epoch.
 */
public final class l {
    private static volatile long a;

    private l() {
    }

    public static void c() {
        a = System.currentTimeMillis() / 1000L;
    }

    public static long a() {
        return a;
    }
}
