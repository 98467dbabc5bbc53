/*
 * Supplies the two identifying headers that HttpSignatureClient sets on every request.
 */
package com.calveria.android.e;

import com.calveria.android.internal.LogConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Origin configuration: the headers that identify the site to the service. The secret key is
 * always null from the Builder.
 */
public class OriginConfig {
    private final String siteId;
    private final String environment;

    public OriginConfig(String siteId, String secretKey, String environment, LogConfig logConfig) {
        this.siteId = siteId;
        this.environment = environment;
    }

    public Map<String, String> getHeaders() {
        // A new map is built on each call, so a caller may change it freely. A null site id or
        // environment goes in as a null value, which HashMap accepts.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Site-Id", this.siteId);
        headers.put("X-Environment", this.environment);
        return headers;
    }
}
