package com.calveria.android;

import com.calveria.android.internal.ErrorReporter;

import org.json.JSONObject;

/**
 * Default callback: keeps the latest non-null result in deviceResult and passes failures to the
 * error reporter.
 */
class Shield$d implements ShieldCallback<JSONObject> {
    final Shield shield;

    Shield$d(Shield shield) {
        this.shield = shield;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (result != null) {
            this.shield.deviceResult = result;
        }
    }

    @Override
    public void onFailure(ShieldException e) {
        ErrorReporter.get().report(e);
    }

}
