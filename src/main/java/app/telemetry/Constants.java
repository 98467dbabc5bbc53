/*
 * Holds one shared constant, a boxed Integer whose value is one.
 */
package app.telemetry;

public abstract class Constants {

	public static final Integer DEFAULT_VALUE = Integer.valueOf(1);
}
