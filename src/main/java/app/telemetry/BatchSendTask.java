/*
 * Sends up to limit buffered events in one pass. Each unexpired event goes to the Analytics
 * singleton when the cached settings allow upload. Sent and expired events are removed through the
 * iterator, and events skipped because upload is off stay for a later run.
 */
package app.telemetry;

import java.util.Iterator;

import settings.CacheSettings;

public final class BatchSendTask implements Runnable {
    public final int limit;
    public final Iterator iterator;
    public final EventsBuffer owner;

    public BatchSendTask(EventsBuffer eventsBuffer, Iterator iterator, int limit, long startTime) {
        this.owner = eventsBuffer;
        this.iterator = iterator;
        this.limit = limit;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // count is raised before every event taken, whether or not it is sent, so with limit 3 at
        // most three events are read per run and a limit of 0 reads none.
        int count = 1;
        try {
            while (this.iterator.hasNext() && count <= this.limit) {
                count++;
                ReportableEvent reportableEvent = (ReportableEvent) this.iterator.next();
                if (!EventsBuffer.isExpired(reportableEvent)) {
                    Analytics analytics = Analytics.instance;
                    CacheSettings cacheSettings = null;
                    synchronized (analytics) {
                        cacheSettings = analytics.cacheSettings;
                    }
                    if (cacheSettings.isUploadEnabled()) {
                        analytics.sendEvent(reportableEvent);
                    } else {
                        // keep the event for a later attempt
                        continue;
                    }
                }
                this.iterator.remove();
            }
            System.currentTimeMillis();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
