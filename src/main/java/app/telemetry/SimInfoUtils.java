/*
 * Reports whether a SIM subscription is opportunistic by calling SubscriptionInfo.isOpportunistic,
 * which was added in Android API level 29.
 */
package app.telemetry;

import android.telephony.SubscriptionInfo;

public final class SimInfoUtils {
    public static boolean isOpportunisticSim(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.isOpportunistic();
    }
}
