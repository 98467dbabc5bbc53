/*
 * Decides whether the device looks like an emulator and reports the verdict as the string "true",
 * "false" or "unknown". A Nox check runs first and wins outright. Otherwise seven groups of Build
 * fields are each compared with known emulator values, one point per matching group. The score is
 * cached in a static field, so the Build comparisons run once per process. Any exception while
 * scoring yields "unknown".
 */
package app.telemetry;

import android.os.Build;

/**
 * This processor is used to examine if the SDK is being used on an emulator.
 * In case the result could not be determined due to an error, the caller
 * receives the "unknown" string.
 */
public abstract class DeviceEmulatorDetector {
	/**
	 * Cached score from zero to seven; -1 means it has not been computed yet.
	 */
	public static int emulatorScore = -1;

	public static String isEmulator() {

		try {

			boolean noxEmulator = isNoxEmulator();
			if (noxEmulator) {
				return "true";
			} else {
				if (emulatorScore < 0) {
					int score = 0;
					if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") ||
							Build.PRODUCT.equals("sdk_google_phone_x86") || Build.PRODUCT.equals("sdk_x86") ||
							Build.PRODUCT.equals("vbox86p") || Build.PRODUCT.equals("remix_x86_64") ||
							Build.PRODUCT.equals("gce_x86_phone")) {
						score++;
					}
					if (Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion")) {
						score++;
					}
					if (Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86") || Build.BRAND.equals("Jide")) {
						score++;
					}
					if (Build.DEVICE.equals("generic") || Build.DEVICE.equals("generic_x86") ||
							Build.DEVICE.equals("vbox86p") || Build.DEVICE.equals("gce_x86") || Build.DEVICE.equals("remix_x86_64")) {
						score++;
					}
					if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") ||
							Build.MODEL.equals("Android SDK built for x86") || Build.MODEL.equals("GCE x86 phone")) {
						score++;
					}
					if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") ||
							Build.HARDWARE.equals("gce_x86") || Build.HARDWARE.equals("remix_x86_64")) {
						score++;
					}
					if (Build.FINGERPRINT.contains("generic/sdk/generic")
							|| Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
							|| Build.FINGERPRINT.contains("generic/google_sdk/generic")
							|| Build.FINGERPRINT.contains("Android/sdk_google_phone_x86/generic_x86")
							|| Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")
							|| Build.FINGERPRINT.contains("generic/gce_x86_phone/gce_x86")
							|| Build.FINGERPRINT.contains("Jide/remix_x86_64/remix_x86_64:6.0.1")) {
						score++;
					}

					emulatorScore = score;
				}

				// At least five of the seven groups must match, so a score of 4 still returns
				// "false".
				boolean result = (emulatorScore > 4);

				return result ? "true" : "false";
			}

		} catch (Exception ex) {
			// An exception thrown during scoring happens before emulatorScore is assigned, so the
			// cache stays at -1 and the next call tries again.
			return "unknown";
		}

	}

	public static boolean isNoxEmulator() {

		try {

			// Only Android release 4.4.2 is examined. Brand, manufacturer, bootloader and serial
			// must all match, ignoring case. Any other release, or any exception, returns false.
			if (Build.VERSION.RELEASE.equals("4.4.2")) {
				// XiaoMi-Lenovo Nox Parameters
				return Build.BRAND.equalsIgnoreCase("xiaomi") &&
						Build.MANUFACTURER.equalsIgnoreCase("Lenovo") &&
						Build.BOOTLOADER.equalsIgnoreCase("Nox") &&
						Build.SERIAL.equalsIgnoreCase("Nox");
			}
		} catch (Exception ignored) {
		}
		return false;
	}

}
