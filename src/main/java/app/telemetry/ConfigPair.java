package app.telemetry;

/**
 * Holds an uploader together with an outgoing event.
 */
public final class ConfigPair {
    public final EventUploader settings;
    public final OutgoingEvent snapshot;

    /**
     * Both references are stored as given, with no copy or null check.
     */
    public ConfigPair(EventUploader settings, OutgoingEvent snapshot) {
        this.settings = settings;
        this.snapshot = snapshot;
    }
}
