/*
 * Process-wide singleton that holds an integer lifecycle state and queues work on one executor.
 * The state is read and written under stateLock: init sets 1, a failed init sets 3, isActive means
 * 2, and isStopped means 3, 4 or 5. onResult, sendEvent and submit drop work once stopped and
 * otherwise hand a task to the executor. onActivityEvent updates the ThrottleGate first and
 * forwards the activity to Analytics only while active.
 */
package app.telemetry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import app.settings.CacheSettings;

public final class ClientController implements ResultCallback {
    public static final ClientController INSTANCE;
    public volatile int state;
    public final ReentrantLock stateLock;
    public final ExecutorService executor = DeviceUtils.createSingleThreadExecutor();
    public ClientController() {
        this.state = 1;
        this.stateLock = new ReentrantLock();
    }

    static {
        INSTANCE = new ClientController();
    }

    @Override // app.telemetry.ResultCallback
    public final void onResult(EventType eventType, Object obj) {
        if (isStopped()) {
            return;
        }
        // Results are also dropped, not queued for later, while Analytics.instance is not yet set.
        if (Analytics.instance != null) {
            this.executor.execute(new EventTask(this, eventType, obj));
        }
    }

    public final void setState(int state) {
        this.stateLock.lock();
        this.state = state;
        this.stateLock.unlock();
    }

    public final void onActivityEvent(int event, Activity activity) {
        // event is counted from 1: 0 throws NullPointerException, 2 forces the throttle gate on, 4
        // resets it and clears the force, and other values leave it alone.
        if (event == 0) {
            throw null;
        }
        int eventIndex = event - 1;
        if (eventIndex != 1) {
            if (eventIndex == 3) {
                ThrottleGate.reset();
                ThrottleGate.INSTANCE.setForced(false);
            }
        } else {
            // The empty block only waits until no other thread holds the ThrottleGate class
            // monitor before forcing.
            synchronized (ThrottleGate.class) {
            }
            ThrottleGate.INSTANCE.setForced(true);
        }
        // The gate changes above happen in every state; the rest runs only in state 2.
        if (isStopped() || !isActive()) {
            return;
        }
        Analytics analytics = Analytics.instance;
        if (activity == null) {
            return;
        }
        try {
            analytics.setActivityState(event, activity.getApplicationContext());
            // Only event 3 goes on to schedule a ReferralEventTask with the activity's intent, and
            // a failure to schedule it is ignored.
            if (!IntUtil.isEqual(event, 3)) {
                return;
            }
            Intent intent = activity.getIntent();
            try {
                ExecutorHolder.executor.execute(new ReferralEventTask(intent));
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            analytics.reportError(String.format("ForterClient::activityEvent(withActivity) -> got exception: %s", e.getMessage()), null);
        }
    }

    public final void init(Context context, CacheSettings cacheSettings) {
        setState(1);
        // A null context, a context without an application context, or null settings each report
        // INIT_FAILURE and end in state 3. The callback is issued before setState(3) because
        // onResult drops everything once isStopped is true.
        if (context != null && context.getApplicationContext() != null) {
            if (cacheSettings == null) {
                onResult(EventType.INIT_FAILURE, null);
                setState(3);
                return;
            }
            // On this path the state stays 1 here, and SdkInitTask runs later on the same
            // executor.
            this.executor.execute(new SdkInitTask(this, cacheSettings, context));
            return;
        }
        onResult(EventType.INIT_FAILURE, null);
        setState(3);
    }

    public final void sendEvent(String message, String details) {
        if (isStopped()) {
            return;
        }
        this.executor.execute(new RecordTask(this, message, details));
    }

    public final boolean isActive() {
        this.stateLock.lock();
        int current = this.state;
        this.stateLock.unlock();
        return current == 2;
    }

    public final boolean submit(ReportableEvent reportableEvent) {
        if (isStopped()) {
            return false;
        }
        this.executor.execute(new ReportTask(this, reportableEvent));
        // true means only that the ReportTask was queued, not that the event was sent.
        return true;
    }

    public final boolean isStopped() {
        this.stateLock.lock();
        int first = this.state;
        this.stateLock.unlock();
        // Each of the three reads takes the lock on its own, and the result is true when any read
        // finds 5, 4 or 3.
        if (first != 5) {
            this.stateLock.lock();
            int second = this.state;
            this.stateLock.unlock();
            if (second != 4) {
                this.stateLock.lock();
                int third = this.state;
                this.stateLock.unlock();
                return third == 3;
            }
            return true;
        }
        return true;
    }
}
