/*
 * Implements all seven lifecycle hooks but acts on resume alone, writing through the
 * StorageProvider it was given. Because StorageProvider.toJson copies every stored entry,
 * DataCollector's next request picks the value up under "storage".
 */
package com.calveria.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calveria.android.b.StorageProvider;

/**
 * Activity callbacks: records the last resumed activity in storage, which the collector sends
 * with each device signature request.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private final StorageProvider storageProvider;

    ActivityCallbacks(Shield shield, Application application, StorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume overwrites the same key, so it holds only the most recent activity, as its
        // full class name, for example android.app.Activity.
        this.storageProvider.put("last_activity", activity.getClass().getName());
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
