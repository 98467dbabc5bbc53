package com.calveria.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calveria.android.b.o;

/**
 * Activity callbacks: records the last resumed activity in storage, which the collector sends
 * with each device signature request.
 */
class a implements Application.ActivityLifecycleCallbacks {
    private final o a;

    a(Shield shield, Application application, o storageProvider) {
        this.a = storageProvider;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.a.a("last_activity", activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
