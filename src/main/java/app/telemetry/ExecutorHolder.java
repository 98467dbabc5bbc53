/*
 * Holds one process-wide executor, created by DeviceUtils when the class initializes.
 */
package app.telemetry;

import java.util.concurrent.ExecutorService;

public abstract class ExecutorHolder {

    public static final ExecutorService executor = DeviceUtils.createSingleThreadExecutor();

}
