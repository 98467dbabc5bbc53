/*
 * Opens HTTP POST connections for event uploads and returns the connection with the stream to
 * write the body into. Headers come from a fixed JSON content type, from the caller's map and,
 * when the cached Analytics settings enable it, from gzip encoding. The connect timeout is derived
 * from the event's attempt count and the uploader's backoff settings and stored back on the event,
 * so each retry builds on the last timeout.
 */
package app.telemetry;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import settings.CacheSettings;

public final class HttpConnector {
    public final FetchConfig config;

    public HttpConnector(FetchConfig fetchConfig) {
        this.config = fetchConfig;
    }

    /**
     * getInputStream throws for error status codes, so the error stream is returned instead to let
     * callers read the body of a failed response. It can be null.
     */
    public static InputStream getResponseStream(HttpURLConnection httpURLConnection) {
        try {
            return httpURLConnection.getInputStream();
        } catch (IOException e) {
            return httpURLConnection.getErrorStream();
        }
    }

    public final ResponseCheckingStream openPostConnection(String url, Map map, ConfigPair configPair) throws IOException {
        FetchConfig fetchConfig = this.config;
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        // This value is replaced further down, once the backoff timeout is known.
        httpURLConnection.setConnectTimeout(fetchConfig.connectTimeout);
        httpURLConnection.setReadTimeout(20000);
        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        httpURLConnection.setDoInput(true);
        // Keys and values are cast to String. The first entry that fails stops the loop silently,
        // and headers already set are kept.
        if (map != null) {
            try {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            } catch (Exception ignored) {
            }
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        Analytics analytics = Analytics.instance;
        CacheSettings cacheSettings = null;
        synchronized (analytics) {
            cacheSettings = analytics.cacheSettings;
        }
        if (cacheSettings != null && cacheSettings.isCompressionEnabled()) {
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            // A gzip body's length is not known ahead, so it is streamed in chunks; 0 asks for the
            // default chunk size.
            httpURLConnection.setChunkedStreamingMode(0);
        }
        EventUploader eventUploader = configPair.settings;
        BaseEvent baseEvent = configPair.snapshot;
        OutputStream outputStream = null;
        // A failure here throws before any output stream is opened.
        if (!eventUploader.refreshConfig()) {
            throw new IOException("analytics settings are not set");
        }
        float backoffMultiplier = eventUploader.config.getBackoffMultiplier();
        int baseTimeout = eventUploader.config.getBaseTimeout();
        int attempts = baseEvent.attempts.get();
        // Example with base 5000 and multiplier 0.5: attempt 0 gives 5000, and later attempts give
        // 7500 and then 11250 as the stored weight grows by half each time. A negative count keeps
        // the stored weight.
        float timeout = baseEvent.weight;
        // first attempt uses the base timeout, later attempts back off
        if (attempts == 0) {
            timeout = baseTimeout;
        } else if (attempts > 0) {
            timeout += backoffMultiplier * timeout;
        }
        baseEvent.weight = timeout;
        httpURLConnection.setConnectTimeout(Math.round(timeout));
        eventUploader.config.consumeWindow();
        // The check reads the header actually set above, so the body is gzip-wrapped exactly when
        // the request says so.
        if (TextUtils.equals("gzip", httpURLConnection.getRequestProperty("Content-Encoding"))) {
            outputStream = new GZIPOutputStream(httpURLConnection.getOutputStream());
        } else {
            outputStream = httpURLConnection.getOutputStream();
        }
        return new ResponseCheckingStream(httpURLConnection, outputStream);
    }
}
