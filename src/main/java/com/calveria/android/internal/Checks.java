/*
 * Static helpers for argument and manifest checks; the class has no instances.
 */
package com.calveria.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Checks on values and permissions.
 */
public final class Checks {

    private Checks() {
    }

    /** Whether the value is null or empty. */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Whether the permission is granted to the app. */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Asks the package manager about this app's own package, so the result reflects the
        // current grant and not only the manifest.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the permission is declared in the app's manifest. */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none, and that gives false.
            // An empty array also gives false, and a missing package returns false rather than
            // throwing.
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
