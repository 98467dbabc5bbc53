/*
 * Starts with the strings "0", "1" and "2", in that order.
 */
package app.telemetry;

import java.util.ArrayList;

/**
 * List holding "0", "1" and "2".
 */
public final class IdList extends ArrayList {
    public IdList() {
        add("0");
        add("1");
        add("2");
    }
}
