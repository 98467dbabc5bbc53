/*
 * A Runnable that, when run, calls the static EventUploader.send with the uploader and event
 * captured at construction.
 */
package app.telemetry;

/** Passes one {@link OutgoingEvent} to the {@link EventUploader}. */
public final class EventDispatchTask implements Runnable {

    public final EventUploader dispatcher;
    public final OutgoingEvent event;

    public EventDispatchTask(EventUploader dispatcher, OutgoingEvent event) {
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        EventUploader.send(dispatcher, event);
    }
}
