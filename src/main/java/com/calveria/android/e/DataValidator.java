/*
 * Checks each service answer in one method and returns either the answer unchanged or null.
 */
package com.calveria.android.e;

import com.calveria.android.internal.DeviceInformation;
import com.calveria.android.internal.LogConfig;

import org.json.JSONObject;

/**
 * Data validator: passes on a service answer that names a device and this session, else null.
 */
public class DataValidator {
    private final LogConfig logConfig;

    public DataValidator(LogConfig logConfig, DeviceInformation deviceInformation) {
        this.logConfig = logConfig;
    }

    public JSONObject validate(JSONObject answer, String sessionId) {
        // optString gives an empty string for a missing key, so an answer of {} fails the device
        // check and is logged and dropped as null. HttpSignatureClient then hands that null to
        // onSuccess.
        if (answer.optString("device_id").isEmpty() || !sessionId.equals(answer.optString("session_id"))) {
            this.logConfig.log("Device result rejected: " + answer);
            return null;
        }
        return answer;
    }
}
