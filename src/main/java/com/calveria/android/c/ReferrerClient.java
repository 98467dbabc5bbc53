/*
 * Thin wrapper over the Play Install Referrer library. The Builder wraps the library's builder,
 * startConnection relays the library's setup and disconnect events to a ReferrerStateListener, and
 * getInstallReferrer wraps the library's details in a ReferrerInfo. Call getInstallReferrer only
 * after the listener has seen a successful setup code, because the library reads the details over
 * that connection.
 */
package com.calveria.android.c;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Install referrer client, handing on to the Play Install Referrer library.
 */
public class ReferrerClient {
    private final InstallReferrerClient client;

    private ReferrerClient(InstallReferrerClient client) {
        this.client = client;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Starts the connection; the listener hears how it went. */
    public void startConnection(final ReferrerStateListener listener) {
        this.client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The code is passed on unchanged, so listeners compare it with the library's
                // InstallReferrerResponse constants.
                listener.onSetupFinished(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.onServiceDisconnected();
            }
        });
    }

    public ReferrerInfo getInstallReferrer() throws RemoteException {
        return new ReferrerInfo(this.client.getInstallReferrer());
    }

    public static final class Builder {
        private final InstallReferrerClient.Builder builder;

        Builder(Context context) {
            this.builder = InstallReferrerClient.newBuilder(context);
        }

        public ReferrerClient build() {
            return new ReferrerClient(this.builder.build());
        }
    }
}
