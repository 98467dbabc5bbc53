/*
 * Names the device's active network for event payloads. The capability-based view of the active
 * network is tried first. When that yields nothing usable, the legacy NetworkInfo type is used.
 * "FAILURE" is returned only when there is no connectivity service or a call throws.
 */
package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkType {
    public static String getNetworkType(Context context) {
        String networkType = "FAILURE";

        try {
            ConnectivityManager cm = SystemServices.getConnectivityManager(context);

            if (cm != null) {
                int sdkVersion = Build.VERSION.SDK_INT;

                Network network = cm.getActiveNetwork();

                if (network != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);

                    // Missing capabilities leave "FAILURE", which sends control to the legacy
                    // fallback below.
                    if (nc == null) {
                    } else if (!nc.hasCapability(12)) {
                        // A network lacking capability 12 is reported as "Offline" without its
                        // transports being inspected.
                        networkType = "Offline";
                    } else {
                        // Each matching transport is listed in a fixed order, so several at once
                        // are joined with underscores, e.g. Wi-Fi plus VPN gives "WiFi_VPN".
                        List<String> networkTypeList = new ArrayList<>();

                        if (nc.hasTransport(0)) {
                            networkTypeList.add("Mobile");
                        }
                        if (nc.hasTransport(1)) {
                            networkTypeList.add("WiFi");
                        }
                        if (nc.hasTransport(2)) {
                            networkTypeList.add("Bluetooth");
                        }
                        if (nc.hasTransport(3)) {
                            networkTypeList.add("Ethernet");
                        }
                        if (nc.hasTransport(4)) {
                            networkTypeList.add("VPN");
                        }
                        // Transports 5 and 6 are checked only from API 26 and API 27 respectively.
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            if (nc.hasTransport(5)) {
                                networkTypeList.add("WiFiAware");
                            }
                        }
                        if (sdkVersion >= 27) {
                            if (nc.hasTransport(6)) {
                                networkTypeList.add("LoWPAN");
                            }
                        }
                        // If no transport is recognised, "FAILURE" is kept and control falls
                        // through to the fallback.
                        if (networkTypeList.size() > 0) {
                            networkType = TextUtils.join("_", networkTypeList);
                        }
                    }
                }

                // Also reached when there is no active network. The fallback starts at "Offline"
                // and keeps it for a disconnected network or one of an unlisted type.
                if (networkType.equalsIgnoreCase("FAILURE")) {
                    networkType = "Offline";
                    // noinspection deprecation
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkType = "Mobile";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            networkType = "WiFi";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                            networkType = "Bluetooth";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            networkType = "Ethernet";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                            networkType = "VPN";
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // An exception in either path replaces any earlier result with "FAILURE".
            networkType = "FAILURE";
        }

        return networkType;
    }
}
