package com.calveria.android.c;

/**
 * Install referrer listener.
 */
public interface ReferrerStateListener {

    /** Setup finished with the given response code. */
    void onSetupFinished(int responseCode);

    /** The service disconnected. */
    void onServiceDisconnected();
}
