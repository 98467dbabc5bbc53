package com.calveria.android.e;

import com.calveria.android.b.o;
import com.calveria.android.internal.c;
import com.calveria.android.internal.d;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data collector: builds a device signature request.
 */
public class k {
    private final c a;
    private final d b;

    public k(Boolean enabled, c logConfig, d deviceInformation, boolean verbose) {
        this.a = logConfig;
        this.b = deviceInformation;
    }

    public JSONObject a(String siteId, String sessionId, String eventName,
                        HashMap<String, String> params, o storage) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("site_id", siteId);
        request.put("session_id", sessionId);
        request.put("session_started_at", l.a());
        request.put("event_name", eventName);
        request.put("params", params == null ? new JSONObject() : new JSONObject(params));
        request.put("device", this.b.a());
        request.put("storage", storage.b());
        this.a.a("Device signature request: " + request);
        return request;
    }
}
