/*
 * Assembles the JSON body of one device signature request from the ids, the event, the caller's
 * params, the device facts from DeviceInformation and a snapshot of site storage. It logs the
 * whole body through LogConfig before returning it.
 */
package com.calveria.android.e;

import com.calveria.android.b.StorageProvider;
import com.calveria.android.internal.DeviceInformation;
import com.calveria.android.internal.LogConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data collector: builds a device signature request.
 */
public class DataCollector {
    private final LogConfig logConfig;
    private final DeviceInformation deviceInformation;

    public DataCollector(Boolean enabled, LogConfig logConfig, DeviceInformation deviceInformation,
                         boolean verbose) {
        this.logConfig = logConfig;
        this.deviceInformation = deviceInformation;
    }

    public JSONObject buildRequest(String siteId, String sessionId, String eventName,
                                   HashMap<String, String> params, StorageProvider storage)
            throws JSONException {
        JSONObject request = new JSONObject();
        request.put("site_id", siteId);
        request.put("session_id", sessionId);
        // Read from the static SessionClock, so the value is 0 if start has not run yet.
        request.put("session_started_at", SessionClock.getStartedAt());
        request.put("event_name", eventName);
        // Null params become an empty object; for example, params {user=42} go out as
        // "params":{"user":"42"}.
        request.put("params", params == null ? new JSONObject() : new JSONObject(params));
        request.put("device", this.deviceInformation.collect());
        request.put("storage", storage.toJson());
        this.logConfig.log("Device signature request: " + request);
        return request;
    }
}
