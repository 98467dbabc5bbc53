/*
 * Builds a CacheSettings from a site ID, mobile UID and account ID, adding collected device probes
 * and a zero counter. A null or empty site ID is logged through ClientController, but the settings
 * are still built and returned.
 */
package app.telemetry;

import app.settings.CacheSettings;

public abstract class SdkConfFactory {

    public static CacheSettings createConf(String siteID, String mobileUid, String accountId) {
        if (siteID == null || siteID.equals("")) {
            ClientController controller = ClientController.INSTANCE;
            String message = String.format("Tried to generate SDKConf without site ID. mobileUid: %s | accountId: %s", mobileUid,
                    accountId);
            if (!controller.isShutdown()) {
                controller.executor.execute(new LogMessageTask(controller, message));
            }
        }
        CacheSettings conf = new CacheSettings(siteID, mobileUid);
        conf.setAccountId(accountId);
        conf.setDeviceProbes(DeviceProbes.collect());
        conf.setCounter(0);
        return conf;
    }
}
