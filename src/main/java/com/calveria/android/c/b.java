package com.calveria.android.c;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Install referrer client, handing on to the Play Install Referrer library.
 */
public class b {
    private final InstallReferrerClient a;

    private b(InstallReferrerClient client) {
        this.a = client;
    }

    public static a a(Context context) {
        return new a(context);
    }

    /** Starts the connection; the listener hears how it went. */
    public void a(final d listener) {
        this.a.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                listener.a(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.a();
            }
        });
    }

    public e a() throws RemoteException {
        return new e(this.a.getInstallReferrer());
    }

    public static final class a {
        private final InstallReferrerClient.Builder a;

        a(Context context) {
            this.a = InstallReferrerClient.newBuilder(context);
        }

        public b a() {
            return new b(this.a.build());
        }
    }
}
