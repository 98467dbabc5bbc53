/*
 * Runs SDK initialization. When the settings are enabled it fetches a RemoteConfig through
 * PropertiesFetcher; otherwise it builds a loaded one from the given settings. A status other than
 * 1 reports INIT_FAILURE and sets client state 5. On success it installs the settings and
 * registers the application context with Analytics. If Analytics is already ready it flushes
 * buffered events; otherwise it builds the tracker, buffer and handler thread and starts
 * Analytics. Client state becomes 2, or 4 when the context is missing or the configuration update
 * fails.
 */
package app.telemetry;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.settings.CacheSettings;

import java.lang.ref.WeakReference;

public final class SdkInitTask implements Runnable {

    public final ClientController client;
    public final CacheSettings config;
    public final Context context;

    public SdkInitTask(ClientController client, CacheSettings config, Context context) {
        this.client = client;
        this.config = config;
        this.context = context;
    }

    @Override
    public final void run() {
        RemoteConfig remoteConfig;
        if (config.isEnabled()) {
            PropertiesFetcher fetcher = new PropertiesFetcher();
            String appSite = config.getAppId();
            String fts = config.getUserId();
            // Empty app or user ids are replaced with fixed literals, so empty values are not sent
            // to the fetch.
            remoteConfig = fetcher.fetch(DeviceUtils.isNullOrEmptyString(appSite) ?
                            "deadbeefcafe" : appSite,
                    DeviceUtils.isNullOrEmptyString(fts) ?
                            "null" : fts,
                    new HttpConnector(new FetchConfig()),
                    3);
        } else {
            // With remote config disabled, a local RemoteConfig is marked status 1 and loaded, so
            // getConfiguration returns these settings without overrides.
            RemoteConfig rs = new RemoteConfig();
            rs.status = 1;
            rs.cachedConfig = config;
            rs.loaded = true;
            remoteConfig = rs;
        }

        if (remoteConfig.status != 1) {
            client.onResult(EventType.INIT_FAILURE, null);
            client.setState(5);
        } else {
            // setConfiguration clears any pending settings, so unless the config is loaded, the
            // keysOverride pass in getConfiguration runs on this copy.
            remoteConfig.setConfiguration(new CacheSettings(config));

            Analytics analytics = Analytics.INSTANCE;
            // Analytics keeps the application context, not the caller's context.
            if (context != null && context.getApplicationContext() != null) {
                if (analytics.updateConfiguration(remoteConfig)) {
                    analytics.registerContext(context.getApplicationContext());
                    // When Analytics is already ready, buffered events are sent and the helpers
                    // are not rebuilt.
                    if (analytics.checkReady(true)) {
                        analytics.eventsBuffer.sendAllEvents();
                    } else {
                        analytics.contextRef = new WeakReference<>(context.getApplicationContext());
                        analytics.tracker = new EventTracker();
                        // Each helper is created in its own try, so a failure to build one is
                        // logged and the rest still run.
                        try {
                            analytics.eventsBuffer = new EventsBuffer();
                        } catch (Throwable e) {
                            analytics.logError(String.format("ForterClient::initHelpers() -> got exception while creating new events_buffer!! : %s",
                                    e.getMessage()), null);
                        }
                        try {
                            analytics.handlerThread = new HandlerThread("ForterClient");
                            analytics.handlerThread.start();
                            // getLooper waits until the thread has prepared its looper, so the
                            // Handler posts onto the new thread.
                            Looper looper = analytics.handlerThread.getLooper();
                            analytics.handler = new Handler(looper);
                        } catch (Throwable e) {
                            analytics.logError(String.format("ForterClient::initHelpers() -> got exception while creating new handlerThread!! : %s",
                                    e.getMessage()), null);
                        }
                        // startTime is set just before start(), so it marks when Analytics began
                        // running.
                        analytics.startTime = System.currentTimeMillis();
                        analytics.start();
                    }
                    // State 2 follows both the already-ready path and the freshly started path.
                    client.setState(2);
                } else {
                    // These failure paths report through analytics.onResult, unlike the status
                    // failure above, which uses client.onResult.
                    LogHelper.error("ForterClient", "Failed to initiate SDK -> failed updating conf internally");
                    analytics.onResult(EventType.INIT_FAILURE, null);
                    client.setState(4);
                }
            } else {
                LogHelper.error("ForterClient", "Failed to initiate SDK -> context was null");
                analytics.onResult(EventType.INIT_FAILURE, null);
                client.setState(4);
            }
        }
    }
}
