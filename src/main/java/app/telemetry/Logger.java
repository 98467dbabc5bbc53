package app.telemetry;

import android.util.Log;

/**
 * Debug logging with a "Ftr-" tag prefix.
 */
public abstract class Logger {
    public static boolean debug = false;

    /**
     * Does nothing.
     *
     * @param level int
     */
    public static synchronized void setLevel(int level) {
    }

    /**
     * Create and log a message to the console.
     *
     * @param category String
     * @param message  String
     */
    public static void log(String category, String message) {
        // Nothing is logged unless debug is set.
        if (debug) {
            int maxTagLen = 19;
            String tagPrefix = "Ftr-";

            // Categories are cut to 19 characters, so tags are at most 23 characters including
            // "Ftr-".
            if (category.length() > maxTagLen) {
                category = tagPrefix + category.substring(0, maxTagLen);
            } else {
                category = tagPrefix.concat(category);
            }
            Log.i(category, message);
        }
    }
}
