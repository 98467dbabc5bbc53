package app.telemetry;

/**
 * No operation implementation of {@link ResponseCallback}
 */
public final class NoOpCallback implements ResponseCallback {

    /**
     * Ignores every response; only event.eventName is read.
     */
    @Override
    public final void onResponse(BaseEvent event, RejectedResponse result) {
        String eventName = event.eventName;
    }
}
