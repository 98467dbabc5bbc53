/*
 * Turns the data URI of an incoming intent into a REFERRER track event and submits it to the
 * client controller. A "referralEvent" config that reports not-high-priority suppresses the event.
 * A null intent, or one without data, produces nothing.
 */
package app.telemetry;

import android.content.Intent;
import android.net.Uri;

import app.telemetry.model.TrackType;

/**
 * This runnable is used to produce Referral Event
 */
public final class ReferralEventTask implements Runnable {

    public final Intent intent;

    public ReferralEventTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {

        try {
            if (intent != null) {
                try {
                    FeatureConfig featureConfig = ConfigLoader.loadConfig("referralEvent");
                    if (featureConfig != null && featureConfig.isNotHighPriority()) {
                        return;
                    }

                    final Uri intentData = intent.getData();
                    if (intentData != null) {
                        final String uriStr = intentData.toString();
                        final long timestamp = System.currentTimeMillis();
                        final TrackEvent event = new TrackEvent(timestamp, TrackType.REFERRER, uriStr);
                        ClientController.INSTANCE.submit(event);
                    }
                } catch (Throwable t) {
                    // Failures are queued as an error-log task on the controller's executor,
                    // unless the controller is shut down. The outer catch swallows anything that
                    // escapes, so run never throws.
                    final ClientController controller = ClientController.INSTANCE;
                    final String throwMessage = "generateAndQueueReferralEvent failed: " + t;
                    if (!controller.isShutDown()) {
                        controller.executor.execute(new ErrorLogTask(controller, throwMessage));
                    }
                }
            }
        } catch (Throwable t) {
        }
    }
}
