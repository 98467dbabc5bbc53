/*
 * Runnable that passes one event and its owning uploader to EventUploader.send, so the send
 * happens on whichever executor runs it.
 */
package app.telemetry;

public final class ProcessEventTask implements Runnable {

    public final EventUploader owner;
    public final BaseEvent event;

    public ProcessEventTask(EventUploader owner, BaseEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        EventUploader.send(owner, event);
    }
}
