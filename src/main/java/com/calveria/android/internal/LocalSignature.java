/*
 * Derives a device id without the network by hashing the device facts.
 */
package com.calveria.android.internal;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local mode: a device result computed on the device from its facts, without the service.
 */
public class LocalSignature {
    private final DeviceInformation deviceInformation = new DeviceInformation(new NativeUtils());

    public JSONObject compute() throws JSONException {
        byte[] facts = this.deviceInformation.collect().toString().getBytes(StandardCharsets.UTF_8);
        JSONObject result = new JSONObject();
        // nameUUIDFromBytes gives a name-based version 3 (MD5) UUID, so identical facts give the
        // same id, while any change, such as a new time zone, gives another id.
        result.put("device_id", UUID.nameUUIDFromBytes(facts).toString());
        result.put("local", true);
        return result;
    }
}
