package com.dw.edu.maths;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.server.Server;
import com.dw.loghub.remote.QbbLogHubService;

import org.robolectric.Robolectric;

/**
 * The application of the tests and of StartApp: MyApplication as it is, on a host (Robolectric)
 * that binds the app's log service as Android would, with the app's host setting (LauncherSp's
 * custom server) pointed at the backend replacement from stubs/server, started once.
 */
public class TestApp extends MyApplication {
    private static Server sServer;

    public static synchronized Server server() {
        if (sServer == null) {
            try {
                sServer = new Server().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    @Override
    public void onCreate() {
        // each test is a fresh start of the app: the process-wide dialog guard starts cleared
        BTDialogV2.setIsShowing(false);
        IBinder binder = Robolectric.buildService(QbbLogHubService.class).create().get()
                .onBind(new Intent(this, QbbLogHubService.class));
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, QbbLogHubService.class), binder);
        super.onCreate();
        BTEngine.singleton().getSpMgr().getLauncherSp().setCustomServer(server().getBaseUrl());
    }
}
