/*
 * Turns telemetry events into HTTP requests handed to an EventUploader. buildEnvelope adds
 * identifiers and timestamps from the shared settings. send may compress the payload with encrypt,
 * then builds either a query-string EventRequest or a JsonEvent body carrying the current headers,
 * and dispatch queues it on the uploader's scheduler. refreshHeaders and buildEnvelope reload
 * sdkConf from Analytics.instance, while encrypt and send only read it. If sdkConf is still null
 * when send runs, send returns false.
 */
package app.telemetry;

import android.net.Uri;

import java.net.IDN;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import config.CacheSettings;

public final class EventTracker {
    public static String endpointHost = "";
    public static String endpointPath = "";
    public final EventUploader executor;
    public final ArrayList interceptors;
    public final ArrayList filters;
    public final EventCallback callback;
    public HashMap headers;
    public CacheSettings sdkConf;

    /**
     * Returns true whenever IDN.toASCII throws for the host. Flag 2 is IDN.USE_STD3_ASCII_RULES,
     * which additionally rejects labels with characters other than letters, digits and hyphens.
     */
    public static boolean isInvalidHost(String host) {
        boolean error = false;
        try {
            IDN.toASCII(host, 2);
        } catch (Exception e) {
            error = true;
        }
        return error;
    }

    public EventTracker() {
        this(new EventUploader());
    }

    /**
     * Headers are read once here. One EventInterceptor and one NoOpCallback are installed, and the
     * EventCallback is bound to this tracker.
     */
    public EventTracker(EventUploader pExecut) {
        sdkConf = null;
        callback = new EventCallback(this);
        executor = pExecut;
        interceptors = new ArrayList();
        filters = new ArrayList();
        refreshHeaders();
        interceptors.add(new EventInterceptor());
        filters.add(new NoOpCallback());
    }

    /**
     * Adds mobileUID and accountID to the event's own envelope, writing JSON null when a value is
     * absent. Also adds the event timestamp and a sentTS from System.currentTimeMillis, both as
     * decimal strings.
     */
    public JSONObject buildEnvelope(Event event) {
        JSONObject json = event.toEnvelope();
        try {
            Analytics instance = Analytics.instance;
            CacheSettings settings;
            synchronized (instance) {
                settings = instance.settings;
            }
            sdkConf = settings;
            Object mobileUid = settings.getMobileUid();
            json.put("mobileUID", mobileUid == null ? JSONObject.NULL : mobileUid);
            Object accountId = sdkConf.getAccountId();
            json.put("accountID", accountId == null ? JSONObject.NULL : accountId);
            json.put("timestamp", Long.toString(event.getTimestamp()));
            json.put("sentTS", Long.toString(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Wraps the compressed JSON text with type "enc" and a SHA-1 signature over the site ID
     * concatenated with the compressed length. For example, site ID "s1" and a 40-character
     * compressed string sign the text "s140". On any exception, the unwrapped input is returned.
     */
    public JSONObject encrypt(JSONObject jsonData) {
        try {
            JSONObject jsonObject = new JSONObject();
            String compressedData = UrlSafeCompressor.compress(jsonData.toString());
            jsonObject.put("data", compressedData);
            jsonObject.put("type", "enc");
            jsonObject.put("signature", DeviceUtils.hashString(sdkConf.getSiteId() + compressedData.length(), "SHA-1"));
            Object mobileUid = sdkConf.getMobileUid();
            jsonObject.put("mobileUID", mobileUid == null ? JSONObject.NULL : mobileUid);
            return jsonObject;
        } catch (Exception ex) {
            return jsonData;
        }
    }

    /**
     * Builds a new header map each time. With null settings the map stays empty, so requests carry
     * no headers. The native-app header is formatted as version(limit), with Locale.ENGLISH
     * keeping the digits ASCII.
     */
    public void refreshHeaders() {
        HashMap map = new HashMap();
        Analytics instance = Analytics.instance;
        CacheSettings settings;
        synchronized (instance) {
            settings = instance.settings;
        }
        sdkConf = settings;
        if (settings != null) {
            map.put("User-agent", settings.getUserAgent());
            map.put("x-forter-siteid", sdkConf.getSiteId());
            map.put("x-forter-nativeapp", String.format(Locale.ENGLISH, "%s(%d)", "2.5.1", Integer.valueOf(AppConstants.DEFAULT_LIMIT)));
        }
        headers = map;
    }

    public void dispatch(OutgoingEvent event) {
        // Interceptor pass: values are read and trimmed, results are not used.
        try {
            Iterator iter = interceptors.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                Object obj = iter.next();
                if (obj != null) {
                    String str = event.eventName;
                    String.valueOf(event.attributes);
                    if (str.length() > 250) {
                        str.substring(0, 250);
                    }
                    if (event instanceof JsonEvent) {
                        String str2 = ((JsonEvent) event).json;
                        if (str2.length() > 250) {
                            str2.substring(0, 250);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        // pendingCount is raised before submit and lowered again if submit throws, so a rejected
        // task leaves the count unchanged.
        EventUploader executor2 = executor;
        try {
            executor2.pendingCount.incrementAndGet();
            executor2.scheduler.submit(new ProcessEventTask(executor2, event));
        } catch (Exception e) {
            executor2.pendingCount.decrementAndGet();
        }
    }

    /**
     * Returns true once the request is handed to dispatch, not when it is delivered. Returns false
     * if reading settings, encrypting or building the request throws.
     */
    public boolean send(String path, JSONObject event) {
        boolean success = false;
        try {
            if (sdkConf.isEncryptionEnabled()) {
                event = encrypt(event);
            }
            OutgoingEvent request;
            if (sdkConf.isQueryTransport()) {
                // Query-string transport: event fields go into the URL as query parameters.
                String finalPath = path;
                try {
                    Uri.Builder builder = Uri.parse(path).buildUpon();
                    Iterator keys = event.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        builder.appendQueryParameter(key, event.getString(key));
                    }
                    // If any parameter fails, the caught exception leaves finalPath as the
                    // original path with no parameters. In this mode only the URL is carried, not
                    // a JSON body.
                    finalPath = builder.build().toString();
                } catch (Exception ignored) {
                }
                request = new EventRequest(finalPath, callback);
            } else {
                request = new JsonEvent(path, event, callback);
            }
            HashMap map = headers;
            if (map != null) {
                // The map is attached by reference. A later refreshHeaders assigns a new map to
                // the tracker but does not change the map this request holds.
                request.attributes = map;
            }
            dispatch(request);
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }
}
