/*
 * Holds the app's fixed name, its key and secret, and the size and quality limits used when
 * shrinking avatar images. Instances expose these through getters; CommonMgr's download-URL check
 * uses getAppSecret as the HMAC key.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.content.Context;

public class Config {

    public static final String APP_NAME = "qbb6.maths.android";

    public static String APP_KEY = "YOUR_APP_KEY";

    public static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * WeChat open platform secret of the app id in the manifest's "WECHAT_APPID" (AgencySNS).
     */
    public static String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final int DEFAULT_MAX_CROP_PIC_WIDTH = 640;

    public static final int DEFAULT_MAX_CROP_PIC_HEIGHT = 640;

    /**
     * CommonMgr.uploadHead uses these three: the avatar is scaled to fit within 640x640 and
     * re-encoded as JPEG at quality 85 before upload.
     */
    public static final int AVATAR_JPG_QUALITY             = 85;
    public static final int MAX_AVATAR_WIDTH               = 640;
    public static final int MAX_AVATAR_HEIGHT              = 640;

    private static final String CLASS_NAME = "Btime.class";
    private static final String CLASS_PATH = "be1254op855";

    public Config(Context context) {
    }

    public final String getAppSecret() {
        return APP_SECRET;
    }

    public String getAppKey() {
        return APP_KEY;
    }

    public boolean isLocalTimeCorrect() {
        return false;
    }

    public void setLocalTimeCorrect(boolean flag) {
    }

    public void setNeedShowAdjustTime(boolean flag) {}

    public String getClassName() {
        return CLASS_NAME;
    }
    public String getClassPath() {
        return CLASS_PATH;
    }

    public String getVersionName() {
        return "1.1.0";
    }
}
