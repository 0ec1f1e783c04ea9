/*
 * Bridges the app to WeChat: registering with the WeChat SDK, launching a mini program, starting a
 * login grant, and the HTTP calls that follow it. The constructor starts registration on a
 * background executor, which reads the app id from manifest meta-data and fills `mAppId` and
 * `mIwxapi`. Until that finishes, or if it fails, both stay null. Login runs in order:
 * `authFromWeiXin`, then `requestWechatToken` with the returned code, then `getWechatUserInfo`
 * with the token and openid. Each HTTP step stores its result through `BTUrlHelper` and reports on
 * a worker thread.
 */
package com.dw.edu.maths.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.engine.BTInitExecutor;
import com.dw.edu.maths.baselibrary.engine.Config;
import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AgencySNS {
    /**
     * SDK handle, null until `regToWeiXin` has run successfully; `launchWXMinPro` and
     * `authFromWeiXin` check it before use.
     */
    public IWXAPI          mIwxapi;
    public Context         mContext;
    /**
     * App id from the manifest, sent as "appid" in the token request.
     */
    public String          mAppId;

    /** WeChat's OAuth web api (open platform), where an auth code is traded for a token. */
    private static final String WX_API_HOST = "https://api.weixin.qq.com";

    /** WX_API_HOST, or in custom-host mode (LauncherSp.setCustomServer) that one server, as ApiHostHelper does. */
    private static String wxApiHost() {
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        // `getHost(false)` is used only while the custom test server type is on.
        return launcherSp.isTestCustomIpType() ? launcherSp.getHost(false) : WX_API_HOST;
    }

    public interface onWechatTokenGetListener {
        /** ok false: token, expires and uid are null. uid is the user's openid. */
        void onTokenGet(boolean ok, String token, String expires, String uid);
    }

    public interface onWechatPersonInfoGetListener {
        void onInfoGet(boolean ok);
    }

    public AgencySNS(Context context){
        mContext = context;
        regToWeiXin();
    }

    public final void regToWeiXin() {
        // Runs on `BTInitExecutor`, so the constructor returns before the SDK is ready and a
        // caller may briefly see a null `mIwxapi`.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 微信 AppId 配置在 manifest 的 meta-data 中
                    String appId = mContext.getPackageManager()
                            .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getString("WECHAT_APPID");
                    mAppId = appId;
                    mIwxapi = WXAPIFactory.createWXAPI(mContext, appId, true);
                    mIwxapi.registerApp(appId);
                } catch (Exception | NoClassDefFoundError | ExceptionInInitializerError e) {
                    CommonUI.showTipInfo(mContext, R.string.str_reg_to_wchat_failed);
                }
            }
        });
    }

    public IWXAPI getIwxapi() {
        return mIwxapi;
    }


    public void launchWXMinPro(String minProgramUsername, String minProgramPath) {
        // The null check covers both a failed and an unfinished registration.
        if(mIwxapi == null || !mIwxapi.isWXAppInstalled()) {
            CommonUI.showTipInfo(mContext, R.string.str_weixin_not_install);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = minProgramUsername; // 填小程序原始id
        req.path = minProgramPath;       // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        mIwxapi.sendReq(req);
    }

    /**
     * Asks the WeChat app for a login grant. WeChat answers through the app's WXEntryActivity,
     * which broadcasts the auth code ("weixin_broadcast_action"); LoginActivity then calls
     * requestWechatToken with it.
     */
    public void authFromWeiXin(Activity activity) {
        if (mIwxapi == null || !mIwxapi.isWXAppInstalled()) {
            CommonUI.showTipInfo(activity, R.string.str_weixin_not_install);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds is sent as the OAuth state value, which WeChat returns
        // with the grant.
        req.state = String.valueOf(System.currentTimeMillis());
        mIwxapi.sendReq(req);
    }

    /**
     * Trades the auth code for an access token (sns/oauth2/access_token) off the main thread and
     * keeps the grant as the user's WeiXinAccount. The listener is called on that worker thread.
     */
    public void requestWechatToken(final String code, final onWechatTokenGetListener listener) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Builds the token URL with the app id, app secret, the one-time code and the
                // authorization_code grant type.
                HttpUrl url = HttpUrl.parse(wxApiHost() + "/sns/oauth2/access_token").newBuilder()
                        .addQueryParameter("appid", mAppId)
                        .addQueryParameter("secret", Config.WX_APP_SECRET)
                        .addQueryParameter("code", code)
                        .addQueryParameter("grant_type", "authorization_code")
                        .build();
                JsonObject json = getJson(url);
                // A missing "access_token" is treated as failure even when `getJson` returned an
                // object.
                if (json == null || !json.has("access_token")) {
                    if (listener != null) {
                        listener.onTokenGet(false, null, null, null);
                    }
                    return;
                }
                WeiXinAccount account = new WeiXinAccount();
                account.setToken(getString(json, "access_token"));
                account.setExpires(getString(json, "expires_in"));
                // The auth time is taken locally at the moment the reply is read, next to the
                // server's expires_in.
                account.setAuthTime(System.currentTimeMillis());
                account.setOpenId(getString(json, "openid"));
                account.setUnionid(getString(json, "unionid"));
                new BTUrlHelper(mContext).setWechatAccount(account);
                if (listener != null) {
                    listener.onTokenGet(true, account.getToken(), account.getExpires(), account.getOpenId());
                }
            }
        });
    }

    /**
     * Loads the WeChat profile (sns/userinfo) off the main thread and keeps it as the user's
     * SNSUserDetail (type 4). The listener is called on that worker thread.
     */
    public void getWechatUserInfo(final String token, final String uid,
                                  final onWechatPersonInfoGetListener listener) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUrl url = HttpUrl.parse(wxApiHost() + "/sns/userinfo").newBuilder()
                        .addQueryParameter("access_token", token)
                        .addQueryParameter("openid", uid)
                        .build();
                JsonObject json = getJson(url);
                // An answer without "openid" counts as failure, and nothing is stored.
                if (json == null || !json.has("openid")) {
                    if (listener != null) {
                        listener.onInfoGet(false);
                    }
                    return;
                }
                SNSUserDetail detail = new SNSUserDetail();
                detail.setType(4);
                detail.setOpenId(getString(json, "openid"));
                detail.setUnionid(getString(json, "unionid"));
                detail.setScreenName(getString(json, "nickname"));
                detail.setAvatar(getString(json, "headimgurl"));
                detail.setProvince(getString(json, "province"));
                detail.setCity(getString(json, "city"));
                // WeChat sex: 1 male, 2 female, 0 unknown.
                String sex = getString(json, "sex");
                // A numeric sex of 2 reads as "2" through `getAsString`, giving "f". The value 0,
                // a missing value or any other value gives null.
                detail.setGender("1".equals(sex) ? "m" : "2".equals(sex) ? "f" : null);
                new BTUrlHelper(mContext).setSNSUserInfo(detail);
                if (listener != null) {
                    listener.onInfoGet(true);
                }
            }
        });
    }

    /** null on a network error, a non-JSON answer or a WeChat error (errcode). */
    private static JsonObject getJson(HttpUrl url) {
        try {
            // A blocking call on the caller's thread, using a new `OkHttpClient` each time; both
            // callers run it on `BTExecutorService`.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                String body = response.body() != null ? response.body().string() : null;
                // A body that does not parse, or that is not a JSON object, throws and is caught
                // below, giving null.
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                // WeChat reports errors with a nonzero "errcode"; an errcode of 0 is kept as
                // success.
                if (json.has("errcode") && json.get("errcode").getAsInt() != 0) {
                    return null;
                }
                return json;
            } finally {
                // Closes the response even on the early null return, releasing the connection.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getString(JsonObject json, String key) {
        // A missing key or JSON null gives null. Numbers come back as text, so an expires_in of
        // 7200 gives "7200".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /**
     * Unregisters only when registration produced a handle.
     */
    public void uninit() {
        if (mIwxapi != null) {
            mIwxapi.unregisterApp();
        }
    }

}
