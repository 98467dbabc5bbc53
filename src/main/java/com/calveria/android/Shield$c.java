package com.calveria.android;

import org.json.JSONObject;

/**
 * Wraps a caller's callback. A non-null result is stored in the Shield's deviceResult and then
 * passed on. A null result becomes a failure unless ignoreNullResult is set.
 */
class Shield$c implements ShieldCallback<JSONObject> {
    final Shield shield;
    final ShieldCallback callback;
    final boolean ignoreNullResult;

    Shield$c(Shield shield, ShieldCallback callback, boolean ignoreNullResult) {
        this.shield = shield;
        this.callback = callback;
        this.ignoreNullResult = ignoreNullResult;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (result != null) {
            this.shield.deviceResult = result;
            this.callback.onSuccess(result);
        } else if (!this.ignoreNullResult) {
            this.callback.onFailure(ShieldException.unexpectedError(new Throwable("Failed to get device result")));
        }
    }

    @Override
    public void onFailure(ShieldException e) {
        this.callback.onFailure(e);
    }
}
