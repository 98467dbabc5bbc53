/*
 * Flushes the given Analytics client when shouldFlush allows it, then clears its flushing flag
 * while holding the client's monitor; when no flush runs, the flag is left unchanged.
 */
package app.telemetry;

public final class FlushTask implements Runnable {
    public final Analytics client;

    public FlushTask(Analytics analytics) {
        this.client = analytics;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.client.shouldFlush()) {
            return;
        }
        this.client.flush();
        Analytics analytics = this.client;
        synchronized (analytics) {
            analytics.flushing = false;
        }
    }
}
