/*
 * Starts the SDK once per process when the app is created.
 */
package com.valrivik.store;

import android.app.Application;

import com.calveria.android.Shield;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The site id comes from string resources; the singleton can be set only once, as
        // ShieldTest checks.
        Shield.setSingletonInstance(new Shield.Builder(this, getString(R.string.shield_site_id)).build());
    }
}
