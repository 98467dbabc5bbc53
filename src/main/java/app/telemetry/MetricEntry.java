/*
 * Holds a fixed integer code, with a name and value set afterwards.
 */
package app.telemetry;

public final class MetricEntry {

    public final int code;
    public String name;
    public String value;

    public MetricEntry(int code) {
        this.code = code;
    }
}
