package com.calveria.android.e;

/**
 * Request options: connect and read timeouts in milliseconds.
 */
public class h$e {
    public final int a = 10000;
    public final int b = 10000;
}
