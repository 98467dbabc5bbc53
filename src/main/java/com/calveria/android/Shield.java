package com.calveria.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.calveria.android.b.o;
import com.calveria.android.c.b;
import com.calveria.android.e.h$e;
import com.calveria.android.e.i;
import com.calveria.android.e.j;
import com.calveria.android.e.k;
import com.calveria.android.e.l;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.c;
import com.calveria.android.internal.d;
import com.calveria.android.internal.f;
import com.calveria.android.internal.g;
import com.calveria.android.internal.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Shield {
    private static final List<String> j = new ArrayList<>(1);

    private final String a;
    private final com.calveria.android.f.a b_2;
    private ShieldCallback<JSONObject> c_2;
    private Thread f_2;
    private g h_2;
    private boolean g = false;
    boolean i = false;
    boolean e;
    JSONObject d;


    private Shield(Application application, String sessionId, String siteId, boolean riskEnabled, final com.calveria.android.f.a client, c logConfig, ShieldCallback<JSONObject> defaultCallback, o storageProvider, Thread callbackThread, boolean localMode, boolean verbose) {
        this.a = sessionId;
        this.b_2 = client;
        this.c_2 = defaultCallback;
        this.f_2 = callbackThread;
        this.g = localMode;
        this.i = verbose;
        if (localMode) {
            h_2 = new g();
        }
        // Registered on the application, so the callbacks see every activity, not just the current
        // one.
        l.c();
        application.registerActivityLifecycleCallbacks(new a(this, application, storageProvider));
        boolean referralCollected;

        try {
            referralCollected =  PreferenceManager.getDefaultSharedPreferences(application)
                    .getBoolean("install_referral_collected", false);
            // The install referrer is requested at most once per install: the flag is set to true
            // after the first attempt, whether or not a referrer client was started.
            if (h.d(application,
                "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE")
                && !referralCollected) {
                b referrerClient = b.a(application).a();
                referrerClient.a(new Shield$a(this, referrerClient));
            }
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putBoolean("install_referral_collected", true).apply();
        } catch (Exception t) {
            f.a().a(t);
        }
    }

    /**
     * Throws until setSingletonInstance has been called; the field is volatile so this read needs
     * no lock.
     */
    public static Shield getInstance() {
        if (Shield.k != null) {
            return Shield.k;
        }

        throw new IllegalStateException(
                "Singleton instance hasn't created yet. Please set singleton instance after building via builder");
    }

    private static volatile Shield k = null;

    /**
     * May be called only once; a second call throws even when it passes the same instance.
     */
    public static void setSingletonInstance(final Shield shield) {
        synchronized (Shield.class) {
            if (Shield.k != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }

            Shield.k = shield;
        }
    }

    public String getSessionId() {
        return this.a;
    }


    protected void sendDeviceSignature(final String eventName, final HashMap<String, String> params,
                                       final ShieldCallback<JSONObject> callback) {
        sendDeviceSignature(eventName, params, callback, false);
    }

    public void sendDeviceSignature(final String eventName, final HashMap<String, String> params,
                                    final ShieldCallback<JSONObject> callback, boolean ignoreNullResult) {
        // With g set, the result comes from h_2 instead of b_2, and any exception reaches the
        // callback's onFailure.
        if (this.g) {
            JSONObject localSignature  = null;
            try {
                localSignature = h_2.a();
                d = localSignature;
                callback.onSuccess(localSignature);
            } catch (Exception e) {
                callback.onFailure(ShieldException.unexpectedError(e));
            }
        } else {
            // A null result is passed on as a failure unless ignoreNullResult is true.
            this.b_2.b(eventName, params, new Shield$c(this, callback, ignoreNullResult));
        }
    }

    private void a(final String eventName, final HashMap<String, String> params) {
        this.sendDeviceSignature(eventName, params, this.c_2, true);
    }

    private void b(final String eventName, final HashMap<String, String> params) {
        this.sendDeviceSignature(eventName, params, this.c_2, true);
    }

    /**
     * With a default callback registered, delivery runs on a new thread named after f_2, or on the
     * main looper when f_2 is null. Without one, the result is only kept in d.
     */
    public void sendDeviceSignature(final String appEventName,
                                    final HashMap<String, String> sessionMetaData) {
        if (this.c_2 != null) {
            if (this.f_2 != null) {
                new Thread(() -> a(appEventName, sessionMetaData), this.f_2.getName()).start();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> b(appEventName, sessionMetaData));
            }
        } else {
            this.sendDeviceSignature(appEventName, sessionMetaData, new Shield$d(this));
        }
    }

    /**
     * The main builder class for creating the Shield instance.
     */
    public static class Builder {

        private final Application a;
        private String c_2;
        private String b;
        private String e;
        private String g;
        private Boolean m = false;
        private Boolean o_2 = false;
        private String f_2;
        private String i;
        private String d;
        private Thread n;
        private ShieldCallback<JSONObject> l;
        private Boolean k;
        private Shield$LogLevel j;
        private String h_2;

        /**
         * Applies defaults for unset fields, then builds the collaborators and the Shield. Calling
         * build twice with the same siteId throws IllegalStateException.
         */
        public Shield build() {
            if (h.b(this.i)) {
                this.i = this.b;
            }

            synchronized (Shield.j) {
                if (Shield.j.contains(this.b)) {
                    // If a client was already created with this siteId, throw an exception.
                    throw new IllegalStateException("Duplicate Shield client created with siteId: " + b);
                }
                Shield.j.add(this.i);
            }
            try {
                // Dashes are stripped from the random UUID, leaving 32 hex characters, e.g.
                // "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
                // "1b4e28ba2fa111d2883f0016d3cca427".
                this.c_2 = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
            } catch (Exception e) {
                this.c_2 = UUID.randomUUID().toString();
            }

            try {
                // Creation time in whole seconds since the epoch.
                this.d = String.valueOf(System.currentTimeMillis() / 1000L);
            } catch (Exception ignore) {
                this.d = "";
            }

            // Defaults "US" and "PROD" apply whenever the field fails the h.b check.
            if (h.b(this.e)) {
                this.e = "US";
            }

            if (h.b(this.f_2)) {
                this.f_2 = "PROD";
            }

            if (this.j == null) {
                this.j = Shield$LogLevel.NONE;
            }
            if (this.k == null) {
                this.k = true;
            }
            if (this.m == null) {
                this.m = false;
            }

            c logConfig = c.b(this.j);

            com.calveria.android.e.b appConfig = new com.calveria.android.e.b(this.b, this.c_2, true);
            com.calveria.android.e.h sdkConfig = com.calveria.android.e.h.a(new h$e(), new com.calveria.android.e.c(this.f_2, true, this.b, this.e).a());

            f.a(this.a, sdkConfig, appConfig, false);

            NativeUtils nativeUtils = new NativeUtils();
            d deviceInformation =
                    new d(nativeUtils);
            k dataCollector
                    = new k(Boolean.TRUE, logConfig, deviceInformation, false);

            i dataValidator = new i(logConfig, deviceInformation);

            j endpointConfig = new j(Boolean.TRUE, logConfig, deviceInformation, false);

            o storageProvider = o.a(this.a.getApplicationContext(), this.b, this.c_2, this.d, this.g, nativeUtils, this.o_2);

            // A single thread, so work handed to this executor runs one task at a time, in the
            // order submitted.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            com.calveria.android.e.d originConfig = new com
                    .calveria.android.e.d(this.b, h_2, this.f_2, logConfig);

            com.calveria.android.f.b client
                    = new com.calveria.android.f.b(this.b, this.c_2,
                    h_2, sdkConfig,
                    originConfig, dataCollector, endpointConfig, dataValidator, null, null, storageProvider, executor, logConfig);

            Shield shield = new Shield(this.a, this.c_2, this.b, true, client, logConfig, this.l, storageProvider, this.n, this.m, this.o_2);

            return shield;
        }

        /**
         * Enables device result delivery through the provided {@code callback}.
         *
         * @param callback a ShieldCallback for device result delivery
         */
        public Builder registerDeviceShieldCallback(ShieldCallback<JSONObject> callback) {
            // Only the thread's name is kept for delivery. A caller off the main looper gets
            // results on a new thread with that name, not on itself.
            this.l = callback;
            Looper looper = Looper.myLooper();
            if (looper == null || looper != Looper.getMainLooper()) {
                this.n = Thread.currentThread();
            } else {
                this.n = null;
            }
            return this;
        }

        /**
         * Fails fast with IllegalArgumentException on the INTERNET check, a null application
         * context or a siteId rejected by h.b.
         */
        public Builder(final Context context, final String siteId) {

            if (!h.c(context, Manifest.permission.INTERNET)) {
                throw new IllegalArgumentException("INTERNET permission is required.");
            }

            this.a = (Application) context.getApplicationContext();
            if (this.a == null) {
                throw new IllegalArgumentException("Application context must not be null.");
            }

            if (h.b(siteId)) {
                throw new IllegalArgumentException("siteId must not be null or empty.");
            }
            this.b = siteId;
        }
    }
}
