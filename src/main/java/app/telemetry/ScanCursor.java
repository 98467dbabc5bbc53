/*
 * Mutable holder for a start position, an end position and one character.
 */
package app.telemetry;

public final class ScanCursor {
    public int start;
    public int end;
    public char symbol;
}
