package com.calveria.android.c;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * Install referrer details.
 */
public class e {
    private final ReferrerDetails a;

    e(ReferrerDetails details) {
        this.a = details;
    }

    /** Install-begin timestamp, in seconds. */
    public long a() {
        return this.a.getInstallBeginTimestampSeconds();
    }

    /** The referrer string. */
    public String b() {
        return this.a.getInstallReferrer();
    }

    /** Referrer click timestamp, in seconds. */
    public long c() {
        return this.a.getReferrerClickTimestampSeconds();
    }
}
