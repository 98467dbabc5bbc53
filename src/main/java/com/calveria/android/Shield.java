/*
 * Builds one client per site id that produces a device signature, either computed locally or sent
 * through an HTTP signature client, and delivers it to callbacks. The Builder checks the context
 * and site id, fills in defaults, then wires the configuration objects, storage, a single-thread
 * executor and the HTTP client before calling the private constructor. The constructor starts the
 * session clock, registers activity lifecycle callbacks and, on the first run only, queries the
 * install-referrer service, whose listener sends an "app_install" signature. Each delivery path
 * stores the latest non-null result in deviceResult. The process-wide instance is separate from
 * build(): setSingletonInstance must be called before getInstance succeeds.
 */
package com.calveria.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.calveria.android.b.StorageProvider;
import com.calveria.android.c.ReferrerClient;
import com.calveria.android.c.ReferrerInfo;
import com.calveria.android.c.ReferrerStateListener;
import com.calveria.android.e.AppConfig;
import com.calveria.android.e.DataCollector;
import com.calveria.android.e.DataValidator;
import com.calveria.android.e.EndpointConfig;
import com.calveria.android.e.OriginConfig;
import com.calveria.android.e.SdkConfig;
import com.calveria.android.e.ServiceAddress;
import com.calveria.android.e.SessionClock;
import com.calveria.android.f.HttpSignatureClient;
import com.calveria.android.f.SignatureClient;
import com.calveria.android.internal.Checks;
import com.calveria.android.internal.DeviceInformation;
import com.calveria.android.internal.ErrorReporter;
import com.calveria.android.internal.LocalSignature;
import com.calveria.android.internal.LogConfig;
import com.calveria.android.internal.NativeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Shield {
    /**
     * Site ids already claimed by build(), guarded by locking on the list itself; it only grows,
     * so an id stays claimed for the life of the process.
     */
    private static final List<String> siteIds = new ArrayList<>(1);

    private final String sessionId;
    private final SignatureClient client;
    /**
     * Taken from the builder's registered callback; when non-null, the two-argument
     * sendDeviceSignature sends every result here instead of to a DefaultCallback.
     */
    private ShieldCallback<JSONObject> defaultCallback;
    /**
     * Only the thread's name is used, to name a new delivery thread; null means results are posted
     * to the main looper.
     */
    private Thread callbackThread;
    /**
     * Created only when localMode is true, so it is null on the client path.
     */
    private LocalSignature localSource;
    private boolean localMode = false;
    boolean verbose = false;
    boolean e;
    /**
     * Latest non-null signature, written by the local path, ResultCallback and DefaultCallback on
     * whichever thread delivers the result.
     */
    JSONObject deviceResult;


    private Shield(Application application, String sessionId, String siteId, boolean riskEnabled, final SignatureClient client, LogConfig logConfig, ShieldCallback<JSONObject> defaultCallback, StorageProvider storageProvider, Thread callbackThread, boolean localMode, boolean verbose) {
        this.sessionId = sessionId;
        this.client = client;
        this.defaultCallback = defaultCallback;
        this.callbackThread = callbackThread;
        this.localMode = localMode;
        this.verbose = verbose;
        // localSource exists only in local mode, which is the one case where sendDeviceSignature
        // dereferences it.
        if (localMode) {
            localSource = new LocalSignature();
        }
        SessionClock.start();
        // Lifecycle callbacks get this instance and the shared storage provider; each constructed
        // Shield registers its own set.
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks(this, application, storageProvider));
        boolean referralCollected;

        try {
            // A missing preference reads as false, so a fresh install goes on to query the
            // referrer service.
            referralCollected =  PreferenceManager.getDefaultSharedPreferences(application)
                    .getBoolean("install_referral_collected", false);
            // The query needs both the referrer bind permission declared in the manifest and no
            // earlier collection.
            if (Checks.isPermissionDeclared(application,
                "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE")
                && !referralCollected) {
                ReferrerClient referrerClient = ReferrerClient.newBuilder(application).build();
                referrerClient.startConnection(new ReferrerListener(this, referrerClient));
            }
            // The flag is written after the first attempt whether or not the permission was
            // declared or the connection later succeeds, so a later construction that reads true
            // skips the query.
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putBoolean("install_referral_collected", true).apply();
        } catch (Exception t) {
            // Preference or referrer setup errors are reported and swallowed, so the constructor
            // still returns a usable instance.
            ErrorReporter.get().report(t);
        }
    }

    /**
     * build() does not set the instance, so this throws until setSingletonInstance has run.
     */
    public static Shield getInstance() {
        if (Shield.instance != null) {
            return Shield.instance;
        }

        throw new IllegalStateException(
                "Singleton instance hasn't created yet. Please set singleton instance after building via builder");
    }

    /**
     * Volatile so that getInstance, which reads without locking, sees the value published inside
     * setSingletonInstance's synchronized block.
     */
    private static volatile Shield instance = null;

    /**
     * One-shot: any second call throws, even with the same object. A null argument leaves the
     * field null, so getInstance keeps throwing.
     */
    public static void setSingletonInstance(final Shield shield) {
        synchronized (Shield.class) {
            if (Shield.instance != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }

            Shield.instance = shield;
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }


    /**
     * Passes ignoreNullResult false, so a null result from the client becomes onFailure rather
     * than being dropped.
     */
    protected void sendDeviceSignature(final String eventName, final HashMap<String, String> params,
                                       final ShieldCallback<JSONObject> callback) {
        sendDeviceSignature(eventName, params, callback, false);
    }

    public void sendDeviceSignature(final String eventName, final HashMap<String, String> params,
                                    final ShieldCallback<JSONObject> callback, boolean ignoreNullResult) {
        // With localMode set, the result comes from localSource instead of client, and any
        // exception reaches the callback's onFailure.
        if (this.localMode) {
            JSONObject localSignature  = null;
            try {
                // The callback's own onSuccess runs inside this try, so an exception it throws is
                // also turned into onFailure on the same callback.
                localSignature = this.localSource.compute();
                deviceResult = localSignature;
                callback.onSuccess(localSignature);
            } catch (Exception e) {
                callback.onFailure(ShieldException.unexpectedError(e));
            }
        } else {
            // On this path storage and null handling happen in ResultCallback, not here.
            this.client.send(eventName, params, new ResultCallback(this, callback, ignoreNullResult));
        }
    }

    private void sendOnCallbackThread(final String eventName, final HashMap<String, String> params) {
        // ignoreNullResult is true, so a null result is dropped silently instead of reaching the
        // default callback's onFailure.
        this.sendDeviceSignature(eventName, params, this.defaultCallback, true);
    }

    private void sendOnMainThread(final String eventName, final HashMap<String, String> params) {
        // Same as sendOnCallbackThread; only the thread it runs on differs.
        this.sendDeviceSignature(eventName, params, this.defaultCallback, true);
    }

    /**
     * With a default callback registered, delivery runs on a new thread named after
     * callbackThread, or on the main looper when callbackThread is null. Without one, the result
     * is only kept in deviceResult.
     */
    public void sendDeviceSignature(final String appEventName,
                                    final HashMap<String, String> sessionMetaData) {
        if (this.defaultCallback != null) {
            if (this.callbackThread != null) {
                new Thread(() -> sendOnCallbackThread(appEventName, sessionMetaData), this.callbackThread.getName()).start();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> sendOnMainThread(appEventName, sessionMetaData));
            }
        } else {
            // This overload uses ignoreNullResult false, so a null result from the client reaches
            // DefaultCallback.onFailure and is passed to the error reporter.
            this.sendDeviceSignature(appEventName, sessionMetaData, new DefaultCallback(this));
        }
    }

    /**
     * The main builder class for creating the Shield instance.
     */
    public static class Builder {

        private final Application application;
        private String sessionId;
        private String siteId;
        private String country;
        private String userId;
        private Boolean localMode = false;
        private Boolean verbose = false;
        private String environment;
        /**
         * Falls back to siteId in build() when empty; this is the id recorded in siteIds.
         */
        private String registeredSiteId;
        /**
         * Filled in build() with the creation time in whole seconds since the epoch and passed to
         * the storage provider.
         */
        private String createdAt;
        private Thread callbackThread;
        private ShieldCallback<JSONObject> callback;
        /**
         * Defaults to true in build() when left null.
         */
        private Boolean k;
        private LogLevel logLevel;
        /**
         * Passed to OriginConfig and HttpSignatureClient.
         */
        private String secretKey;

        public Shield build() {
            if (Checks.isEmpty(this.registeredSiteId)) {
                this.registeredSiteId = this.siteId;
            }

            // The check and the add happen under one lock, so concurrent builds are serialized
            // through this block.
            synchronized (Shield.siteIds) {
                if (Shield.siteIds.contains(this.siteId)) {
                    // If a client was already created with this siteId, throw an exception.
                    throw new IllegalStateException("Duplicate Shield client created with siteId: " + siteId);
                }
                Shield.siteIds.add(this.registeredSiteId);
            }
            try {
                // Strips the hyphens from a random UUID, turning its 36 characters into 32 hex
                // digits; if that throws, the plain UUID with hyphens is used.
                this.sessionId = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9]", "");
            } catch (Exception e) {
                this.sessionId = UUID.randomUUID().toString();
            }

            try {
                // Integer division drops the milliseconds, e.g. 12345678 ms becomes "12345".
                this.createdAt = String.valueOf(System.currentTimeMillis() / 1000L);
            } catch (Exception ignore) {
                this.createdAt = "";
            }

            // Defaults "US" and "PROD" apply whenever the field fails the Checks.isEmpty check.
            if (Checks.isEmpty(this.country)) {
                this.country = "US";
            }

            if (Checks.isEmpty(this.environment)) {
                this.environment = "PROD";
            }

            // The Boolean and enum fields can hold null, so each gets its default here before it
            // is unboxed or used.
            if (this.logLevel == null) {
                this.logLevel = LogLevel.NONE;
            }
            if (this.k == null) {
                this.k = true;
            }
            if (this.localMode == null) {
                this.localMode = false;
            }

            // One LogConfig is shared by the collector, validator, endpoint config, origin config
            // and HTTP client.
            LogConfig logConfig = LogConfig.create(this.logLevel);

            AppConfig appConfig = new AppConfig(this.siteId, this.sessionId, true);
            // The service address depends on environment and country, so their defaults must be
            // applied above this line.
            SdkConfig sdkConfig = SdkConfig.create(new SdkConfig.RequestOptions(), new ServiceAddress(this.environment, true, this.siteId, this.country).get());

            // The error reporter is set up before the Shield constructor and its listeners call
            // ErrorReporter.get().
            ErrorReporter.setUp(this.application, sdkConfig, appConfig, false);

            // One NativeUtils is shared by DeviceInformation and the storage provider.
            NativeUtils nativeUtils = new NativeUtils();
            DeviceInformation deviceInformation =
                    new DeviceInformation(nativeUtils);
            DataCollector dataCollector
                    = new DataCollector(Boolean.TRUE, logConfig, deviceInformation, false);

            DataValidator dataValidator = new DataValidator(logConfig, deviceInformation);

            EndpointConfig endpointConfig = new EndpointConfig(Boolean.TRUE, logConfig, deviceInformation, false);

            StorageProvider storageProvider = StorageProvider.create(this.application.getApplicationContext(), this.siteId, this.sessionId, this.createdAt, this.userId, nativeUtils, this.verbose);

            // Each build creates its own single-thread executor for the HTTP client.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            OriginConfig originConfig = new OriginConfig(this.siteId, secretKey, this.environment, logConfig);

            HttpSignatureClient client
                    = new HttpSignatureClient(this.siteId, this.sessionId,
                    secretKey, sdkConfig,
                    originConfig, dataCollector, endpointConfig, dataValidator, null, null, storageProvider, executor, logConfig);

            // The callback and callbackThread come from registerDeviceShieldCallback; when it was
            // never called, both are null and results go to a DefaultCallback.
            Shield shield = new Shield(this.application, this.sessionId, this.siteId, true, client, logConfig, this.callback, storageProvider, this.callbackThread, this.localMode, this.verbose);

            return shield;
        }

        /**
         * Enables device result delivery through the provided {@code callback}.
         *
         * @param callback a ShieldCallback for device result delivery
         */
        public Builder registerDeviceShieldCallback(ShieldCallback<JSONObject> callback) {
            this.callback = callback;
            // Looper.myLooper is null on a plain thread, so a background caller or one with its
            // own looper records the current thread, whose name is later reused for delivery
            // threads.
            Looper looper = Looper.myLooper();
            if (looper == null || looper != Looper.getMainLooper()) {
                this.callbackThread = Thread.currentThread();
            } else {
                // Called on the main thread, so delivery is posted to the main looper instead of a
                // named thread.
                this.callbackThread = null;
            }
            return this;
        }

        /**
         * Fails fast with IllegalArgumentException on the INTERNET check, a null application
         * context or a siteId rejected by Checks.isEmpty.
         */
        public Builder(final Context context, final String siteId) {

            // The INTERNET permission is checked first, before the context is unwrapped or the
            // site id looked at.
            if (!Checks.isPermissionGranted(context, Manifest.permission.INTERNET)) {
                throw new IllegalArgumentException("INTERNET permission is required.");
            }

            // The application context is cast to Application, which the constructor needs to
            // register lifecycle callbacks.
            this.application = (Application) context.getApplicationContext();
            if (this.application == null) {
                throw new IllegalArgumentException("Application context must not be null.");
            }

            if (Checks.isEmpty(siteId)) {
                throw new IllegalArgumentException("siteId must not be null or empty.");
            }
            this.siteId = siteId;
        }
    }

    /**
     * API log levels
     */
    public enum LogLevel {

        NONE,

        INFO,

        DEBUG,

        VERBOSE
    }

    static class ReferrerListener implements ReferrerStateListener {
        final Shield shield;
        final ReferrerClient client;

        ReferrerListener(Shield shield, ReferrerClient client) {
            this.shield = shield;
            this.client = client;
        }

        @Override
        public void onSetupFinished(int responseCode) {
            // Referrer details or an error string are gathered into one JSON object that becomes a
            // single event parameter.
            JSONObject referResponse = new JSONObject();
            try {
                switch (responseCode) {
                    case 0:
                        // Code 0 is the only case that reads referrer details; a null details
                        // object leaves the JSON empty.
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
                        // Any code not listed above is sent as "unknown_error".
                        referResponse.put("error", "unknown_error");
                }
            } catch (Exception e) {
                // A JSON or referrer read failure is reported, and the event is still sent with
                // whatever fields were already put.
                ErrorReporter.get().report(e);
            }

            HashMap<String, String> params = new HashMap<>();
            // The whole referrer JSON travels as one string value under "INSTALL_REFERRAL".
            params.put("INSTALL_REFERRAL", referResponse.toString());
            params.put("event_name", "app_install");

            // Uses the two-argument overload, so the install event follows the same
            // default-callback and thread routing as app events.
            this.shield.sendDeviceSignature("app_install", params);

        }

        @Override
        public void onServiceDisconnected() {

        }
    }

    /**
     * Wraps a caller's callback. A non-null result is stored in the Shield's deviceResult and then
     * passed on. A null result becomes a failure unless ignoreNullResult is set.
     */
    static class ResultCallback implements ShieldCallback<JSONObject> {
        final Shield shield;
        final ShieldCallback callback;
        final boolean ignoreNullResult;

        ResultCallback(Shield shield, ShieldCallback callback, boolean ignoreNullResult) {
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
            // Failures pass through unchanged and leave deviceResult untouched.
            this.callback.onFailure(e);
        }
    }

    /**
     * Default callback: keeps the latest non-null result in deviceResult and passes failures to the
     * error reporter.
     */
    static class DefaultCallback implements ShieldCallback<JSONObject> {
        final Shield shield;

        DefaultCallback(Shield shield) {
            this.shield = shield;
        }

        @Override
        public void onSuccess(JSONObject result) {
            // A null result is ignored here; on the client path ResultCallback with
            // ignoreNullResult false turns null into onFailure before this is reached.
            if (result != null) {
                this.shield.deviceResult = result;
            }
        }

        @Override
        public void onFailure(ShieldException e) {
            ErrorReporter.get().report(e);
        }

    }
}
