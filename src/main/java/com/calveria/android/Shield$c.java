package com.calveria.android;

import org.json.JSONObject;

/**
 * Wraps a caller's callback. A non-null result is stored in the Shield's d and then passed on. A
 * null result becomes a failure unless b is set.
 */
class Shield$c implements ShieldCallback<JSONObject> {
    final Shield c;
    final ShieldCallback a;
    final boolean b;

    Shield$c(Shield shield, ShieldCallback callback, boolean silent) {
        this.c = shield;
        this.a = callback;
        this.b = silent;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (result != null) {
            this.c.d = result;
            this.a.onSuccess(result);
        } else if (!this.b) {
            this.a.onFailure(ShieldException.unexpectedError(new Throwable("Failed to get device result")));
        }
    }

    @Override
    public void onFailure(ShieldException e) {
        this.a.onFailure(e);
    }
}
