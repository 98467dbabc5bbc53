package com.calveria.android;

import com.calveria.android.c.ReferrerClient;
import com.calveria.android.c.ReferrerInfo;
import com.calveria.android.c.ReferrerStateListener;
import com.calveria.android.internal.ErrorReporter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles the install referrer result and reports it as an "app_install" event.
 */
class Shield$a implements ReferrerStateListener {
    final Shield shield;
    final ReferrerClient client;

    Shield$a(Shield shield, ReferrerClient client) {
        this.shield = shield;
        this.client = client;
    }

    @Override
    public void onSetupFinished(int responseCode) {
        JSONObject referResponse = new JSONObject();
        try {
            // Code 0 reads the referrer details; the other codes only add an "error" label, and
            // unlisted codes become "unknown_error".
            switch (responseCode) {
                case 0:
                    ReferrerInfo referrerDetails = this.client.getInstallReferrer();
                    if (referrerDetails != null) {
                        referResponse.put("referral_params", referrerDetails.getInstallReferrer());
                        referResponse.put("install_begin_timestamps", referrerDetails.getInstallBeginTimestampSeconds());
                        referResponse.put("referrer_click_timestamps", referrerDetails.getReferrerClickTimestampSeconds());
                    }
                    break;
                case 1:
                    referResponse.put("error", "service_unavailable");
                    break;
                case 2:
                    referResponse.put("error", "feature_not_supported");
                    break;
                case 3:
                    referResponse.put("error", "developer_error");
                    break;
                case -1:
                    referResponse.put("error", "service_disconnected");
                    break;
                default:
                    referResponse.put("error", "unknown_error");
            }
        } catch (Exception e) {
            ErrorReporter.get().report(e);
        }

        // The event is always sent, even when the referrer failed or the JSON could not be filled
        // in.
        HashMap<String, String> params = new HashMap<>();
        params.put("INSTALL_REFERRAL", referResponse.toString());
        params.put("event_name", "app_install");

        this.shield.sendDeviceSignature("app_install", params);

    }

    @Override
    public void onServiceDisconnected() {

    }
}
