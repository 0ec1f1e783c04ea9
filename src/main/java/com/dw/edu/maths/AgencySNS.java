package com.dw.edu.maths;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dw.btime.engine.BTInitExecutor;
import com.dw.edu.maths.util.CommonUI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API handle for the given context. Registration starts in the constructor and
 * runs off the calling thread.
 */
public class AgencySNS {
    public IWXAPI          mIwxapi;
    public Context         mContext;
    public AgencySNS(Context context){
        mContext = context;
        regToWeiXin();
    }

    public final void regToWeiXin() {
        // This runs on BTInitExecutor, so the constructor returns before mIwxapi is assigned. The
        // App ID is read from the manifest meta-data key "WECHAT_APPID".
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 微信 AppId 配置在 manifest 的 meta-data 中
                    String appId = mContext.getPackageManager()
                            .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getString("WECHAT_APPID");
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
        // When WeChat is not installed, a tip is shown and no request is sent.
        if(!mIwxapi.isWXAppInstalled()) {
            CommonUI.showTipInfo(mContext, R.string.str_weixin_not_install);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = minProgramUsername; // 填小程序原始id
        req.path = minProgramPath;       // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        mIwxapi.sendReq(req);
    }

    public void uninit() {
        mIwxapi.unregisterApp();
    }

}
