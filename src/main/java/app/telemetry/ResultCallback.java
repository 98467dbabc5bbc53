package app.telemetry;

/**
 * Callback invoked with a result for an event type.
 */
public interface ResultCallback {

    /**
     * result is untyped, so implementations must cast it according to eventType.
     */
    void onResult(EventType eventType, Object result);
}
