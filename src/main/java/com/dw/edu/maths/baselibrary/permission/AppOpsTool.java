/*
 * Checks whether the app-op linked to a runtime permission is allowed for this app's own uid and
 * package. It checks one permission at a time, or a list that must all pass. The single check maps
 * the permission to its op through AppOpsManagerCompat, then compares the mode from checkOpNoThrow
 * with MODE_ALLOWED.
 */
package com.dw.edu.maths.baselibrary.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;
import android.text.TextUtils;

/**
 * <p>
 * AppOps工具
 */

public class AppOpsTool {

    /**
     * 检查APP_OPS权限
     *
     * @param context
     * @param permission
     * @return True if has the op.
     */
    public static boolean checkAppOpsPermission(@NonNull Context context, String permission) {
        // Before KitKat every permission counts as allowed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching op has nothing to check, so it counts as allowed.
        if (op == null) {
            return true;
        }
        int mode = appOpsManager.checkOpNoThrow(op,
                android.os.Process.myUid(), context.getPackageName());

        // Any other mode, such as ignored or errored, counts as denied.
        return mode == AppOpsManagerCompat.MODE_ALLOWED;
    }

    /**
     * 检查APP_OPS权限
     *
     * @param context
     * @param permissions
     * @return True if all permissions are granted, false otherwise.
     */
    public static boolean checkAppOpsPermissions(@NonNull Context context, @NonNull String... permissions) {
        if (permissions == null) {
            return false;
        }

        // Stops at the first denied permission; an empty array returns true.
        for (String perm : permissions) {
            if (!checkAppOpsPermission(context, perm)) {
                return false;
            }
        }

        return true;
    }
}
