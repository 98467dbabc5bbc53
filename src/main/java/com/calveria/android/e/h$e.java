package com.calveria.android.e;

/**
 * Request options: connect and read timeouts in milliseconds.
 */
public class h$e {
    public final int connectTimeout = 10000;
    public final int readTimeout = 10000;
}
