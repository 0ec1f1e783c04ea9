/*
 * Checks runtime permissions together with their app-ops, requests the missing ones, and turns the
 * system's answer into callbacks. In requestPermissions, checkPermissions classifies each
 * PermissionObj and stores its refusal type. Then one of three things happens: the activity is
 * notified at once, a PermissionRationaleDialog leading to settings is shown, or the names go to
 * ActivityCompat.requestPermissions. Results reach a PermissionCallbacks receiver only if the
 * activity passes its onRequestPermissionsResult arguments to the static method of that name.
 * Below Android M the checks report everything as granted, so requestPermissions only notifies,
 * and the direct-request and dialog methods return at once.
 */
package com.dw.edu.maths.baselibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.dw.edu.maths.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p/>
 * 动态权限检查工具
 */

public class PermissionTool {

    /**
     * 检查给定权限是否全被允许
     *
     * @param context     context
     * @param permissions 权限
     * @return 给定权限有被拒绝的，则返回被拒绝的权限列表，否则返回null
     */
    @Nullable
    public static List<PermissionObj> checkPermissions(@NonNull Context context,
                                                       @NonNull List<PermissionObj> permissions) {
        // Null here means nothing was refused, so older devices go straight to the all-granted
        // path.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            Log.i("PermissionTool", "hasPermissions: API version < M, returning true by default");
            return null;
        }

