package com.calveria.android.e;

/**
 * App configuration: the site id and the session id.
 */
public class b {
    private final String a;
    private final String b;

    public b(String siteId, String sessionId, boolean enabled) {
        this.a = siteId;
        this.b = sessionId;
    }

    public String a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }
}
