package com.dw.edu.maths.baselibrary.base;

import android.os.Message;

import androidx.annotation.NonNull;

import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: runtime-permission results go to the PermissionTool callbacks below,
 * and the message helpers read the replies that CloudCommand posts (arg1 = rc, obj = body).
 */
public class BaseActivity extends LifeProcessorActivity implements PermissionTool.PermissionCallbacks,
        BTUrl.OnHelperUrlResultListener {

    @Override
    public void initWindow() {
    }

    /**
     * rc 0 is success.
     */
    public static boolean isMessageOK(Message msg) {
        return msg != null && msg.arg1 == 0;
    }

    /**
     * The server's error text carried by the reply body, or null.
     */
    public static String getErrorInfo(Message msg) {
        if (msg != null && msg.obj instanceof CommonRes) {
            return ((CommonRes) msg.obj).getErrorInfo();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isNoLonger) {
    }

    /**
     * A share link met by a BTUrlHelper created with this screen as its listener; screens that
     * share override it.
     */
    @Override
    public void share(Map<String, String> params, boolean fromUrl) {
    }
}
