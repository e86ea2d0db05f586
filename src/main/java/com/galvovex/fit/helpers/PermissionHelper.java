/*
 * Wraps Android runtime permission checks and requests, pairing each is...Allowed or are...Allowed
 * check with a request method for the same feature. Checks call ContextCompat.checkSelfPermission
 * and compare the result with PERMISSION_GRANTED. Requests pass a permission array and the
 * caller's request code to ActivityCompat.requestPermissions, and the user's answer arrives later
 * in the calling Activity's permission-result callback. No state is kept, and every method is
 * static, so a check may be repeated freely after a request completes.
 */
package com.galvovex.fit.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * Returns true when either fine or coarse location is granted, so coarse alone is enough here.
     */
    public static boolean isLocationAllowed(Context context) {
        int fine_location = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarse_location = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        return  fine_location == PackageManager.PERMISSION_GRANTED
                || coarse_location == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStorageAllowed(Context context) {
        int storage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return storage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once without a result; the grant or denial arrives asynchronously, tagged with
     * requestCode, in the Activity's permission-result callback.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    /**
     * Asks for both fine and coarse location together, although isLocationAllowed accepts either
     * one being granted.
     */
    public static void requestLocationPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * Unlike isLocationAllowed, this requires both fine location and SEND_SMS to be granted;
     * coarse location does not count here.
     */
    public static boolean areSecurityPermissionsAllowed(Context context) {
        int fine_location = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int sms = ContextCompat.checkSelfPermission(context,
                Manifest.permission.SEND_SMS);

        return fine_location == PackageManager.PERMISSION_GRANTED
                && sms == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The parameter is only forwarded as the request code, and the request covers both SEND_SMS
     * and fine location.
     */
    public static void requestSecurityPermissions(Activity activity, int requestLocationPermissions) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION}, requestLocationPermissions);
    }

    /**
     * Checks READ_EXTERNAL_STORAGE, the same single permission that arePlayMusicPermissionsAllowed
     * and areStartAppPermissionsAllowed check, so all three give the same answer.
     */
    public static boolean areFindPhonePermissionsAllowed(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestFindPhonePermissions(Activity activity, int requestPermissions) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestPermissions);
    }

    public static boolean arePlayMusicPermissionsAllowed(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPlayMusicPermissions(Activity activity, int requestPermissionsCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestPermissionsCode);
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; if either is missing, the result is
     * false.
     */
    public static boolean areTakePhotoPermissionsAllowed(Context context) {
        int camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return camera == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestTakePhotoPermissions(Activity activity, int permissionsRequestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionsRequestCode);
    }

    public static boolean areRejectCallPermissionsAllowed(Context context) {
        int phoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return phoneState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The parameter is only forwarded as the request code; the permission requested is
     * READ_PHONE_STATE.
     */
    public static void requestRejectCallPermissions(Activity activity, int externalStorageCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                externalStorageCode);
    }

    public static boolean areStartAppPermissionsAllowed(Context context) {
        int externalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return externalStorage == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStartAppPermissions(Activity activity, int requestExternalStoragePermission) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                requestExternalStoragePermission);
    }
}
