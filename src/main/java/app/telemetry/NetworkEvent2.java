/*
 * Builds a network event whose fields are chosen by config sections. collectNetworkInfo fills the
 * payload in place, while getData and toEnvelope hand out copies of it. toSanitizedJson strips
 * fast-changing values, so the duplicate check in EventCache compares only the stable ones.
 */
package app.telemetry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkEvent2 implements SanitizableEvent {

    public final long timestamp;
    /**
     * Filled in place by collectNetworkInfo; readers receive copies through getData.
     */
    public final JSONObject payload;

    public NetworkEvent2(long timestamp, JSONObject payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final String getType() {
        return "app/network2";
    }

    @Override
    public final JSONObject toEnvelope() {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "app/network2");
            message.put("data", getData());
        } catch (JSONException e) {
            NetworkEvent2.class.toString();
        }
        return message;
    }

    @Override
    public final JSONObject getData() {
        JSONObject message = null;
        try {
            // Copying through text keeps callers' edits away from the payload; on a parse failure
            // the error is reported and null is returned.
            message = new JSONObject(payload.toString());
        } catch (JSONException e) {
            ClientController.INSTANCE.sendEvent(String.format("Failed converting to JSON event %s", "app/network2"), e.toString());
        }
        return message;
    }

    @Override
    public final JSONObject toSanitizedJson() {
        // Works on a copy, so the removals below leave the payload and the uploaded envelope
        // intact. With Wi-Fi frequency, speed, signal, scan and configured-network lists, DHCP
        // lease duration and traffic stats dropped, two events that differ only in these count as
        // duplicates.
        JSONObject message = getData();
        JSONObject wifi = message.optJSONObject("wifi");
        if (wifi != null) {
            wifi.remove("freq");
            wifi.remove("linkSpeed");
            wifi.remove("signalLevel");
            wifi.remove("scanResults");
            wifi.remove("confNets");
            JSONObject dhcp = wifi.optJSONObject("dhcp");
            if (dhcp != null) {
                dhcp.remove("leaseDur");
            }
        }
        message.remove("trafficStats");
        return message;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    public final void collectNetworkInfo(Context context) {
        ConfigEntry[] configs = ConfigLoader.loadSections("app/network2");

        // Without config sections nothing is collected and the payload stays empty.
        if (configs == null) {
            return;
        }

        try {
            // getConfigObject yields null when a section is missing or its value is not a JSON
            // object, so such a section turns its field off.
            JSONObject collectInterfacesConfig = ConfigUtils.getConfigObject(configs, "interfaces");
            JSONObject collectNetworksConfig = ConfigUtils.getConfigObject(configs, "networks");
            JSONObject collectWifiInfoConfig = ConfigUtils.getConfigObject(configs, "wifi");
            ConfigEntry collectProxyConfig = ConfigUtils.findConfigItem(configs, "proxy");
            ConfigEntry collectTrafficStatsConfig = ConfigUtils.findConfigItem(configs, "trafficStats");

            if (collectInterfacesConfig != null) {
                payload.put("interfaces", NetworkInfoCollector.collectInterfaces());
            }
            if (collectNetworksConfig != null) {
                payload.put("networks", NetworkInfoCollector.collectNetworks(context, collectNetworksConfig));
            }
            if (collectWifiInfoConfig != null) {
                payload.put("wifi", NetworkInfoCollector.collectWifiInfo(context, collectWifiInfoConfig));
            }
            // Traffic stats only need the section to exist; its value is not parsed.
            if (collectTrafficStatsConfig != null) {
                JSONObject trafficStatsJson = NetworkInfoCollector.collectTrafficStats();
                payload.put("trafficStats", trafficStatsJson);
            }
            payload.put("currentNetworkType", NetworkType.getNetworkType(context));

        } catch (Throwable e) {
            // The failure is reported; fields put before it stay in the payload, and
            // currentNetworkType may be missing.
            ClientController.INSTANCE.sendEvent(String.format("Failed generating event %s", "app/network2"), e.toString());
        }
    }
}
