/*
 * Builds an app display event stamped with the current time from an action and a MetricEntry, then
 * submits it through the shared ClientController.
 */
package app.telemetry;

import android.text.TextUtils;

public final class AppDisplayEventTask implements Runnable {
    public final String action;
    public final MetricEntry info;

    public AppDisplayEventTask(String action, MetricEntry metricEntry) {
        this.action = action;
        this.info = metricEntry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppDisplayEvent appDisplayEvent = new AppDisplayEvent(System.currentTimeMillis());
        String action = this.action;
        MetricEntry metricEntry = this.info;
        // Any failure while filling the data, including a null metric entry, is reported through
        // sendEvent; the event is still submitted below with whatever fields were set before the
        // failure.
        try {
            appDisplayEvent.data.put("action", action);
            appDisplayEvent.data.put("id", metricEntry.code);
            String name = metricEntry.name;
            // The name and owner package keys are left out when the value is null or empty.
            if (!TextUtils.isEmpty(name)) {
                appDisplayEvent.data.put("name", name);
            }
            String ownerPackage = metricEntry.value;
            if (!TextUtils.isEmpty(ownerPackage)) {
                appDisplayEvent.data.put("ownerPkgName", ownerPackage);
            }
        } catch (Throwable e) {
            ClientController.INSTANCE.sendEvent(String.format("Failed generating event %s", "app/display"), e.toString());
        }
        ClientController.INSTANCE.submit(appDisplayEvent);
    }
}
