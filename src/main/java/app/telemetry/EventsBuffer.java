/*
 * Buffers reportable events in a lock-free queue and hands them to an executor for sending.
 * enqueue drops an event when analytics is not ready, when the event is expired or too large, when
 * the buffer is full, or when the cache reports a duplicate. sendAllEvents checks the combined
 * backlog against the configured maximum. Over the limit it submits a pruning task; otherwise it
 * submits a batch send task, and each task gets an iterator over the live queue. Settings are read
 * from Analytics.INSTANCE under its monitor each time.
 */
package app.telemetry;

import app.settings.CacheSettings;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public final class EventsBuffer {

    /**
     * Raw queue of ReportableEvent, shared with the tasks submitted to sender, which walk it
     * through an iterator.
     */
    public final ConcurrentLinkedQueue pendingEvents;
    public final ExecutorService sender;

    public EventsBuffer() {
        this.pendingEvents = new ConcurrentLinkedQueue();
        this.sender = DeviceUtils.createSingleThreadExecutor();
    }

    public static boolean isExpired(ReportableEvent evt) {
        Analytics analytics = Analytics.INSTANCE;
        CacheSettings config;
        // Settings are read under the Analytics monitor so that a concurrent settings update is
        // seen consistently.
        synchronized (analytics) {
            config = analytics.settings;
        }

        // Age is compared in milliseconds: with a 60-second maximum, an event stamped 61,000 ms
        // ago is expired. A null event or missing settings also counts as expired.
        return evt == null || config == null ||
                (evt.getTimestamp() + config.getMaxEventAgeSeconds() * 1000 < System.currentTimeMillis());
    }

    public static boolean isEventSizeValid(ReportableEvent event) {
        try {
            if (isExpired(event)) {
                return false;
            }
            Analytics analytics = Analytics.INSTANCE;
            CacheSettings config;
            synchronized (analytics) {
                config = analytics.settings;
            }
            JSONObject envelope = event.toEnvelope();
            String eventString;
            if (envelope == null) {
                eventString = null;
            } else {
                eventString = envelope.toString();
            }
            if (eventString == null) {
                return false;
            }
            // Size is the UTF-8 byte length of the whole envelope, so a multibyte character counts
            // more than once. The size must be strictly below the maximum.
            long size = eventString.getBytes(Charset.forName("UTF-8")).length;
            event.getType();
            return size < config.getMaxEventSize();
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
    }

    public final void dispatchAll() {
        final long then = System.currentTimeMillis();
        // The queue size is captured before the prune task starts, and the task receives it
        // together with the start time.
        int droppedCount = pendingEvents.size();

        Iterator<ReportableEvent> bufferIte = pendingEvents.iterator();

        // The queue's iterator is weakly consistent, so the task may or may not see events added
        // after this call.
        sender.execute(new ExpiredEventPruner(this, bufferIte, droppedCount, then));

        long timeToWait = System.currentTimeMillis() - then;
    }

    public final boolean sendAllEvents() {
        EventTracker eventListener;
        CacheSettings config;
        long then;

        Analytics analytics = Analytics.INSTANCE;

        // Not being ready counts as failure; an empty queue counts as success without submitting
        // anything.
        if (!analytics.checkReady(false)) {
            return false;
        }
        if (pendingEvents.size() == 0) {
            return true;
        }

        try {
            int droppedCount = pendingEvents.size();

            eventListener = analytics.tracker;
            // The backlog adds the tracker executor's pending count. Example: 80 buffered plus 30
            // pending against a maximum of 100 gives 110, so the buffer is pruned and false is
            // returned.
            int total = droppedCount +
                    (eventListener != null ? eventListener.executor.pendingCount.intValue() : 0);
            synchronized (analytics) {
                config = analytics.settings;
            }
            if (total > config.getMaxBufferEvents()) {
                dispatchAll();
                return false;
            } else {
                then = System.currentTimeMillis();

                int totalEvents = pendingEvents.size();
                Iterator<ReportableEvent> bufferIte = pendingEvents.iterator();
                sender.execute(new BatchSendTask(this, bufferIte, totalEvents, then));
                long timeToWait = System.currentTimeMillis() - then;
            }
        } catch (RejectedExecutionException rejEx) {
            // The executor refused the task; the failure is logged and reported as false.
            String message = String.format("EventsBuffer::internalSendAllEvents() Failed to execute submission, got ex: %s",
                    rejEx.getMessage());
            analytics.logError(message, null);
            return false;
        } catch (Exception ex) {
            ex.getMessage();
            analytics.logError("Failed to create a thread that will process all buffered events.", null);
            return false;
        }
        return true;
    }

    public final void enqueue(ReportableEvent evt) {
        try {
            Analytics analytics = Analytics.INSTANCE;
            if (!analytics.checkReady(false)) {
                return;
            }

            // Size validation also applies the expiry check.
            if (!isEventSizeValid(evt)) {
                return;
            }

            CacheSettings config;
            synchronized (analytics) {
                config = analytics.settings;
            }

            // A full buffer drops the new event rather than evicting older ones.
            if (pendingEvents.size() >= config.getMaxBufferEvents()) {
                return;
            }

            // Duplicate detection applies only to sanitizable events and only when caching is
            // enabled.
            if (config.isCacheEnabled() && evt instanceof SanitizableEvent &&
                    EventCache.isDuplicate((SanitizableEvent) evt)) {
                return;
            }

            evt.getType();
            pendingEvents.add(evt);
        } catch (Exception ignored) {
        }
    }
}
