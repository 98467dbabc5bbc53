/*
 * Derives the request address by appending a fixed path to the base address held by SdkConfig.
 */
package com.calveria.android.e;

import com.calveria.android.internal.DeviceInformation;
import com.calveria.android.internal.LogConfig;

/**
 * Endpoint configuration: the device signature endpoint under the service's address.
 */
public class EndpointConfig {

    public EndpointConfig(Boolean enabled, LogConfig logConfig, DeviceInformation deviceInformation,
                          boolean verbose) {
    }

    public String getEndpoint(String address) {
        // No slash is trimmed or added, so a base ending in /prod/us gives
        // /prod/us/device-signature.
        return address + "/device-signature";
    }
}
