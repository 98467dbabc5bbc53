/*
 * ResponseCallback that forwards each response to every callback in the tracker's filters list, in
 * list order.
 */
package app.telemetry;

import java.util.ArrayList;

public final class ListenerFanout implements ResponseCallback {

    public final EventTracker listeners;

    public ListenerFanout(EventTracker listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onResponse(BaseEvent event, RejectedResponse response) {
        // Callbacks run synchronously on the caller's thread; an exception from one stops the
        // rest.
        for (ResponseCallback filter : (ArrayList<ResponseCallback>) listeners.filters) {
            filter.onResponse(event, response);
        }
    }
}
