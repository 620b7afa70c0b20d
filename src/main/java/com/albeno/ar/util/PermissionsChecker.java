package com.albeno.ar.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells which runtime permissions are missing.
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // It holds the application context, so the checker can outlive an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * True if any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // No permissions gives false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the permission is not granted.
     */
    public boolean lacksPermission(String permission) {
        // checkSelfPermission returns only GRANTED or DENIED, so this means not granted.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
