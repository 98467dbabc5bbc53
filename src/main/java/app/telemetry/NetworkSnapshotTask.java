/*
 * A Runnable that timestamps a NetworkSnapshot and adds Wi-Fi info unless the app/network_conf
 * config exists and reports isNotHighPriority. It then queues a NetworkSnapshotReportTask on
 * ClientController's executor when the controller is not shut down.
 */
package app.telemetry;

import android.content.Context;

/** Collects a network snapshot and queues it on the client controller. */
public final class NetworkSnapshotTask implements Runnable {

    public final Context context;

    public NetworkSnapshotTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            NetworkSnapshot snapshot = new NetworkSnapshot(System.currentTimeMillis());
            Context ctx = context;
            FeatureConfig netConfig = ConfigLoader.loadConfig("app/network_conf");
            // A missing config counts as permission to read Wi-Fi info.
            if (netConfig == null || !netConfig.isNotHighPriority()) {
                snapshot.wifiInfo = DeviceNetworkInfo.wifiNetworkInfo(ctx);
            }
            ClientController controller = ClientController.INSTANCE;
            if (!controller.isShutdown()) {
                controller.executor.execute(new NetworkSnapshotReportTask(controller, snapshot));
            }
        } catch (Throwable th) {
            // swallow — snapshot collection is best-effort
        }
    }
}
