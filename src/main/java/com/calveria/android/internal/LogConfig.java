/*
 * Gates every SDK log line on one level fixed at creation; DataCollector and DataValidator send
 * their messages through log.
 */
package com.calveria.android.internal;

import android.util.Log;

import com.calveria.android.Shield.LogLevel;

/**
 * Log configuration: logs through android.util.Log at the configured level, and not at all at
 * NONE.
 */
public final class LogConfig {
    private static final String TAG = "Shield";

    private final LogLevel level;

    private LogConfig(LogLevel level) {
        this.level = level;
    }

    public static LogConfig create(LogLevel level) {
        return new LogConfig(level);
    }

    public void log(String message) {
        // Each listed level writes at its own priority. Any other constant falls to default and
        // writes nothing, so a level added to LogLevel needs its own case here before it logs.
        switch (this.level) {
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
