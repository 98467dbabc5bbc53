package com.calveria.android.internal;

import android.util.Log;

import com.calveria.android.Shield$LogLevel;

/**
 * Log configuration: logs through android.util.Log at the configured level, and not at all at
 * NONE.
 */
public final class c {
    private static final String TAG = "Shield";

    private final Shield$LogLevel a;

    private c(Shield$LogLevel level) {
        this.a = level;
    }

    public static c b(Shield$LogLevel level) {
        return new c(level);
    }

    public void a(String message) {
        switch (this.a) {
            case INFO:
                Log.i(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            case VERBOSE:
                Log.v(TAG, message);
                break;
            default:
                break;
        }
    }
}
