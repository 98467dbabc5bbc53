package com.calveria.android.e;

/**
 * SDK configuration: the service's address and the request options.
 */
public class h {
    private final h$e a;
    private final String b;

    private h(h$e options, String address) {
        this.a = options;
        this.b = address;
    }

    public static h a(h$e options, String address) {
        return new h(options, address);
    }

    public String a() {
        return this.b;
    }

    public h$e b() {
        return this.a;
    }
}
