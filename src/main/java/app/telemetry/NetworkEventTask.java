/*
 * Runs once to build a network event and queue it for recording. The "app/network2" config chooses
 * between NetworkEvent2, which gathers its own fields, and NetworkEvent, which is filled here
 * field by field from system services. The "app/network" config can disable single fields or the
 * whole collection. Either way the resulting event, possibly partial after a failure, goes to an
 * EventRecordTask on the controller's executor.
 */
package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Generate a network event and hand it to the client controller.
 */
public final class NetworkEventTask implements Runnable {
    public final Context context;

    public NetworkEventTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SanitizableEvent eventToRecord;

        // isServerError parses the priority string as an integer; a non-numeric value counts as
        // below 500.
        FeatureConfig netConf = ConfigLoader.loadConfig("app/network2");

        // A numeric priority of 500 or more on "app/network2" selects NetworkEvent2. Otherwise,
        // including when that config is absent, the fields below are collected.
        if (netConf != null && ConfigUtils.isServerError(netConf.priority)) {
            NetworkEvent2 network2Event = new NetworkEvent2(System.currentTimeMillis(), new JSONObject());
            eventToRecord = network2Event;
            network2Event.collectNetworkInfo(context);
        } else {
            NetworkEvent networkEvent = new NetworkEvent(System.currentTimeMillis(), new JSONObject());
            eventToRecord = networkEvent;

            Context appContext = context;

            try {
                FeatureConfig feature = ConfigLoader.loadConfig("app/network");

                // Entries are field names such as "proxy" or "isMetered"; the field checks below
                // consult disabledList.
                List<Object> disabledList = new ArrayList<>(); // non-error stuff
                List<Object> overrideList = new ArrayList<>();

                // Overrides are read only for an "event" feature type. An entry whose value parses
                // to 500 or more goes to overrideList, and any other value disables the field,
                // e.g. proxy=0 disables proxy while proxy=503 leaves it on.
                if (feature != null && feature.featureType.equalsIgnoreCase("event")) {
                    for (NamedValue nv : feature.keysOverride) {
                        if (ConfigUtils.isServerError(nv.value)) {
                            overrideList.add(nv.name);
                        } else {
                            disabledList.add(nv.name);
                        }
                    }
                }

                // nothing is collected when the config says so
                if (feature != null && feature.isNotHighPriority()) {
                } else {

                    if (!disabledList.contains("proxy")) {
                        String[] sysproxy = DeviceNetworkInfo.systemProxy(appContext);

                        if (sysproxy != null) {
                            String hostPort;

                            // Two elements give host and port, e.g. "host:8080", and three or more
                            // add the exclusion list after "|excl:". A shorter array throws; the
                            // outer catch reports it and the remaining fields are skipped.
                            if (sysproxy.length < 3) {
                                hostPort = String.format("%s:%s", sysproxy[0], sysproxy[1]);
                            } else {
                                hostPort = String.format("%s:%s|excl:%s", sysproxy[0], sysproxy[1], sysproxy[2]);
                            }

                            networkEvent.data.put("proxy", hostPort);
                        }
                    }

                    if (!disabledList.contains("currentNetworkType")) {
                        JSONObject eventData = networkEvent.data;
                        // Stays "FAILURE" if a lookup throws before a status is chosen.
                        String networkStatus = "FAILURE";

                        try {
                            ConnectivityManager cm = SystemServices.getConnectivityManager(appContext);
                            NetworkInfo wifiInfo;

                            // noinspection deprecation
                            if (cm != null) {
                                // noinspection deprecation
                                wifiInfo = cm.getActiveNetworkInfo();
                            } else {
                                wifiInfo = null;
                            }

                            // Wi-Fi is chosen only when the active network is connected and of
                            // Wi-Fi type.
                            if (wifiInfo != null && wifiInfo.isConnected() && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                networkStatus = "WiFi";
                            } else {
                                NetworkInfo dataInfo;
                                cm = SystemServices.getConnectivityManager(appContext);

                                // noinspection deprecation
                                if (cm != null) {
                                    // noinspection deprecation
                                    dataInfo = cm.getActiveNetworkInfo();
                                } else {
                                    dataInfo = null;
                                }

                                // A connected mobile network gives "DATA"; anything else,
                                // including a missing connectivity service, gives "OFFLINE".
                                networkStatus = dataInfo != null && dataInfo.isConnected() && dataInfo.getType() == ConnectivityManager.TYPE_MOBILE ? "DATA" : "OFFLINE";
                            }
                        } catch (Exception ignored) {
                        }

                        eventData.put("currentNetworkType", networkStatus);
                    }  // End of if (!disabledList.contains("currentNetworkType"))

                    if (!disabledList.contains("currentSSID")) {
                        JSONObject eventData = networkEvent.data;
                        String ssid = null;

                        try {
                            WifiManager wmanager = (WifiManager) SystemServices.getSystemService(appContext.getApplicationContext(), "wifi", WifiManager.class);
                            if (wmanager != null) {
                                // getSSID can return the placeholder checked below when the SSID
                                // cannot be read.
                                ssid = wmanager.getConnectionInfo().getSSID();
                            }
                        } catch (Exception ignored) {
                        }

                        // Without a known SSID, fall back to the telephony network type
                        if (ssid == null || ssid.equals("<unknown ssid>")) {
                            // If the telephony service is missing or throws, "FAILURE" is what
                            // gets stored.
                            ssid = "FAILURE";

                            try {
                                TelephonyManager tmanager = (TelephonyManager) SystemServices.getSystemService(appContext, "phone", TelephonyManager.class);

                                if (tmanager != null) {
                                    ssid = DeviceIds.networkTypeName(tmanager.getNetworkType());
                                }

                            } catch (Throwable ignored) {
                            }
                        }

                        eventData.put("currentSSID", ssid);
                    } // End of if (!disabledList.contains("currentSSID"))

                    if (!disabledList.contains("isMetered")) {
                        networkEvent.data.put("isMetered", DeviceNetworkInfo.meteredState(appContext));
                    }

                    if (!disabledList.contains("interfaces")) {
                        networkEvent.data.put("interfaces", DeviceNetworkInfo.interfaceAddresses());
                    }
                }
            } catch (Throwable throwable) {
                // The failure is reported; the event is still recorded below with whatever fields
                // were put before it.
                ClientController.INSTANCE.sendEvent(String.format("Failed generating event %s", "app/network"), throwable.toString());
            }
        }

        // Recording happens for both event kinds, including an empty NetworkEvent when config
        // turned collection off.
        ClientController controller = ClientController.INSTANCE;

        // Hand the event to the controller's executor unless the controller is disabled
        if (!controller.isDisabled()) {
            controller.executor.execute(new EventRecordTask(controller, eventToRecord));
        }
    }
}
