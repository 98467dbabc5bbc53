// Stand-in for React Native's ReactContext (React Native is not on this machine): a ContextWrapper
// that holds the current activity, which the host sets as React Native's onHostResume does.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {

    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only stores the activity; React Native's version also runs the registered lifecycle
     * listeners.
     */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
