/*
 * Looks up a named feature section in the remote config held by the shared Analytics instance.
 * loadSections returns the section's key override array only when the section exists, its priority
 * passes ConfigFlags.isServerError and the array is non-empty; otherwise it returns null.
 */
package app.telemetry;

public abstract class ConfigLoader {

    public static NamedValue[] loadSections(String sectionName) {
        NamedValue[] result = null;
        FeatureConfig section = loadConfig(sectionName);
        if (section != null && ConfigFlags.isServerError(section.priority)) {
            NamedValue[] array = section.keysOverride;
            if (!DeviceUtils.isNullOrEmptyArray(array)) {
                result = array;
            }
        }
        return result;
    }

    public static FeatureConfig loadConfig(String sectionName) {
        Analytics instance = Analytics.instance;
        RemoteConfig remoteConfig;
        synchronized (instance) {
            remoteConfig = instance.remoteConfig;
        }
        if (remoteConfig != null) {
            return remoteConfig.findFeature(sectionName);
        }
        return null;
    }
}
