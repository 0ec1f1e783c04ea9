/*
 * Stands in for com.dw.share.ShareMainActivity of the maker's share library (not available): sends
 * a ShareAction's picture to WeChat through the WeChat OpenSDK, platform 16 to a chat and 17 to
 * Moments, under the app id the manifest names (meta-data WECHAT_APPID). Without WeChat installed,
 * or without a picture, nothing is sent. It may be called off the main thread.
 */
package com.dw.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.dw.share.obj.BitmapObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareMainActivity {
    public static final int PLATFORM_WECHAT = 16;
    public static final int PLATFORM_WECHAT_MOMENTS = 17;
    private static final String TAG = "ShareMainActivity";
    private static final int THUMB_SIZE = 150;

    /**
     * @param silent kept for the callers' signature; the share always goes straight to WeChat
     * @return true when the request went to WeChat
     */
    public static boolean startShare(Activity activity, ShareAction action, boolean silent) {
        BitmapObject object = action == null ? null : action.getBitmapObject();
        Bitmap bitmap = object == null ? null : object.getBitmap();
        if (activity == null || bitmap == null) {
            return false;
        }
        int platform = action.getPlatform();
        if (platform != PLATFORM_WECHAT && platform != PLATFORM_WECHAT_MOMENTS) {
            return false;
        }
        String appId;
        try {
            appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("WECHAT_APPID");
        } catch (Exception e) {
            Log.w(TAG, "no WECHAT_APPID", e);
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled()) {
            Log.w(TAG, "WeChat is not installed");
            return false;
        }
        api.registerApp(appId);
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth())), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        message.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = platform == PLATFORM_WECHAT ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
