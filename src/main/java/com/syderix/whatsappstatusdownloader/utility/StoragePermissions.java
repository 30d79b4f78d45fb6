/*
 * Checks WRITE_EXTERNAL_STORAGE through the support library and, when it is missing, starts the
 * system request at once, so a false result means the answer is still pending.
 */
package com.syderix.whatsappstatusdownloader.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * True when storage may be written; otherwise asks for it, and the activity's
 * onRequestPermissionsResult hears the answer.
 */
public final class StoragePermissions {

    /**
     * Request code passed to requestPermissions; MainActivityTest answers with 1 in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    private static final int REQUEST_STORAGE = 1;

    public static boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        // The dialog is asynchronous, so callers must not touch storage until the callback reports
        // a grant.
        return false;
    }
}
