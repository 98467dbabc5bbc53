/*
 * Splits a feature config's key overrides into tracked and untracked names, and lets an event name
 * through unless it is listed as untracked.
 */
package app.telemetry;

import java.util.ArrayList;

public final class EventFilter
{
	public final ArrayList<String> untrackedNames = new ArrayList<>();
	public final ArrayList<String> trackedNames = new ArrayList<>();

	public EventFilter(FeatureConfig featureConfig) {

		// Only configs whose feature type is "event", in any case, fill the lists. Otherwise both
		// stay empty and isAllowed accepts every name.
		if (featureConfig != null && featureConfig.getFeatureType().equalsIgnoreCase("event")) {

			NamedValue[] keysOverrides = featureConfig.getKeysOverride();
			for (NamedValue nvItem : keysOverrides) {
				if (ConfigUtils.isServerError(nvItem.getValue())) {
					trackedNames.add(nvItem.getName());
				} else {
					untrackedNames.add(nvItem.getName());
				}
			}
		}
	}

	public final boolean isAllowed(String eventName) {
		return !untrackedNames.contains( eventName );
	}

}
