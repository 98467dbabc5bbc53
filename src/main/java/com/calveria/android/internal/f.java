package com.calveria.android.internal;

import android.app.Application;
import android.util.Log;

/**
 * Error reporter: reports to Logcat with the site and session it was set up with.
 */
public final class f {
    private static volatile f c;

    private final com.calveria.android.e.b a;

    private f(com.calveria.android.e.b appConfig) {
        this.a = appConfig;
    }

    public static void a(Application application, com.calveria.android.e.h sdkConfig,
                         com.calveria.android.e.b appConfig, boolean verbose) {
        c = new f(appConfig);
    }

    public static f a() {
        return c;
    }

    public void a(Throwable t) {
        Log.e("Shield", "Error in site " + this.a.a() + ", session " + this.a.b(), t);
    }
}
