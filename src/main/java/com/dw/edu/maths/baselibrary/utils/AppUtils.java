/*
 * Two stand-alone helpers: isAppResume tells whether this package is in the foreground or visible,
 * and installApk hands an APK file to the system installer. Each catches its own exceptions, so a
 * failure shows up as false or as no installer opening.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * 检测应用是否在当前运行Activity中
     */
    public static boolean isAppResume(Context context) {
        // On API 14 and above, it scans running processes for this package name and returns true
        // only if the last matching entry is foreground or visible; a null list or any exception
        // gives false. Older versions check whether the top activity of the most recent task
        // belongs to this package.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 14
            try {
                List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
                boolean isAppRunning = false;
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                    if (appProcess == null) continue;
                    // A later entry with the same name overwrites an earlier result instead of
                    // being combined with it.
                    if (appProcess.processName.equals(context.getPackageName())) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            isAppRunning = true;
                        } else {
                            isAppRunning = false;
                        }
                    }
                }
                return isAppRunning;
            } catch (Exception e) {
                return false;
            }
        }

        try {
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
            ComponentName componentName;
            if (taskInfos != null && taskInfos.size() > 0) {
                componentName = taskInfos.get(0).topActivity;
                if (componentName != null && componentName.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From Android N on, a content URI from the FileProvider authority is used and read permission
     * is granted, because passing a file URI to another app there throws FileUriExposedException.
     * Older versions use the plain file URI. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start the installer.
     */
    public static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.dw.edu.maths.dto.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);

        } catch (Exception e) {
            // Failures, such as no activity being able to handle the intent, are printed and
            // otherwise ignored.
            e.printStackTrace();
        }

    }

}
