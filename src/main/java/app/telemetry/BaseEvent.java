/*
 * Base state for an event. The type, name and response listener are fixed, the retry counter
 * starts at zero, and weight and attributes can be changed.
 */
package app.telemetry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseEvent {

    public final int eventType;
    public final String eventName;
    /**
     * This is an AtomicInteger, so increments need no lock.
     */
    public final AtomicInteger attempts;
    public final ResponseCallback listener;
    public float weight;
    public Map attributes;

    /**
     * The ListenerFanout argument is stored as the ResponseCallback listener, since ListenerFanout
     * implements that interface.
     */
    public BaseEvent(int type, String name, ListenerFanout callback) {
        this.attempts = new AtomicInteger(0);
        this.weight = 0.0f;
        this.attributes = null;
        this.eventType = type;
        this.eventName = name;
        this.listener = callback;
    }
}
