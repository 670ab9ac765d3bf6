/*
 * Checks one runtime permission and, when it is not granted, either asks for it or sends the user
 * to the app's system settings page. Both checkPermission variants return true only if the
 * permission is already held. Otherwise they start the request and return false, so the caller
 * learns the outcome later through the permission-result or activity-result callback carrying the
 * same requestCode.
 */
package com.ralrorio.baseproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Permissions {

    public static boolean checkPermission(Fragment fragment, String permissionType, int requestCode) {

        boolean permissionGranted = false;

        switch(ContextCompat.checkSelfPermission( fragment.getContext(), permissionType)) {
            case PackageManager.PERMISSION_GRANTED:
                permissionGranted = true;
                break;
            case PackageManager.PERMISSION_DENIED:
            default:

                // When the platform reports that a rationale should be shown, meaning an earlier
                // request was denied, the settings page opens instead of a new request dialog.
                if (fragment.shouldShowRequestPermissionRationale( permissionType )) {
                    openAppSettings( fragment, requestCode);

                } else {
                    fragment.requestPermissions( new String[]{permissionType}, requestCode);
                }
                break;
        }

        return permissionGranted;
    }

    public static boolean checkPermission(Context context, String permissionType, int requestCode) {

        boolean permissionGranted = false;

        switch(ContextCompat.checkSelfPermission( context, permissionType)) {
            case PackageManager.PERMISSION_GRANTED:
                permissionGranted = true;
                break;
            case PackageManager.PERMISSION_DENIED:
            default:

                // A Context that is not an Activity cannot start a request, so nothing happens and
                // false is returned.
                if (context instanceof Activity) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissionType)) {
                        openAppSettings((Activity) context, requestCode);

                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{permissionType}, requestCode);
                    }
                }

                break;
        }

        return permissionGranted;
    }

    /**
     * Opens the system details page for this package; its result comes back with requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAppSettings(Fragment fragment, int requestCode) {
        Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);

        fragment.startActivityForResult(intent, requestCode);
    }



}
