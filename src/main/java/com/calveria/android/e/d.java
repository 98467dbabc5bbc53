package com.calveria.android.e;

import com.calveria.android.internal.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Origin configuration: the headers that identify the site to the service. The secret key is
 * always null from the Builder.
 */
public class d {
    private final String a;
    private final String c;

    public d(String siteId, String secretKey, String environment, c logConfig) {
        this.a = siteId;
        this.c = environment;
    }

    public Map<String, String> a() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Site-Id", this.a);
        headers.put("X-Environment", this.c);
        return headers;
    }
}
