/*
 * Small helpers: a short toast, and a write-storage permission check that also starts the system
 * request when the permission is missing.
 */
package com.elmerio.talkenglish.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MUtil {

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the app may write the audio cache. When it may not, the permission is asked for and
     * the answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request code 1 is what the activity's onRequestPermissionsResult receives; a false
        // return means the caller has to wait for that answer rather than write now.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
