/*
 * Builds a location event stamped with the current time and lets it collect from the context and
 * location. It is submitted to ClientController only when collect returns true; otherwise the
 * event is dropped.
 */
package app.telemetry;

import android.content.Context;
import android.location.Location;

public final class LocationEventTask implements Runnable {
    public final Context context;
    public final Location location;

    public LocationEventTask(Context context, Location location) {
        this.context = context;
        this.location = location;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LocationEvent locationEvent = new LocationEvent(System.currentTimeMillis());
        if (locationEvent.collect(this.context, this.location)) {
            ClientController.INSTANCE.submit(locationEvent);
        }
    }
}
