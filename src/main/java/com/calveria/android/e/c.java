package com.calveria.android.e;

import java.util.Locale;

/**
 * The service's base address for an environment and country. The system property
 * "calveria.service.url" gives the service's root; without it the root is this machine.
 */
public class c {
    private final String a;
    private final boolean b;
    private final String d;

    public c(String environment, boolean secure, String siteId, String country) {
        this.a = environment;
        this.b = secure;
        this.d = country;
    }

    public String a() {
        String root = System.getProperty("calveria.service.url", (this.b ? "https" : "http") + "://localhost");
        return root + "/" + this.a.toLowerCase(Locale.US) + "/" + this.d.toLowerCase(Locale.US);
    }
}
