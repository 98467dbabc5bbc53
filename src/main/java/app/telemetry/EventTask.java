/*
 * Runnable that hands one event type and payload to Analytics.INSTANCE.broadcastEvent when run,
 * discarding any throwable so the running thread carries on.
 */
package app.telemetry;

public final class EventTask implements Runnable {
    public final ClientController dispatcher;
    public final EventType type;
    public final Object payload;

    public EventTask(ClientController dispatcher, EventType type, Object payload) {
        this.dispatcher = dispatcher;
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            Analytics.INSTANCE.broadcastEvent(type, payload);
        } catch (final Throwable ignored) {
        }
    }
}
