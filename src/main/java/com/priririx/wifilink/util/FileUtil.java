package com.priririx.wifilink.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import java.io.File;

public class FileUtil {

    // Storage Permissions
    public final static int REQUEST_EXTERNAL_STORAGE = 1;
    public static final String LOG_FILE_NAME = "PririRix_ble_log";
    /**
     * Evaluated once at class load, so the storage path stays fixed for the process.
     */
    public static final String EXTERNAL_PATH=Environment.getExternalStorageDirectory().getPath();
    public static final String LOG_DIR ="BLE_Data_log";
    public static final String APP_LOG_PATH=EXTERNAL_PATH+File.separator+LOG_DIR;


    // Storage Permissions variables
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @return true if the permission is already granted
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        boolean permitted = false;
        // Requesting is asynchronous. The answer arrives in onRequestPermissionsResult with
        // REQUEST_EXTERNAL_STORAGE, so false here means not yet granted, not denied.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        else{
            permitted = true;
        }

        return permitted;
    }

    /**
     * Uses the user-chosen folder from preferences. Falls back to APP_LOG_PATH when that is unset
     * or empty. The result always ends with a separator, so callers can append a file name
     * directly.
     */
    public static String getAppLogPath(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userLoggingPath = prefs.getString(ApplicationConstants.USERLOGPATH, APP_LOG_PATH);
        if (userLoggingPath != null && userLoggingPath.length() > 0) {
            return userLoggingPath +File.separator;
        }
        return APP_LOG_PATH+File.separator;
    }
}
