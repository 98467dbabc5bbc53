/*
 * Process-wide gate, shared through INSTANCE, that reports active for ten seconds after each
 * setForced call, or for as long as forced is true. canSendNow combines the gate with Analytics
 * readiness and the sending setting, allowing sends only while the gate is inactive. Every
 * instance method locks the instance.
 */
package app.telemetry;

import org.jetbrains.annotations.NotNull;

public final class ThrottleGate {

    @NotNull
    public static final ThrottleGate INSTANCE = new ThrottleGate();

    public boolean forced = false;

    /**
     * -1 means never set; -1 + 10000 is far below any real clock time, so the gate starts inactive
     * unless forced.
     */
    public long lastUpdateTime = -1;

    public static synchronized void reset() {
    }

    /**
     * A call with either true or false restarts the ten-second active window.
     */
    public synchronized void setForced(boolean isForced) {
        forced = isForced;
        lastUpdateTime = System.currentTimeMillis();
    }

    public synchronized boolean isInactive() {
        return !isActive();
    }

    public synchronized boolean isActive() {
        // Example: set at t=1000 ms, the gate stays active through t=11000 and turns inactive at
        // 11001.
        return (forced || lastUpdateTime + 10 * 1000 >= System.currentTimeMillis());
    }

    /**
     * Reads Analytics while holding this gate's lock; true only when analytics is ready, sending
     * is enabled and the gate is not active.
     */
    public synchronized boolean canSendNow() {
        final Analytics analytics = Analytics.INSTANCE;
        return analytics.isReady()
                && analytics.getSettings().isSendingEnabled()
                && !isActive();
    }

}
