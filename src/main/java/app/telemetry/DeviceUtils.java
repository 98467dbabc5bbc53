/*
 * Static helpers that read device and app facts for telemetry payloads and turn them into strings
 * or JSON. Most readers catch every error and fall back to a sentinel such as "FAILURE", -1, null
 * or an empty container, so callers get a value instead of an exception. getPackageInfoJson is the
 * largest path: it reads the app's own package record with flags chosen from configuration, then
 * fills a JSONObject through getSignatureHashes, toHex and putInstallerPackage. The installation
 * GUID is kept in app-private shared preferences, created on first read and reused afterwards.
 */
package app.telemetry;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only so it is never instantiated; every member is static.
 */
public abstract class DeviceUtils {

    /**
     * Lowercase hex alphabet indexed by a nibble value from 0 to 15; toHex reads it.
     */
    public static final byte[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String SHARED_PREFS_NAME = "forter_sdk_prefs";

    private static final String INSTALLATION_GUID_KEY = "installation_guid";

    /**
     * Reads the first-boot system property only below API 26; on 26 and above it returns "FAILURE"
     * without reading it.
     */
    public static String getFirstBootProp() {
        if (Build.VERSION.SDK_INT < 26) {
            return SystemProperties.getStringProperty("ro.runtime.firstboot", "FAILURE");
        }
        return "FAILURE";
    }

    @Nullable
    public static String intToIp(int ipInt) {
        try {
            return InetAddress.getByAddress(new byte[]{
                    (byte) (ipInt & 0xFF),
                    (byte) ((ipInt >> 8) & 0xFF),
                    (byte) ((ipInt >> 16) & 0xFF),
                    (byte) ((ipInt >> 24) & 0xFF)
            }).getHostAddress();
        } catch (Exception e) {
            // Any failure yields null rather than an exception.
            return null;
        }
    }

    @Nullable
    public static String hashString(@NonNull String str, @NonNull String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] data = str.getBytes("UTF-8");
            digest.update(data, 0, data.length);
            return toHex(digest.digest());
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static String toHex(@Nullable byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bArray.length * 2);
        for (byte b : bArray) {
            // Masking with 0xFF first stops negative bytes from sign-extending: byte 0xAF is -81
            // and masks to 175, so 175 >>> 4 = 10 gives 'a', while 0xAF & 0xF = 15 gives 'f'.
            sb.append((char) HEX_DIGITS[(b & 0xFF) >>> 4]);
            sb.append((char) HEX_DIGITS[b & 0xF]);
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public static void putInstallerPackage(@Nullable String installerPkgName, @NonNull JSONObject pkgData) throws JSONException {
        // discard Google Play installers
        if (!"com.android.vending".equals(installerPkgName)) {
            pkgData.put("installerPkgName", String.valueOf(installerPkgName));
        }
    }

    /**
     * These four emptiness checks treat null the same as empty.
     */
    public static boolean isNullOrEmptyString(@Nullable String obj) {
        return obj == null || obj.length() == 0;
    }

    public static boolean isEmptyCollection(@Nullable Collection obj) {
        return obj == null || obj.isEmpty();
    }

    public static boolean isEmptyJsonArray(@Nullable JSONArray obj) {
        return obj == null || obj.length() == 0;
    }

    public static boolean isNullOrEmptyArray(@Nullable Object[] obj) {
        return obj == null || obj.length == 0;
    }

    public static String getCurrentDateTime() {
        final Date date = Calendar.getInstance().getTime();
        try {
            // Style 0 is DateFormat.FULL for both date and time, in the default locale and time
            // zone; if formatting throws, the Date's own toString is returned with "(FAILURE)"
            // appended.
            return DateFormat.getDateTimeInstance(0, 0).format(date);
        } catch (final Exception | AssertionError thr) {
            return date.toString() + "(FAILURE)";
        }
    }

    /**
     * Returns "FAILURE" when the package lookup throws; if the lookup works but the manifest has
     * no versionName, the result is null.
     */
    public static String getAppVersionName(final Context context) {
        String result = "FAILURE";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final Exception ignored) {
        }
        return result;
    }

    /**
     * Locale.ROOT keeps the case mapping the same whatever the device locale; a null string
     * throws.
     */
    public static String toLowerCase(String string) {
        return string.toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the global boot count on API 24 (N) and above; returns -1 on older releases, when the
     * resolver is null, when the setting is absent, or on any throwable.
     */
    public static int getBootCount(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    return Settings.Global.getInt(contentResolver, Settings.Global.BOOT_COUNT, -1);
                }
            }
        } catch (final Throwable e) {
            return -1;
        }
        return -1;
    }

    /**
     * Each call makes a new single-thread executor whose threads come from NamedThreadFactory; the
     * caller owns shutting it down.
     */
    public static ExecutorService createSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory());
    }

    /**
     * Long display name of the default time zone in the default locale, or "FAILURE" if that
     * throws.
     */
    public static String getTimeZoneName() {
        try {
            return TimeZone.getDefault().getDisplayName();
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /**
     * Builds a JSON summary of this app's own package. The flags passed to getPackageInfo come
     * from the config keys permissions, signatures and sourceDir, so unrequested data is neither
     * fetched nor written. The outer catch swallows every failure, so the returned object holds
     * whatever keys were written before the error.
     */
    public static JSONObject getPackageInfoJson(Context context, ConfigSwitches permissionConfigs) {

        JSONObject jSONObject = new JSONObject();

        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            jSONObject.put("pkgName", packageName);

            boolean scanPermissions = permissionConfigs.keys.contains("permissions");
            boolean scanSignatures = permissionConfigs.keys.contains("signatures");
            boolean scanSourceDir = permissionConfigs.keys.contains("sourceDir");

            int packageFlags = 0;
            if (scanPermissions) {
                packageFlags |= PackageManager.GET_PERMISSIONS;
            }
            if (scanSignatures) {
                // API 28 (P) uses GET_SIGNING_CERTIFICATES instead of GET_SIGNATURES; the reading
                // code below branches on the same version so it reads the field this flag fills.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageFlags |= PackageManager.GET_SIGNING_CERTIFICATES;
                } else {
                    packageFlags |= PackageManager.GET_SIGNATURES;
                }
            }

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, packageFlags);

            if (packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    jSONObject.put("appName", packageManager.getApplicationLabel(applicationInfo));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jSONObject.put("minSdkVersion", applicationInfo.minSdkVersion);
                    }
                    jSONObject.put("targetSdkVersion", applicationInfo.targetSdkVersion);

                    if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        jSONObject.put("debuggable", true);
                    }
                    // Either system flag marks the app as system, so a preinstalled app that was
                    // later updated still counts.
                    if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                        jSONObject.put("system", true);
                    }
                    if (scanSourceDir) {
                        jSONObject.put("sourceDir", applicationInfo.sourceDir);
                    }
                }

                jSONObject.put("verCode", packageInfo.versionCode);
                jSONObject.put("verName", packageInfo.versionName);

                jSONObject.put("installTime", packageInfo.firstInstallTime);
                jSONObject.put("updateTime", packageInfo.lastUpdateTime);

                // Maps each requested permission to whether DeviceProbes.checkPermission reports
                // it granted; the key is left out when the manifest requests none.
                if (scanPermissions && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                    JSONObject jsonPermissions = new JSONObject();
                    for (String permission : packageInfo.requestedPermissions) {
                        boolean isGranted = DeviceProbes.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                        jsonPermissions.put(permission, isGranted);
                    }
                    jSONObject.put("permissions", jsonPermissions);
                }

                if (scanSignatures) {
                    JSONArray signatureHashes;
                    // With several signers the current signers are hashed; with a single signer
                    // its certificate history is hashed, which covers rotated keys. A null
                    // signingInfo still writes an empty array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        SigningInfo signingInfo = packageInfo.signingInfo;
                        if (signingInfo == null) {
                            signatureHashes = new JSONArray();
                        } else if (signingInfo.hasMultipleSigners()) {
                            signatureHashes = getSignatureHashes(signingInfo.getApkContentsSigners());
                        } else {
                            signatureHashes = getSignatureHashes(signingInfo.getSigningCertificateHistory());
                        }
                    } else {
                        signatureHashes = getSignatureHashes(packageInfo.signatures);
                    }
                    jSONObject.put("signatures", signatureHashes);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.isInstantApp()) {
                    jSONObject.put("instantApp", true);
                }
            }

            // The installer lookup has its own catch so its failure leaves the keys already
            // written intact. API 30 and above report the package that initiated the install;
            // older releases use getInstallerPackageName.
            try {
                String installerPkgName;

                if (Build.VERSION.SDK_INT >= 30) {

                    InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                    installerPkgName = installSourceInfo.getInitiatingPackageName();

                } else {
                    installerPkgName = packageManager.getInstallerPackageName(packageName);
                }

                putInstallerPackage(installerPkgName, jSONObject);

            } catch (Exception e) {
            }
        } catch (Throwable th) {
        }
        return jSONObject;
    }

    /**
     * Returns SHA-256 hex of each non-null signature's encoded bytes, in input order; null entries
     * and failed digests are skipped, duplicates are kept, and null or empty input gives an empty
     * array.
     */
    public static JSONArray getSignatureHashes(Signature[] signatures) {

        JSONArray signatureHashes = new JSONArray();

        if (!isNullOrEmptyArray(signatures)) {
            for (Signature signature : signatures) {
                if (signature != null) {
                    byte[] byteArray = signature.toByteArray();
                    String sha256String = null;
                    try {
                        sha256String = toHex(MessageDigest.getInstance("SHA-256").digest(byteArray));
                    } catch (Throwable ignored) {
                    }
                    if (!TextUtils.isEmpty(sha256String)) {
                        signatureHashes.put(sha256String);
                    }
                }
            }
        }
        return signatureHashes;
    }

    /**
     * Synchronized so two concurrent first calls cannot each create and store a different UUID.
     * apply() persists in the background, but later reads in this process already see the value.
     * Any error returns "FAILURE", which IdentifierCollector turns into null.
     */
    public static synchronized String getInstallationGuid(Context context) {
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            String result = sharedPrefs.getString(INSTALLATION_GUID_KEY, null);
            if (result == null) {
                result = UUID.randomUUID().toString();
                sharedPrefs.edit().putString(INSTALLATION_GUID_KEY, result).apply();
            }
            return result;
        } catch (Throwable e) {
            return "FAILURE";
        }
    }

    /**
     * Unlike getInstallationGuid, this neither creates a value nor catches errors.
     */
    public static boolean isInstallationGuidMissing(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        String installationGuid = sharedPrefs.getString(INSTALLATION_GUID_KEY, null);
        return installationGuid == null;
    }

    /**
     * Collects the package names of enabled accessibility services of every feedback type; the set
     * merges packages that run several services, and on any error the names gathered so far are
     * returned.
     */
    public static HashSet getEnabledAccessibilityServices(Context context) {
        HashSet enabledServices = new HashSet();

        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) SystemServices.getSystemService(context, Context.ACCESSIBILITY_SERVICE, AccessibilityManager.class);
            if (accessibilityManager != null) {
                List enabledServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                if (!isEmptyCollection(enabledServiceList)) {
                    Iterator iterator = enabledServiceList.iterator();

                    while (iterator.hasNext()) {
                        AccessibilityServiceInfo serviceInfo = (AccessibilityServiceInfo) iterator.next();
                        ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
                        if (resolveInfo != null) {
                            ServiceInfo resServiceInfo = resolveInfo.serviceInfo;
                            if (resServiceInfo != null) {
                                String enabledServiceName = resServiceInfo.packageName;
                                if (!TextUtils.isEmpty(enabledServiceName)) {
                                    enabledServices.add(enabledServiceName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return enabledServices;
    }

    /**
     * Package names of active device admin components; several admins from one package collapse to
     * one entry, and errors return whatever was collected.
     */
    public static HashSet getDeviceAdminPackages(Context context) {
        HashSet packageNames = new HashSet();

        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) SystemServices.getSystemService(context, Context.DEVICE_POLICY_SERVICE, DevicePolicyManager.class);
            if (devicePolicyManager != null) {
                List activeAdmins = devicePolicyManager.getActiveAdmins();
                if (!isEmptyCollection(activeAdmins)) {
                    Iterator iterator = activeAdmins.iterator();

                    while (iterator.hasNext()) {
                        ComponentName componentName = (ComponentName) iterator.next();
                        String packageName = componentName.getPackageName();
                        if (!TextUtils.isEmpty(packageName)) {
                            packageNames.add(packageName);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return packageNames;
    }
}
