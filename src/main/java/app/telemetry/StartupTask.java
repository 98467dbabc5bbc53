/*
 * Startup work. It records an app-active event collected from the context and queues a
 * network-event collection task on the shared executor. When the client is not yet initialized, it
 * also submits a queued analytics task.
 */
package app.telemetry;

import android.content.Context;

public final class StartupTask implements Runnable {

    public final Context context;

    public StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ClientController client = ClientController.INSTANCE;
        AppActiveEvent appActiveEvent = new AppActiveEvent(System.currentTimeMillis());
        appActiveEvent.collect(context);
        client.queueEvent(appActiveEvent);
        try {
            // A rejected or failing submission is swallowed, so the initialization check below
            // still runs.
            ExecutorHolder.executor.execute(new NetworkEventTask(context));
        } catch (Throwable ignored) {

        }
        if (!client.isInitialized()) {
            client.executor.execute(new QueuedAnalyticsTask(client, context));
        }
    }
}
