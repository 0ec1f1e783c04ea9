package com.dw.edu.maths.baselibrary;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.view.UpgradeHelper;

import java.io.File;

/**
 * App-wide toasts for tips and request errors, the APK download dialog, and the camera's video file
 * name.
 */
public class CommonUI {

    /**
     * Shows the text for a request's result code: the network codes CloudCommand gives (200 IO,
     * 201 timeout, 202 host), the token and sign-in codes, else a generic failure with the code.
     */
    public static void showError(Context context, int rc) {
        if (context == null) {
            return;
        }
        String text;
        switch (rc) {
            case 200:
            case 202:
                text = context.getString(R.string.err_network_unavaliable);
                break;
            case 201:
                text = context.getString(R.string.base_err_timeout);
                break;
            case 1006:
            case 1008:
            case 1009:
                text = context.getString(R.string.base_err_need_signin);
                break;
            default:
                text = context.getString(R.string.base_err_request_failed, rc);
                break;
        }
        showTipInfo(context, text);
    }

    public static void showError(Context context, String error) {
        showTipInfo(context, error);
    }

    public static void showTipInfo(Context context, int resId) {
        if (context == null) {
            return;
        }
        showTipInfo(context, context.getString(resId));
    }

    public static void showTipInfo(Context context, String tip) {
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }
        Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
    }

    public static void showFastTipInfo(Context context, int resId) {
        if (context == null) {
            return;
        }
        showFastTipInfo(context, context.getString(resId));
    }

    public static void showFastTipInfo(Context context, String tip) {
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the upgrade dialog for the given APK and returns its helper, which callers keep for the
     * next offer and release on destroy.
     */
    public static UpgradeHelper showDownloadAPKDlg(Context context, String url, String content, String title,
                                                   String btnStr, String md5, String subTitle,
                                                   String topContent, boolean keepLastEnd) {
        return new UpgradeHelper().showUpgradeDialog(context, url, content, title, btnStr, md5, subTitle,
                topContent, keepLastEnd);
    }

    /**
     * A new file path in the camera's video temp folder, e.g. ".../1700000000000.mp4".
     */
    public static String getVideoFileNameForCameraCapture() {
        File dir = new File(FileConfig.VIDEO_CAPTURE_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
