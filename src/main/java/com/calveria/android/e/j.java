package com.calveria.android.e;

import com.calveria.android.internal.c;
import com.calveria.android.internal.d;

/**
 * Endpoint configuration: the device signature endpoint under the service's address.
 */
public class j {

    public j(Boolean enabled, c logConfig, d deviceInformation, boolean verbose) {
    }

    public String a(String address) {
        return address + "/device-signature";
    }
}
