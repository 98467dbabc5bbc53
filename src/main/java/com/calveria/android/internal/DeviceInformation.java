/*
 * Gathers hardware, OS and locale facts into a new JSON object on each call. DataCollector sends
 * it under "device", and LocalSignature hashes it.
 */
package com.calveria.android.internal;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information: the device's facts as JSON.
 */
public class DeviceInformation {

    public DeviceInformation(NativeUtils nativeUtils) {
    }

    public JSONObject collect() throws JSONException {
        JSONObject facts = new JSONObject();
        // Android's JSONObject.put removes the key when the value is null, so an unset Build field
        // is left out rather than sent as null.
        facts.put("manufacturer", Build.MANUFACTURER);
        facts.put("brand", Build.BRAND);
        facts.put("model", Build.MODEL);
        facts.put("device", Build.DEVICE);
        facts.put("product", Build.PRODUCT);
        facts.put("hardware", Build.HARDWARE);
        facts.put("fingerprint", Build.FINGERPRINT);
        facts.put("os", "Android");
        facts.put("os_version", Build.VERSION.RELEASE);
        facts.put("sdk_int", Build.VERSION.SDK_INT);
        // These are read at call time, so a changed default locale or time zone shows up in the
        // next request, for example "en_US".
        facts.put("locale", Locale.getDefault().toString());
        facts.put("time_zone", TimeZone.getDefault().getID());
        return facts;
    }
}
