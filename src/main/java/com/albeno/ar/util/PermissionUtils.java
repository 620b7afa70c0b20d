/*
 * Two independent helpers for runtime permissions. One is a dialog that sends the user to the
 * app's system settings page; the other turns the grant array from a permission request result
 * into exactly one PermissionGrant callback carrying the same request code.
 */
package com.albeno.ar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Missing-permission dialog and the permission request result.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    /**
     * Explains the missing permission; OK opens the app's settings page.
     */
    public static void showMissingPermissionDialog(final Activity activity, String title, String message) {
        // The null negative listener only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: scheme with this app's package name selects this app's own
                        // details page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Granted only when every requested permission was granted; an empty result (request
     * cancelled) counts as denied.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        // Starting from whether the array is non-empty makes an empty array count as denied. The
        // loop then clears the flag on any result that is not granted, so {GRANTED, DENIED} gives
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            permissionGrant.onPermissionDenied(requestCode);
        }
    }
}
