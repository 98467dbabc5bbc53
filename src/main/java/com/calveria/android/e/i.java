package com.calveria.android.e;

import com.calveria.android.internal.c;
import com.calveria.android.internal.d;

import org.json.JSONObject;

/**
 * Data validator: passes on a service answer that names a device and this session, else null.
 */
public class i {
    private final c a;

    public i(c logConfig, d deviceInformation) {
        this.a = logConfig;
    }

    public JSONObject a(JSONObject answer, String sessionId) {
        if (answer.optString("device_id").isEmpty() || !sessionId.equals(answer.optString("session_id"))) {
            this.a.a("Device result rejected: " + answer);
            return null;
        }
        return answer;
    }
}
