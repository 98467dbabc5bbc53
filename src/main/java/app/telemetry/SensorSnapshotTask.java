/*
 * Runnable that submits an app-active event, then a sensor event, to ClientController, starts four
 * more collection tasks on TaskExecutor.EXECUTOR, and finally starts the queued analytics task if
 * it is not already running. Which sensor fields get filled depends on the "app/sensors"
 * configuration.
 */
package app.telemetry;

import android.content.Context;

import java.util.ArrayList;

public final class SensorSnapshotTask implements Runnable {
    public final Context context;

    public SensorSnapshotTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ClientController dispatcher = ClientController.INSTANCE;

        // Filled and submitted first, before any of the sensor work below can fail.
        AppActiveEvent appActiveEvent = new AppActiveEvent(System.currentTimeMillis());
        appActiveEvent.populate(context);
        dispatcher.submit(appActiveEvent);

        final String internalEvent = "app/sensors";
        SensorEvent sensorEvent = new SensorEvent(System.currentTimeMillis());
        try {
            final FeatureConfig configuration = ConfigLoader.loadConfig(internalEvent);
            ArrayList<String> highPriorityKeys = new ArrayList<String>();
            ArrayList<String> lowPriorityKeys = new ArrayList<String>();
            // Overrides whose value ConfigUtils.isServerError flags go to lowPriorityKeys, all
            // others to highPriorityKeys; with no config, or a featureType other than "event",
            // both lists stay empty.
            if (configuration != null && configuration.featureType.equalsIgnoreCase("event")) {
                for (NamedValue override : configuration.keysOverride) {
                    if (ConfigUtils.isServerError(override.value)) {
                        lowPriorityKeys.add(override.name);
                    } else
                        highPriorityKeys.add(override.name);
                }
            }
            if (configuration == null || !configuration.isNotHighPriority()) {
                // Sensors and camera info are added unless their key is in highPriorityKeys, while
                // input devices are added only when listed in lowPriorityKeys; with no config the
                // event gets sensors and cameraInfo but not inputDevices.
                if (!highPriorityKeys.contains("sensors"))
                    sensorEvent.data.put("sensors", DeviceProbes.getSensors(context));
                if (!highPriorityKeys.contains("cameraInfo"))
                    sensorEvent.data.put("cameraInfo", DeviceProbes.getCameraInfo(context));
                if (lowPriorityKeys.contains("inputDevices")) {
                    sensorEvent.data.put("inputDevices", DeviceProbes.getInputDevices(context));
                }
            }
        } catch (final Throwable ex) {
            // The failure is sent as a separate message, and the sensor event is still submitted
            // with whatever data was added.
            ClientController.INSTANCE.sendEvent(String.format("Failed generating event %s", internalEvent), ex.toString());
        }
        dispatcher.submit(sensorEvent);

        // Each task is started in its own try so a rejected submission does not stop the rest.
        try {
            TaskExecutor.EXECUTOR.execute(new NetworkEventTask(context));
        } catch (final Throwable ignored) {
        }
        try {
            TaskExecutor.EXECUTOR.execute(new NetstatEventTask(context));
        } catch (final Throwable ignored) {
        }
        try {
            TaskExecutor.EXECUTOR.execute(new NetworkSnapshotTask(context));
        } catch (final Throwable ignored) {
        }
        try {
            TaskExecutor.EXECUTOR.execute(new FileExistenceTask());
        } catch (final Throwable ignored) {
        }
        ClientController queueDispatcher = ClientController.INSTANCE;
        // Keeps a second queue-processing task from starting while one is active.
        if (!queueDispatcher.isQueueTaskRunning()) {
            queueDispatcher.executor.execute(new QueuedAnalyticsTask(queueDispatcher, context));
        }
    }
}
