package com.selvilio.racingyearbook2013.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks for the two request codes below, which are also passed back as request
 * codes.
 */
public class PermissionUtils {

    public static final int PERMISSION_READ_PHONE_STATE = 123;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 124;

    /**
     * Checks for permissions and request for that permission if not granted. Supports only two permissions.In future when other permissions also need to be added this needs to be modified.
     *
     * @param context
     * @param permmissionMode PERMISSION_WRITE_EXTERNAL_STORAGE or PERMISSION_READ_PHONE_STATE
     * @return true if the permission is already granted
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context context, int permmissionMode) {
        String type = getPermissionType(permmissionMode);

        // Below Marshmallow, permissions are granted at install, so this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    type) != PackageManager.PERMISSION_GRANTED) {
                if (permmissionMode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
                    // The context must be an Activity. The result arrives asynchronously with
                    // permmissionMode as the request code.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{type}, permmissionMode);
                } else if (permmissionMode == PERMISSION_READ_PHONE_STATE) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{type}, permmissionMode);
                }
                // False means a request may have just been issued. The caller has to wait for the
                // permission callback.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * returns permission type string based on permissionMode passed
     *
     * @param permmissionMode
     * @return
     */
    public static String getPermissionType(int permmissionMode) {
        if (permmissionMode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permmissionMode == PERMISSION_READ_PHONE_STATE) {
            return Manifest.permission.READ_PHONE_STATE;
        }
        // Any other mode yields an empty string.
        return "";
    }

}
