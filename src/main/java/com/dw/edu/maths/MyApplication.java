package com.dw.edu.maths;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.sp.PersistSp;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.receiver.GlobalApiReceiver;
import com.dw.edu.maths.receiver.NetWorkBroadcastReceiver;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;

/**
 * The app: sets up the engine, the HTTP stack, the image loader, the analytics log and the module
 * engines, and keeps the app-wide listeners (GlobalApiReceiver) and the network receiver.
 */
public class MyApplication extends BaseApplication {
    /** Path of the log hub upload on the API host. */
    private static final String LOG_HUB_PATH = "/loghub/upload";

    private GlobalApiReceiver mGlobalApiReceiver;
    private NetWorkBroadcastReceiver mNetWorkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        BTEngine.singleton().init(this);

        PersistSp persistSp = BTEngine.singleton().getSpMgr().getPersistSp();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            persistSp.setVersionCode(info.versionCode);
            persistSp.setVersionName(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CloudCommand.initHttpGlobalConfig(BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false),
                persistSp.getVersionName(), persistSp.getVersionCode());
        CloudCommand.initLogInterceptors();

        SimpleImageLoader.init(this);

        AliAnalytics.init(this, this, new OnLogControllerInitialized() {
            @Override
            public void onLogControllerInitialized(LogController logController) {
                // The log service is bound once the launcher is through (AliAnalytics.launchInit); the
                // API host is read then, so it follows the host setting.
                AliAnalytics.setLogHubUrl(BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false)
                        + LOG_HUB_PATH, false);
            }
        });

        UserEngine.singleton().init(this);
        StudyEngine.singleton().init(this);
        MallEngine.singleton().init(this);
        IMEngine.singleton().init(this);

        mGlobalApiReceiver = new GlobalApiReceiver(this);
    }

    /**
     * Starts listening for connectivity changes (re-auth, 4G notice, no-network tip); called once
     * the launcher is through.
     */
    public void registerNetWorkChangeReceiver() {
        if (mNetWorkReceiver == null) {
            mNetWorkReceiver = new NetWorkBroadcastReceiver();
            registerReceiver(mNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
