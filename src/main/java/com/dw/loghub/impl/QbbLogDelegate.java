/*
 * Forwards each logging-control call either across a binder to the log service or straight to the
 * in-process QBBMainLog singleton. The route is chosen afresh on every call: a non-null mStub
 * wins, otherwise mainLog is used. A delegate built by the no-argument constructor starts local
 * and switches to remote once updateStub hands it a binder. A delegate built with a stub never
 * sets mainLog, so it relies on mStub staying set. Binder failures are printed and dropped; a call
 * does not retry locally.
 */
package com.dw.loghub.impl;

import android.content.Context;
import android.os.RemoteException;

import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.log.LogController;

import java.util.Map;

/**
 * QBB HUB调用代理
 */
public class QbbLogDelegate implements LogController {

    /**
     * Local target, assigned only by the no-argument constructor.
     */
    private QBBMainLog mainLog;
    /**
     * Binder proxy to QbbLogHubService; while non-null it takes every call instead of mainLog.
     */
    private QbbLogAidlInterface mStub;

    /**
     * Local mode, created by QbbLogHub.init, so logging runs in the caller's process.
     */
    public QbbLogDelegate() {
        mainLog = QBBMainLog.getInstance();
    }

    /**
     * Remote mode, created when the service first connects; mainLog stays unset here.
     */
    public QbbLogDelegate(QbbLogAidlInterface mStub) {
        this.mStub = mStub;
    }


    /**
     * Lets QbbLogHub keep one delegate across reconnects while it points at the newest binder.
     */
    public void updateStub(QbbLogAidlInterface stub) {
        this.mStub = stub;
    }

    /**
     * The context is used only on the local path; the remote path passes null and the service uses
     * its own application context instead.
     */
    void initWithAppId(Context context, String appId, String appName) {
        if (mStub != null) {
            try {
                mStub.initWithAppId(appId, appName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.initWithAppId(context, appId, appName);
        }
    }

    @Override
    public void setUrlPath(String urlPath, boolean debug) {
        if (mStub != null) {
            try {
                mStub.setUrlPath(urlPath, debug);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setUrlPath(urlPath, debug);
        }
    }

    @Override
    public void setUserAccount(String nick, String id) {
        if (mStub != null) {
            try {
                mStub.setUserAccount(nick, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setUserAccount(nick, id);
        }
    }

    @Override
    public void setChannel(String channelId) {
        if (mStub != null) {
            try {
                mStub.setChannel(channelId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setChannel(channelId);
        }
    }

    @Override
    public void setAppVersion(String versionName, int versionCode) {
        if (mStub != null) {
            try {
                mStub.setAppVersion(versionName, versionCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setAppVersion(versionName, versionCode);
        }
    }

    @Override
    public void turnOnDebugLog() {
        if (mStub != null) {
            try {
                mStub.turnOnDebugLog();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOnDebugLog();
        }
    }

    @Override
    public void turnOffDebugLog() {
        if (mStub != null) {
            try {
                mStub.turnOffDebugLog();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOffDebugLog();
        }
    }

    @Override
    public void clearExpiredData(boolean force) {
        if (mStub != null) {
            try {
                mStub.clearExpiredData(force);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.clearExpiredData(force);
        }
    }

    @Override
    public void checkSaveToDb(boolean toSaveDBNow) {
        if (mStub != null) {
            try {
                mStub.checkSaveToDb(toSaveDBNow);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.checkSaveToDb(toSaveDBNow);
        }
    }

    @Override
    public void sendLog(Map<String, String> baseParams) {
        if (mStub != null) {
            try {
                mStub.sendLog(baseParams);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.sendLog(baseParams);
        }
    }

    @Override
    public void clearAllLog() {
        if (mStub != null) {
            try {
                mStub.clearAllLog();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.clearAllLog();
        }
    }

    @Override
    public void startUploadTask() {
        if (mStub != null) {
            try {
                mStub.startUploadTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.startUploadTask();
        }
    }

    @Override
    public void destroy() {
        if (mStub != null) {
            // Unbinding first sets QbbLogHub's manualDestroy flag, so the disconnect callback does
            // not rebind. The destroy call that follows still goes through the proxy held here.
            QbbLogHub.unBindService();
            try {
                mStub.destroy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.destroy();
        }
    }

    @Override
    public void debugInfo() {
        if (mStub != null) {
            try {
                mStub.debugInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mainLog.debugInfo();
        }
    }
}
