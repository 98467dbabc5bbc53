package app.telemetry;

/**
 * Passes an event name and its data to the SDK state while the controller is active.
 */
public final class RecordTask implements Runnable {
    public final ClientController tracker;
    public final String eventName;
    public final String eventData;

    public RecordTask(ClientController tracker, String eventName, String eventData) {
        this.tracker = tracker;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public final void run() {
        // Checked when the task runs, not when queued, so tasks queued before the controller stops
        // record nothing.
        if (tracker.isActive()) {
            SdkState.instance.recordEvent(eventName, eventData);
        }
    }
}
