package com.dw.edu.maths.baselibrary.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Sends the user to the system settings page of this app, where permissions are switched on. The
 * page's result returns to the activity under requestPermissionId.
 */
public class SystemPermissionSettingMgr {

    public static void requestPermission(Activity activity, int requestPermissionId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestPermissionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
