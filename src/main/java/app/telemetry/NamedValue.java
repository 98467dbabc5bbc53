/*
 * Immutable name and value pair; SensorSnapshotTask reads these as configuration key overrides.
 */
package app.telemetry;

public final class NamedValue {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }
}
