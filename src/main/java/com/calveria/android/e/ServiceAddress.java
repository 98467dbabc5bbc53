/*
 * Builds the base address that SdkConfig carries.
 */
package com.calveria.android.e;

import java.util.Locale;

/**
 * The service's base address for an environment and country. The system property
 * "calveria.service.url" gives the service's root; without it the root is this machine.
 */
public class ServiceAddress {
    private final String environment;
    private final boolean secure;
    private final String country;

    public ServiceAddress(String environment, boolean secure, String siteId, String country) {
        this.environment = environment;
        this.secure = secure;
        this.country = country;
    }

    public String get() {
        // When set, the property replaces the whole root, and the secure flag then has no effect.
        String root = System.getProperty("calveria.service.url",
                (this.secure ? "https" : "http") + "://localhost");
        // Both parts are lowercased in a fixed locale, so environment "Prod" and country "US" give
        // root + "/prod/us" whatever the device language.
        return root + "/" + this.environment.toLowerCase(Locale.US) + "/"
                + this.country.toLowerCase(Locale.US);
    }
}
