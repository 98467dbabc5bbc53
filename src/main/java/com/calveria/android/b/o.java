package com.calveria.android.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.calveria.android.internal.NativeUtils;

import org.json.JSONObject;

/**
 * Storage provider: keeps in SharedPreferences, per site, what outlives a restart: the current and
 * the previous session, and what the activity callbacks record.
 */
public class o {
    private final SharedPreferences a;

    private o(SharedPreferences preferences) {
        this.a = preferences;
    }

    public static o a(Context context, String siteId, String sessionId, String createdAt,
                      String userId, NativeUtils nativeUtils, boolean verbose) {
        SharedPreferences preferences = context.getSharedPreferences("calveria_" + siteId, Context.MODE_PRIVATE);
        preferences.edit()
                .putString("previous_session_id", preferences.getString("session_id", ""))
                .putString("session_id", sessionId)
                .putString("session_created_at", createdAt)
                .apply();
        return new o(preferences);
    }

    public void a(String key, String value) {
        this.a.edit().putString(key, value).apply();
    }

    public JSONObject b() {
        return new JSONObject(this.a.getAll());
    }
}
