// Stand-in for Play Core 1.x's ReviewManagerFactory (Play Core 1.x is not served here). There is no
// store on this machine, so the review flow fails unless a test's own call to setStoreInstalled
// says that one is there.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {

    private static boolean storeInstalled;

    private ReviewManagerFactory() {
    }

    /** For tests only. */
    public static void setStoreInstalled(boolean installed) {
        storeInstalled = installed;
    }

    public static ReviewManager create(Context context) {
        // The context is ignored here, unlike in Play Core; the store flag is read on each
        // request.
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return storeInstalled
                        ? new Task<>(new ReviewInfo(), null)
                        : new Task<>(null, new IllegalStateException("No Play Store on this device"));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(null, null);
            }
        };
    }
}