        List<PermissionObj> refusedPermissions = new ArrayList<>();
        // Each object's refuseType is overwritten as a side effect, so callers can read it from
        // the returned list.
        for (PermissionObj obj : permissions) {
            boolean isDeniedNewPermission = ContextCompat.checkSelfPermission(context, obj.getPermission()) != PackageManager.PERMISSION_GRANTED;
            boolean isDeniedAppOpsPermission = !AppOpsTool.checkAppOpsPermission(context, obj.getPermission());

            // The two checks give four cases. Both pass gives REFUSE_DEFAULT, and the object is
            // not added. Both fail gives BOTH, only the runtime check failing gives
            // NEW_PERMISSION, and only the app-op failing gives APPOPS.
            if (!isDeniedNewPermission && !isDeniedAppOpsPermission) {
                //允许
                obj.setRefuseType(PermissionObj.REFUSE_DEFAULT);
            } else if (isDeniedNewPermission && isDeniedAppOpsPermission) {
                //饼干新旧版本都被拒绝
                obj.setRefuseType(PermissionObj.REFUSE_TYPE_BOTH);
                refusedPermissions.add(obj);
            } else if (isDeniedNewPermission) {
                //仅饼干低版本模式被拒绝
                obj.setRefuseType(PermissionObj.REFUSE_TYPE_NEW_PERMISSION);
                refusedPermissions.add(obj);
            } else {
                //仅饼干高版本模式被拒绝
                obj.setRefuseType(PermissionObj.REFUSE_TYPE_APPOPS);
                refusedPermissions.add(obj);
            }
        }
        // Returns null rather than an empty list, so callers only need to test for null.
        if (refusedPermissions.size() == 0) {
            return null;
        }
        return refusedPermissions;
    }

    /**
     * 检查给定权限是否被允许
     *
     * @param context    context
     * @param permission 权限 only one permission
     * @return true if given permission is granted, false otherwise
     */
    public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // A null permission counts as granted.
        if (permission == null) {
            return true;
        }
        // Both the runtime grant and the app-op must pass.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                && AppOpsTool.checkAppOpsPermission(context, permission);
    }

    /**
     * 检查给定权限是否全被允许
     *
     * @param context     context
     * @param permissions 权限
     * @return True if all permissions are granted, false otherwise.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // A null or empty array counts as all granted.
        if (permissions == null) {
            return true;
        }

        for (String perm : permissions) {
            // Fails on the first permission that is not granted.
            if (!checkPermission(context, perm) || !AppOpsTool.checkAppOpsPermission(context, perm)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param activity   activity
     * @param permission 权限 only one permission
     * @return True if given permission 是否请求过权限
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String permission) {
        // Below M, or for a null permission, this returns false, the same as the no-rationale
        // case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permission != null) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    /**
     * @param activity    activity
     * @param permissions 权限
     * @return True if any 是否请求过权限
     */
    public static boolean shouldShowRequestPermissionRationales(@NonNull Activity activity, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            // True as soon as any one permission needs a rationale; false for null or empty input.
            for (String perm : permissions) {
                if (shouldShowRequestPermissionRationale(activity, perm)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 请求权限，会自动检查权限，并引导用户开启权限
     *
     * @param activity    activity
     * @param requestCode 请求码
     * @param permissions 权限
     * @return 0, 1, -1
     */
    public static int requestPermissions(@NonNull Activity activity, int requestCode,
                                         @NonNull List<PermissionObj> permissions) {
        // Returns 0 when nothing is refused, after notifying the activity. Returns -1 when a
        // settings dialog was shown, and 1 when the system request was made.
        List<PermissionObj> refusePermissions = checkPermissions(activity, permissions);
        if (refusePermissions == null) {
            notifyPermissionAllGranted(activity, requestCode, permissions);
            return 0;
        }
        boolean isAppOpsRefused = false;
        // Only objects refused solely by the app-op count here, so a BOTH refusal still goes to
        // the system request. Example: CAMERA with the runtime grant held but its op denied gets
        // APPOPS, so the dialog sends the user to settings instead.
        for (PermissionObj obj : refusePermissions) {
            if (obj.getRefuseType() == PermissionObj.REFUSE_TYPE_APPOPS) {
                isAppOpsRefused = true;
                break;
            }
        }
        if (isAppOpsRefused) {
            showRationalesDialog(activity, requestCode, refusePermissions, true);
            return -1;
        }
        // Requests every permission passed in, not only the refused ones; the answer arrives in
        // the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions),
                requestCode);
        return 1;
    }

    /**
     * 直接请求权限
     *
     * @param activity    activity
     * @param requestCode 请求码
     * @param permissions 权限
     */
    public static void directRequestPermissions(@NonNull Activity activity, int requestCode,
                                                @NonNull List<PermissionObj> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Requests the whole list with no check first.
        ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions),
                requestCode);
    }

    /**
     * 弹出授权弹出框，提供去授权按钮
     *
     * @param activity    activity
     * @param requestCode 请求码
     * @param permissions 权限
     * @param isNoMore    是否从系统打开应用详情
     */
    public static void showRationalesDialog(@NonNull Activity activity, int requestCode,
                                            @NonNull List<PermissionObj> permissions, boolean isNoMore) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Uses fixed title and button strings; the overload below takes them as arguments.
        new PermissionRationaleDialog(activity, requestCode, permissions, R.string.please_allow_permission, R.string.str_to_set, R.string.str_cancel, isNoMore).show();
    }

    /**
     * 弹出授权弹出框，提供去授权按钮
     *
     * @param activity      activity
     * @param requestCode   请求码
     * @param permissions   权限
     * @param title         标题
     * @param certainTxt    同意按钮文字
     * @param canceledTxt   取消按钮文字
     * @param openSystemSet 是否从系统打开应用详情
     */
    public static void showRationalesDialog(@NonNull Activity activity, int requestCode,
                                            @NonNull List<PermissionObj> permissions, @StringRes int title,
                                            @StringRes int certainTxt, @StringRes int canceledTxt,
                                            boolean openSystemSet) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        new PermissionRationaleDialog(activity, requestCode, permissions, title, certainTxt, canceledTxt, openSystemSet).show();
    }

    /**
     * Handle the result of a call to {@link ActivityCompat#requestPermissions(Activity,
     * String[], int)}.
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     * @param receiver     the object requesting the permissions
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, PermissionCallbacks receiver) {
        // permissions and grantResults are read in parallel by index, so grantResults must be at
        // least as long as permissions.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // With a null receiver the sorted lists are dropped.
        if (receiver != null) {
            // onPermissionsAllGranted is called only when nothing was denied, then
            // onPermissionsGranted with the same list, then onPermissionsDenied with isNoLonger
            // false. Example: CAMERA granted and RECORD_AUDIO denied gives onPermissionsGranted
            // with CAMERA and onPermissionsDenied with RECORD_AUDIO. Empty arrays give no
            // callback.
            if (!granted.isEmpty() && denied.isEmpty()) {
                receiver.onPermissionsAllGranted(requestCode, granted);
            }
            if (!granted.isEmpty()) {
                receiver.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                receiver.onPermissionsDenied(requestCode, denied, false);
            }
        }
    }

    /**
     * 通知用户允许所有权限
     *
     * @param target       object
     * @param requestCode  请求码
     * @param refusedPerms 权限
     */
    public static void notifyPermissionAllGranted(Object target, int requestCode, List<PermissionObj> refusedPerms) {
        // A target that does not implement PermissionCallbacks gets nothing, and an empty or null
        // list arrives as null.
        if (target instanceof PermissionTool.PermissionCallbacks) { // Callback via PermissionCallbacks interface
            String[] permissions = PermissionObj.getPermissions(refusedPerms);
            if (permissions == null) {
                ((PermissionTool.PermissionCallbacks) target).onPermissionsAllGranted(requestCode, null);
            } else {
                ((PermissionTool.PermissionCallbacks) target).onPermissionsAllGranted(requestCode, Arrays.asList(permissions));
            }
        }
    }

    /**
     * {@link PermissionTool} result callbacks.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        /**
         * Called when every permission is granted, either from requestPermissions through
         * notifyPermissionAllGranted or from onRequestPermissionsResult.
         */
        void onPermissionsAllGranted(int requestCode, List<String> perms);

        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * isNoLonger is true when the rationale dialog is cancelled and false for a denial in the
         * system result.
         */
        void onPermissionsDenied(int requestCode, List<String> perms, boolean isNoLonger);
    }
}
