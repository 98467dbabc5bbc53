package com.calveria.android;

import com.calveria.android.internal.f;

import org.json.JSONObject;

/**
 * Default callback: keeps the latest non-null result in d and passes failures to f.a().
 */
class Shield$d implements ShieldCallback<JSONObject> {
    final Shield a;

    Shield$d(Shield shield) {
        this.a = shield;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (result != null) {
            this.a.d = result;
        }
    }

    @Override
    public void onFailure(ShieldException e) {
        f.a().a(e);
    }

}
