/*
 * Runnable that logs a message through Analytics.INSTANCE.logError, but only if the client is
 * active when it runs.
 */
package app.telemetry;

public final class ErrorLogTask implements Runnable {

    public final ClientController client;
    public final String message;

    public ErrorLogTask(ClientController client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public final void run() {
        // Activity is checked when the task runs, not when it is built, so a task queued while
        // active can still log nothing.
        if (client.isActive()) {
            Analytics.INSTANCE.logError(message, null);
        }
    }
}
