/*
 * Builds and enqueues one request per configured analytics call while the controller is active. It
 * throttles itself through the shared lastAnalyticsTime and reads the "analytics" feature from the
 * config store. For each entry it fills the #SID#, #MID# and #GID# placeholders of the URL
 * template, then adds the request to the queue. The mobile id falls back to the device id and then
 * to fixed error markers. A failure on one entry skips only that entry.
 */
package app.telemetry;

import android.content.Context;

import java.util.UUID;

import app.telemetry.model.CacheSettings;
import app.telemetry.support.DeviceIdProvider;

/**
 * Queues the configured analytics calls, filling the site id, mobile id and a
 * random call id into each URL template.
 */
public final class QueuedAnalyticsTask implements Runnable {

	public final ClientController dispatcher;
	public final Context context;

	public QueuedAnalyticsTask(ClientController dispatcher, Context context) {
		this.dispatcher = dispatcher;
		this.context = context;
	}

	@Override
	public final void run() {
		if (dispatcher.isActive()) {
			Analytics analytics = Analytics.instance;
			// At most one round of analytics calls every 1.5 seconds
			if (analytics.isEnabled(false) && analytics.lastAnalyticsTime + 1500L <= System.currentTimeMillis()) {
				// The timestamp is set before any call is queued, so a round that fails still
				// blocks the next one for 1.5 seconds.
				analytics.lastAnalyticsTime = System.currentTimeMillis();
				FeatureConfig featureConfig = analytics.configStore.getFeature("analytics");
				if (featureConfig != null && ConfigUtils.isServerError(featureConfig.mode)) {
					for (NamedValue call : featureConfig.entries) {
						String.format("Queueing analytics call to %s", call.name);
						String urlTemplate = call.value;
						RequestQueue queue = analytics.requestQueue;
						try {
							Analytics current = Analytics.instance;
							CacheSettings settings;
							synchronized (current) {
								settings = current.settings;
							}
							String mobileId = settings.getMobileId();
							try {
								if (RequestQueue.isEmpty(mobileId)) {
									mobileId = DeviceIdProvider.getDeviceId(context);
									if (RequestQueue.isEmpty(mobileId)) {
										mobileId = "error-no-ids";
									}
								}
							} catch (Exception e) {
								e.getMessage();
								mobileId = "error-ex";
							}
							String siteId = settings.getSiteId();
							// A fresh random id is made for each call, so every queued URL gets a
							// different #GID# value.
							String callId = UUID.randomUUID().toString();
							String url = urlTemplate.replace("#SID#", siteId).replace("#MID#", mobileId).replace("#GID#", callId);
							queue.enqueue(new AnalyticsRequest(url, queue.callback));
						} catch (Exception ignored) {
						}
					}
				}
			}
		}
	}
}
