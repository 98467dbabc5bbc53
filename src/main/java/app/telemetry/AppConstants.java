/*
 * Exposes a shared default limit taken from Constants.DEFAULT_VALUE.
 */
package app.telemetry;

public abstract class AppConstants {
    public static final int DEFAULT_LIMIT = Constants.DEFAULT_VALUE;
}
