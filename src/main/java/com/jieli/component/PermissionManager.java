/*
 * Runs a runtime-permission check across two activity callbacks. onResume checks each permission,
 * then either reports success or requests the missing ones. onRequestResult, fed from the
 * activity's result callback, reports the first denial. Because onResume runs again after the
 * system dialog closes, a full grant is reported from there, so the host must call onResume from
 * its own onResume.
 */
package com.jieli.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the given permissions and reports either that all are granted or the first refused one,
 * with the intent of the app's settings page.
 */
public class PermissionManager {
    /**
     * Identifies this helper's request; onRequestResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x1001;
    private final String[] permissions;
    private final Activity activity;
    private OnPermissionStateCallback callback;

    public PermissionManager(String[] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    public void setOnPermissionStateCallback(OnPermissionStateCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.onSuccess();
        } else {
            // Asks only for the missing permissions; each onResume that still finds some missing
            // asks again.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no callback there is nothing to report to, so the results are dropped.
        if (requestCode != REQUEST_CODE || callback == null) return;
        // Walks pairs up to the shorter of the two arrays, so an empty result reports nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Reports the first refusal in result order and stops. The intent points to this
                // package through a package: URI.
                callback.onFailed(permissions[i], intent);
                return;
            }
        }
        // All granted: the onResume that follows the system dialog reports the success, once.
    }

    public interface OnPermissionStateCallback {
        void onFailed(String permission, Intent intent);

        void onSuccess();
    }
}
