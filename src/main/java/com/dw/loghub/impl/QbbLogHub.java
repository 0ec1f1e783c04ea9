/*
 * Static entry point that owns one shared QbbLogDelegate and offers two ways to create it. init
 * builds a local delegate at once. exportInit binds QbbLogHubService and builds a remote delegate
 * when the connection arrives, then hands it to the caller's callback. Both paths read the app id
 * and name from manifest meta-data and fail if the id is empty. Every forwarding method throws
 * until a delegate exists, so after exportInit they throw until the service connects.
 */
package com.dw.loghub.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.dw.loghub.LogHubUtil;
import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.dw.loghub.remote.QbbLogHubService;

import java.util.Map;

/**
 * 数据统计入口
 */
public class QbbLogHub {

    /**
     * Shared delegate; stays null until init succeeds or the service first connects.
     */
    private static QbbLogDelegate mLogImpl;
    /**
     * Set only by unBindService and cleared on each connect; it stops onServiceDisconnected from
     * rebinding after a requested unbind.
     */
    private static boolean manualDestroy;
    private static String mAppId;
    private static String mAppName;
    /**
     * Set only by exportInit, so reconnecting and unbinding are possible only on that path.
     */
    private static Context mApplicationContext;
    private static OnLogControllerInitialized mOnLogControllerInitialized;


    /**
     * One connection object is reused for the first bind, every rebind and the unbind, because
     * unbindService has to receive the same instance that was bound.
     */
    private static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A fresh connection cancels any earlier unbind request, so a later disconnect rebinds
            // again.
            manualDestroy = false;
            if (service != null) {
                QbbLogAidlInterface stub = QbbLogAidlInterface.Stub.asInterface(service);
                // On the first connect the service is set up with the stored app id and name; the
                // context is null because the remote path ignores it.
                if (mLogImpl == null) {
                    mLogImpl = new QbbLogDelegate(stub);
                    mLogImpl.initWithAppId(null, mAppId, mAppName);
                } else {
                    // On a rebind, or when init already made a local delegate, the existing
                    // delegate gets the new binder and forwards remotely from then on.
                    mLogImpl.updateStub(stub);
                }
                // Runs on every connect, not only the first, so the callback can fire more than
                // once.
                if (mOnLogControllerInitialized != null) {
                    mOnLogControllerInitialized.onLogControllerInitialized(mLogImpl);
                }

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rebind unless the disconnect was requested via unBindService()
            if (!manualDestroy && mApplicationContext != null) {
                Intent qbbLogHubService = new Intent(mApplicationContext, QbbLogHubService.class);
                try {
                    mApplicationContext.bindService(qbbLogHubService, conn, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Asynchronous setup that returns nothing; callers get the controller only through the
     * callback. A missing logAppId throws before any bind is tried. A bind failure is only
     * printed, and then no callback ever comes.
     */
    public static void exportInit(Context context, OnLogControllerInitialized onLogControllerInitialized) {
        mAppId = LogHubUtil.getMetaData(context, "logAppId", "");
        mAppName = LogHubUtil.getMetaData(context, "logAppName", "");
        if (TextUtils.isEmpty(mAppId)) {
            throw new RuntimeException("app_id has not been register in AndroidManifest.xml");
        } else {
            QbbLogHub.mOnLogControllerInitialized = onLogControllerInitialized;
            mApplicationContext = context.getApplicationContext();
            Intent qbbLogHubService = new Intent(context.getApplicationContext(), QbbLogHubService.class);
            try {
                mApplicationContext.bindService(qbbLogHubService, conn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Idempotent: when a delegate already exists, including a remote one from exportInit, it is
     * returned unchanged and the manifest is not read again.
     */
    public static LogController init(Context context) {
        if (mLogImpl == null) {
            mLogImpl = new QbbLogDelegate();
            mAppId = LogHubUtil.getMetaData(context, "logAppId", "");
            mAppName = LogHubUtil.getMetaData(context, "logAppName", "");
            if (TextUtils.isEmpty(mAppId)) {
                // Cleared so a later call can retry, instead of returning a delegate that was
                // never initialized.
                mLogImpl = null;
                throw new RuntimeException("app_id has not been register in AndroidManifest.xml");
            } else {
                mLogImpl.initWithAppId(context, mAppId, mAppName);
            }
        }
        return mLogImpl;
    }


    /**
     * This wrapper and the ones below throw if no delegate exists and otherwise forward the call.
     */
    public static void setUrlPath(String urlPath, boolean debug) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.setUrlPath(urlPath, debug);
        }
    }

    public static void setUserAccount(String nick, String id) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.setUserAccount(nick, id);
        }
    }

    public static void setChannel(String channelId) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.setChannel(channelId);
        }
    }

    public static void setAppVersion(String versionName, int versionCode) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.setAppVersion(versionName, versionCode);
        }
    }

    public static void turnOnDebugLog() {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.turnOnDebugLog();
        }
    }

    public static void turnOffDebugLog() {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.turnOffDebugLog();
        }
    }

    public static void checkSaveToDb(boolean toSaveDBNow) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.checkSaveToDb(toSaveDBNow);
        }
    }

    public static void sendLog(Map<String, String> baseParams) {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.sendLog(baseParams);
        }
    }


    public static void startUploadTask() {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.startUploadTask();
        }
    }

    /**
     * mLogImpl is not cleared, so after destroy the wrappers still forward instead of throwing.
     */
    public static void destroy() {
        if (mLogImpl == null) {
            throw new RuntimeException("QbbLogHub has not been initialized");
        } else {
            mLogImpl.destroy();
        }
    }

    /**
     * Does nothing when only init was used, because mApplicationContext is then null. The flag is
     * set before unbinding so the disconnect callback sees it.
     */
    public static void unBindService() {
        if (mApplicationContext != null && conn != null) {
            manualDestroy = true;
            mApplicationContext.unbindService(conn);
        }
    }

    /**
     * Null unless exportInit has run.
     */
    public static Context getApplicationContext() {
        return mApplicationContext;
    }

}
