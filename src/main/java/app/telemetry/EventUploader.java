/*
 * Sends events to the backend over HTTP and retries failed sends. The static send opens either a
 * POST connection through the connector or a direct URL connection whose connect timeout grows
 * with each attempt. It writes any JSON body, then passes the connection to handleResponse. An
 * IOException goes to handleFailure, which reschedules the send one second later until the attempt
 * limit is passed, then reports a failure result to the event's listener. Both outcomes decrement
 * pendingCount. Retry limits, timeouts and pool size come from the shared Analytics settings,
 * which refreshConfig reads.
 */
package app.telemetry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.telemetry.model.CacheSettings;

/**
 * This object is used to send an event to the backend server.
 * It handles backend errors and in case of failure the sender (this) will try to resubmit the event several times.
 */
public final class EventUploader {

    public final HttpConnector connectionFactory;

    public final AtomicInteger pendingCount;
    public final ScheduledExecutorService scheduler;
    public CacheSettings config;

    public EventUploader() {
        connectionFactory = new HttpConnector(new FetchConfig());
        config = null;
        pendingCount = new AtomicInteger(0);
        // refreshConfig runs before config is read in the condition, so the pool size comes from
        // the current settings. With no settings, or a size of zero or less, the pool gets one
        // thread.
        scheduler = Executors.newScheduledThreadPool(refreshConfig() && config.getPoolSize() > 0 ? config.getPoolSize() : 1);
    }

    public static void send(EventUploader sender, BaseEvent eventToSend) {
        if (eventToSend == null) {
            return;
        }

        StreamConnection connection = null;
        try {
            ConfigPair configPair = new ConfigPair(sender, eventToSend);
            // When IntUtil.decrement of the event type returns 1, the connector's POST path is
            // used; every other type opens the event name directly as a URL.
            if (IntUtil.decrement(eventToSend.eventType) == 1) {
                connection = sender.connectionFactory.openPostConnection(eventToSend.eventName, eventToSend.attributes, configPair);
            } else {
                FetchConfig fetchConfig = sender.connectionFactory.fetchConfig;
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(eventToSend.eventName).openConnection();
                urlConnection.setConnectTimeout(fetchConfig.connectTimeout);
                // The read timeout is fixed at 20 seconds, whatever the settings say.
                urlConnection.setReadTimeout(20000);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setDoInput(true);
                Map headers = eventToSend.attributes;
                if (headers != null) {
                    try {
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            urlConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The connect timeout starts at the configured value and grows with each retry
                EventUploader uploader = configPair.uploader;
                BaseEvent pairedEvent = configPair.event;
                // Missing settings become an IOException and go to handleFailure. There config is
                // then null, so its catch block just decrements pendingCount.
                if (!uploader.refreshConfig()) {
                    throw new IOException("analytics settings are not set");
                }
                float backoffFactor = uploader.config.getBackoffFactor();
                int initialTimeout = uploader.config.getInitialTimeout();
                int attempt = pairedEvent.attempts.get();
                float timeout = pairedEvent.timeout;
                // The first attempt uses initialTimeout, and each later one grows by
                // backoffFactor. For example, an initial 1000 ms with factor 0.5 gives 1000, 1500
                // and 2250 ms. The value is stored on the event so the next retry builds on it. A
                // negative attempt count keeps the stored timeout.
                if (attempt == 0) {
                    timeout = initialTimeout;
                } else if (attempt > 0) {
                    timeout += backoffFactor * timeout;
                }
                pairedEvent.timeout = timeout;
                urlConnection.setConnectTimeout(Math.round(timeout));
                uploader.config.getMaxAttempts();
                connection = new HttpStreamConnection(urlConnection, HttpConnector.openStream(urlConnection));
            }
            // Only a JsonEvent with non-null json gets a body. Closing the writer in the finally
            // block also closes connection.output.
            if (eventToSend instanceof JsonEvent) {
                String rawJson = ((JsonEvent) eventToSend).json;
                if (rawJson != null) {
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(connection.output, Charset.forName("UTF-8")));
                    try {
                        bufferedWriter.write(((JsonEvent) eventToSend).json);
                    } finally {
                        try {
                            bufferedWriter.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            sender.handleResponse(connection, eventToSend);
        } catch (IOException e) {
            sender.handleFailure(eventToSend, e);
        } finally {
            // The connection is closed in every case, after the response or the failure has been
            // handled.
            closeQuietly(connection);
        }

    }

    public static void closeQuietly(StreamConnection streamConnection) {
        if (streamConnection == null) return;
        try {
            streamConnection.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Wraps the open connection as the listener's result, then marks the event as no longer
     * pending. A null listener is skipped.
     */
    public final void handleResponse(StreamConnection connection, BaseEvent eventToSend) {
        RejectedResponse result = new RejectedResponse(connection);
        ResponseCallback listener = eventToSend.listener;
        if (listener != null) {
            listener.onResponse(eventToSend, result);
        }
        pendingCount.decrementAndGet();
        Objects.toString(pendingCount);
    }

    public final void handleFailure(BaseEvent eventToSend, IOException e) {
        try {
            // getAndIncrement returns the count before this failure. With maxAttempts 3, failures
            // at counts 0 through 3 are retried and the fifth failure is reported.
            int nextAttempt = eventToSend.attempts.getAndIncrement();
            if (nextAttempt <= config.getMaxAttempts()) {
                // Attempt again after 1 second
                scheduler.schedule(new EventDispatchTask(this, eventToSend), 1000, TimeUnit.MILLISECONDS);
            } else {
                RejectedResponse failure;
                // HTTP status errors carry their code and body into the result; any other
                // IOException is reported with code 999.
                if (e instanceof HttpStatusException) {
                    int statusCode = ((HttpStatusException) e).statusCode;
                    String detail = ((HttpStatusException) e).responseBody;
                    failure = new RejectedResponse(detail, statusCode);
                } else {
                    failure = new RejectedResponse("IOException -> can not parse result", 999);
                }
                ResponseCallback callback = eventToSend.listener;
                if (callback != null) {
                    callback.onResponse(eventToSend, failure);
                }
                pendingCount.decrementAndGet();
            }
        } catch (Exception exception) {
            // Any exception here, including one from a null config, still decrements pendingCount.
            pendingCount.decrementAndGet();
        }
    }

    /**
     * Copies the shared Analytics settings into config under that object's lock and reports
     * whether they were set. Callers check the result before using config.
     */
    public final boolean refreshConfig() {
        Analytics analytics = Analytics.instance;
        CacheSettings result;
        synchronized (analytics) {
            result = analytics.settings;
        }
        config = result;
        return (result != null);
    }

}
