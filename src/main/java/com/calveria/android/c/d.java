package com.calveria.android.c;

/**
 * Install referrer listener.
 */
public interface d {

    /** Setup finished with the given response code. */
    void a(int responseCode);

    /** The service disconnected. */
    void a();
}
