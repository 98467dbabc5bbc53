/*
 * Holds what HttpSignatureClient needs to reach the service: the base address, from which
 * EndpointConfig builds the endpoint, and the timeouts applied to each connection.
 */
package com.calveria.android.e;

/**
 * SDK configuration: the service's address and the request options.
 */
public class SdkConfig {
    private final RequestOptions options;
    private final String address;

    private SdkConfig(RequestOptions options, String address) {
        this.options = options;
        this.address = address;
    }

    public static SdkConfig create(RequestOptions options, String address) {
        return new SdkConfig(options, address);
    }

    public String getAddress() {
        return this.address;
    }

    public RequestOptions getOptions() {
        return this.options;
    }

    /**
     * Request options: connect and read timeouts in milliseconds.
     */
    public static class RequestOptions {
        /**
         * Both timeouts are 10000 ms, ten seconds, in every instance, because the fields are final
         * with initializers and no constructor sets them.
         */
        public final int connectTimeout = 10000;
        public final int readTimeout = 10000;
    }
}
