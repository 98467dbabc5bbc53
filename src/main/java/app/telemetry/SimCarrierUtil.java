package app.telemetry;

import android.telephony.SubscriptionInfo;

/**
 * Util appropriate to be used on devices with API level >= android.os.Build.VERSION_CODES.P
 */
public final class SimCarrierUtil {

    /**
     * getCarrierId exists only from API level 28, so callers must check the SDK level first.
     */
    public static int getCarrierId(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getCarrierId();
    }
}
