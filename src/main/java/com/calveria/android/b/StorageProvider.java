/*
 * Per-site persistent store. create opens the preferences file named "calveria_" plus the site id,
 * moves the stored session id into previous_session_id and records the new session. put then adds
 * single entries, and toJson returns every entry as JSON for the outgoing request.
 */
package com.calveria.android.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.calveria.android.internal.NativeUtils;

import org.json.JSONObject;

/**
 * Storage provider: keeps in SharedPreferences, per site, what outlives a restart: the current and
 * the previous session, and what the activity callbacks record.
 */
public class StorageProvider {
    private final SharedPreferences preferences;

    private StorageProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static StorageProvider create(Context context, String siteId, String sessionId,
                                         String createdAt, String userId, NativeUtils nativeUtils,
                                         boolean verbose) {
        SharedPreferences preferences = context.getSharedPreferences("calveria_" + siteId, Context.MODE_PRIVATE);
        // The old session_id is read before this edit is built, so it is still the previous
        // launch's value; on a first launch there is none and the getString default is stored.
        // apply writes to disk in the background but updates the in-memory values at once.
        preferences.edit()
                .putString("previous_session_id", preferences.getString("session_id", ""))
                .putString("session_id", sessionId)
                .putString("session_created_at", createdAt)
                .apply();
        return new StorageProvider(preferences);
    }

    public void put(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public JSONObject toJson() {
        // getAll includes every key ever written, so both session ids, the creation time and
        // last_activity all go out together.
        return new JSONObject(this.preferences.getAll());
    }
}
