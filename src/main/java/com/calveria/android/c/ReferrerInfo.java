/*
 * Read-only view over the library's ReferrerDetails; each getter reads straight from the wrapped
 * object, and nothing is copied or cached.
 */
package com.calveria.android.c;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * Install referrer details.
 */
public class ReferrerInfo {
    private final ReferrerDetails details;

    ReferrerInfo(ReferrerDetails details) {
        // Package-private; in this code it is created by ReferrerClient.getInstallReferrer.
        this.details = details;
    }

    /** Install-begin timestamp, in seconds. */
    public long getInstallBeginTimestampSeconds() {
        return this.details.getInstallBeginTimestampSeconds();
    }

    /** The referrer string. */
    public String getInstallReferrer() {
        return this.details.getInstallReferrer();
    }

    /** Referrer click timestamp, in seconds. */
    public long getReferrerClickTimestampSeconds() {
        return this.details.getReferrerClickTimestampSeconds();
    }
}
