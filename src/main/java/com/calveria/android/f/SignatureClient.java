/*
 * Contract for sending one device signature request with an event name and params, with the answer
 * arriving on the callback.
 */
package com.calveria.android.f;

import com.calveria.android.ShieldCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The client that sends device signature requests.
 */
public interface SignatureClient {

    void send(String eventName, HashMap<String, String> params, ShieldCallback<JSONObject> callback);
}
