/*
 * Immutable pair of a boxed, possibly null timestamp and a string value.
 */
package app.telemetry;

public final class TimestampedValue {
    public final Long timestamp;
    public final String value;

    public TimestampedValue(Long timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
