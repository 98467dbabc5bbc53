/*
 * Immutable pair of site id and session id, which ErrorReporter reads to label each reported
 * error.
 */
package com.calveria.android.e;

/**
 * App configuration: the site id and the session id.
 */
public class AppConfig {
    private final String siteId;
    private final String sessionId;

    public AppConfig(String siteId, String sessionId, boolean enabled) {
        this.siteId = siteId;
        this.sessionId = sessionId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
