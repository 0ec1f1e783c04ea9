/*
 * Wraps PackageManager and ActivityManager calls for other apps and for this one: checking that a
 * package is installed, reading its label, launching it, telling whether this app's process is in
 * the foreground, and installing an APK file. installApk decides whether install permission is
 * needed on Android O and later. It then either sends the user to the settings screen or hands the
 * file to autoInstall, which builds the install intent.
 */
package com.dw.edu.maths.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {

    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        // Any failure, not only an unknown package, is swallowed here and reported as false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    //根据包名获取app名字
    public static String getAppName(Context context,String packageName){
        PackageManager pkManager = null;
        ApplicationInfo appInfo = null;
        try{
            pkManager = context.getPackageManager();
            appInfo =  pkManager.getApplicationInfo(packageName, 0);
        }catch (PackageManager.NameNotFoundException e ){
            return null;
        }
        return (String)pkManager.getApplicationLabel(appInfo);
    }

    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            // Any exception thrown while getting or starting the launch intent is reported as
            // false.
            context.startActivity(launchIntent);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static boolean isAppResume(Context context) {
        boolean bRet = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
                // When several entries match this package name, the last one decides the result; a
                // null process list throws inside the try and yields false.
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info != null && info.processName.equals(context.getPackageName())) {
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            bRet = true;
                        } else {
                            bRet = false;
                        }
                    }
                }
            } catch (Exception e) {
                bRet = false;
            }
        } else {
            try {
                // Before API 14 only the first returned task is checked: the result is true when
                // its top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
                    if (info != null && info.topActivity.getPackageName().equals(context.getPackageName())) {
                        bRet = true;
                    }
                }
            } catch (Exception e) {
                bRet = false;
            }
        }
        return bRet;
    }

    public static void installApk(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            // Without the unknown-sources permission, the user is sent to that settings screen for
            // this package through startActivityForResult with request code 65501, which requires
            // context to be an Activity. The file is not installed on this path.
            if (!haveInstallPermission) {//没有权限
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                ((Activity)context).startActivityForResult(intent, 65501);
            }
            else{
                autoInstall(context,file);
            }
        }else{
            autoInstall(context,file);
        }
    }

    public static void autoInstall(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // From API 24 the file is shared as a FileProvider content URI with a read grant;
            // earlier versions pass a plain file URI. NEW_TASK lets a non-Activity context start
            // the installer, and any exception is only printed.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, "com.dw.edu.maths.dto.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
