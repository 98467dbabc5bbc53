package app.telemetry;

/**
 * Names of event actions.
 */
public abstract class EventAction {
    /**
     * Return the string representation of the action.
     *
     * @param action int
     * @return String
     */
    public static String toActionName(int action) {
        // Only 1 and 2 have names; any other value throws a NullPointerException.
        switch (action) {
            case 1:
                return "CONNECT";

            case 2:
                return "DATA";

            default:
                throw null;
        }
    }
}
