/*
 * Bound service that exposes the QbbLogAidlInterface binder and runs every call on the QBBMainLog
 * singleton in the service's own process. onCreate obtains the singleton and gives it the
 * application context before any client can bind. Each stub method forwards its arguments
 * unchanged, apart from the context that initWithAppId adds. Clients get the same stub on every
 * bind, so all of them share one QBBMainLog.
 */
package com.dw.loghub.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.dw.loghub.DebugLogger;
import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.impl.QBBMainLog;

import java.util.Map;

public class QbbLogHubService extends Service {

    /**
     * Static and assigned in onCreate; the system creates the service before onBind, so the stub
     * methods find it set.
     */
    private static QBBMainLog qbbMainLog;

    /**
     * Incoming calls run on binder threads, not the main thread, so QBBMainLog receives calls from
     * those threads.
     */
    private final QbbLogAidlInterface.Stub mStub = new QbbLogAidlInterface.Stub() {

        // Part of the interface; it does nothing here.
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void initWithAppId(String appId, String appName) throws RemoteException {
            // The client sends no context across the binder, so the service supplies its own
            // application context.
            qbbMainLog.initWithAppId(getApplicationContext(), appId, appName);
        }

        @Override
        public void initWithAppKey(String appKey, String secretKey) throws RemoteException {
            qbbMainLog.initWithAppKey(appKey, secretKey);
        }

        @Override
        public void setUrlPath(String urlPath, boolean debug) throws RemoteException {
            qbbMainLog.setUrlPath(urlPath, debug);
        }

        @Override
        public void setUserAccount(String nick, String id) throws RemoteException {
            qbbMainLog.setUserAccount(nick, id);
        }

        @Override
        public void setChannel(String channelId) throws RemoteException {
            qbbMainLog.setChannel(channelId);
        }

        @Override
        public void setAppVersion(String versionName, int versionCode) throws RemoteException {
            qbbMainLog.setAppVersion(versionName, versionCode);
        }

        @Override
        public void turnOnDebugLog() throws RemoteException {
            qbbMainLog.turnOnDebugLog();
        }

        @Override
        public void turnOffDebugLog() throws RemoteException {
            qbbMainLog.turnOffDebugLog();
        }

        @Override
        public void clearExpiredData(boolean force) throws RemoteException {
            qbbMainLog.clearExpiredData(force);
        }

        @Override
        public void checkSaveToDb(boolean toSaveDBNow) throws RemoteException {
            qbbMainLog.checkSaveToDb(toSaveDBNow);
        }

        @Override
        public void sendLog(Map baseParams) throws RemoteException {
            qbbMainLog.sendLog(baseParams);
        }


        @Override
        public void clearAllLog() throws RemoteException {
            qbbMainLog.clearAllLog();
        }

        @Override
        public void startUploadTask() throws RemoteException {
            qbbMainLog.startUploadTask();
        }

        @Override
        public void destroy() throws RemoteException {
            // Tears down the shared singleton in this process, which affects every client bound to
            // the service.
            qbbMainLog.destroy();
        }

        @Override
        public void debugInfo() throws RemoteException {
            qbbMainLog.debugInfo();
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same stub instance is returned for every bind.
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        qbbMainLog = QBBMainLog.getInstance();
        qbbMainLog.setContext(getApplicationContext());
        DebugLogger.d("QbbLogHubService", "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d("QbbLogHubService", "onStartCommand: ");
        // Only logs; the return value is the default one, and the service is mainly reached by
        // binding.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.d("QbbLogHubService", "onDestroy: ");
    }
}
