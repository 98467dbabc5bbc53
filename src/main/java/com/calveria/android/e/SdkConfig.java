package com.calveria.android.e;

/**
 * SDK configuration: the service's address and the request options.
 */
public class SdkConfig {
    private final h$e options;
    private final String address;

    private SdkConfig(h$e options, String address) {
        this.options = options;
        this.address = address;
    }

    public static SdkConfig create(h$e options, String address) {
        return new SdkConfig(options, address);
    }

    public String getAddress() {
        return this.address;
    }

    public h$e getOptions() {
        return this.options;
    }
}
