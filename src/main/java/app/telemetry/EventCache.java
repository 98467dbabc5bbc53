/*
 * Keeps recent events in a shared map so that repeated, unchanged events can be recognised.
 * isDuplicate builds a key from the event type, with the network type added for network events. It
 * compares the stored sanitized JSON with the event's own and refreshes the entry through store
 * whenever the answer is no. Entries expire at a deadline derived from the cache settings held in
 * SdkState.
 */
package app.telemetry;

import java.util.HashMap;

import app.cache.CacheSettings;

/**
 * Short-lived store of recent events, used to detect duplicates.
 */
public abstract class EventCache {
    /**
     * Maps a key from buildKey to a TimestampedValue that pairs an expiry deadline in milliseconds
     * with the sanitized JSON text.
     */
    public static final HashMap cache = new HashMap();

    /**
     * Build the key to reference the event store.
     *
     * @param eventObj SanitizableEvent
     * @return String
     */
    public static String buildKey(SanitizableEvent eventObj) {
        String base = eventObj.getType();
        String key;

        // Network events get their network type appended, e.g. "app/network" with "WiFi" gives
        // "app/networkWiFi"; a missing field appends nothing.
        switch (base) {
            case "app/network":
            case "app/network2": {
                String netConnection = eventObj.getData().optString("currentNetworkType", "");
                key = base + netConnection;
                break;
            }
            default:
                key = base;
        }

        return key;
    }

    /**
     * Write an event to the store.
     *
     * @param eventObj    SanitizableEvent
     * @param referenceId String
     */
    public static void store(SanitizableEvent eventObj, String referenceId) {
        SdkState state = SdkState.instance;
        CacheSettings cacheControl;

        synchronized (state) {
            cacheControl = state.cacheSettings;
        }

        // With no cache settings nothing is stored, so a later check of the same key still finds
        // no entry and reports not duplicate.
        if (cacheControl == null) {
            return;
        }

        int lifespanSeconds = cacheControl.ttlSeconds();
        // The deadline is now plus the lifespan, e.g. a 60-second lifespan gives now + 60000 ms.
        Long exp = System.currentTimeMillis() + (lifespanSeconds * 1000);

        cache.put(referenceId, new TimestampedValue(exp, eventObj.toSanitizedJson().toString()));
    }

    /**
     * Check if the event is present in the store.
     *
     * @param eventObj SanitizableEvent
     * @return boolean
     */
    public static synchronized boolean isDuplicate(SanitizableEvent eventObj) {
        if (eventObj == null) {
            return false;
        }

        boolean result = false;

        try {
            String itemKey = buildKey(eventObj);

            if (cache.containsKey(itemKey)) {
                TimestampedValue storedItem = (TimestampedValue) cache.get(itemKey);

                // A deadline at or after now means the entry is still live, and only then is
                // content compared; an expired entry is simply overwritten.
                if (storedItem == null || storedItem.timestamp >= System.currentTimeMillis()) {
                    result = storedItem != null && storedItem.value != null && storedItem.value.equals(eventObj.toSanitizedJson().toString());

                    if (!result) {
                        store(eventObj, itemKey);
                    }
                } else {
                    store(eventObj, itemKey);
                }

            } else {
                store(eventObj, itemKey);
                String eventType = eventObj.getType();
            }
        } catch (Exception ignored) {
        }

        return result;
    }
}
