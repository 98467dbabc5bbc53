/*
 * A native event that carries a React Native ReadableMap. It is built through the static factory
 * and read back with getMap.
 */
package react.bridge.events;

import com.facebook.react.bridge.ReadableMap;

import react.event.EventContext;
import react.event.NativeEvent;

/**
 * An event used to pass a misc. map
 */
public class MapEvent extends NativeEvent {

	private final ReadableMap map;

	protected MapEvent(EventContext context, ReadableMap map) {
		super(context);
		this.map = map;
	}

	public static MapEvent create(EventContext context, ReadableMap map) {
		return new MapEvent(context, map);
	}

	public ReadableMap getMap() {
		return map;
	}

}
