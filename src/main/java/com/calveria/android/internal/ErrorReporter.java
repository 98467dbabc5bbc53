/*
 * Process-wide error sink. setUp stores a new instance holding the AppConfig, get returns it, and
 * report logs a throwable at error level, labelled with that config's site and session.
 */
package com.calveria.android.internal;

import android.app.Application;
import android.util.Log;

import com.calveria.android.e.AppConfig;
import com.calveria.android.e.SdkConfig;

/**
 * Error reporter: reports to Logcat with the site and session it was set up with.
 */
public final class ErrorReporter {
    private static volatile ErrorReporter instance;

    private final AppConfig appConfig;

    private ErrorReporter(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public static void setUp(Application application, SdkConfig sdkConfig, AppConfig appConfig,
                             boolean verbose) {
        instance = new ErrorReporter(appConfig);
    }

    public static ErrorReporter get() {
        // Returns null until setUp has run; a later setUp replaces the instance.
        return instance;
    }

    public void report(Throwable t) {
        Log.e("Shield", "Error in site " + this.appConfig.getSiteId() + ", session "
                + this.appConfig.getSessionId(), t);
    }
}
