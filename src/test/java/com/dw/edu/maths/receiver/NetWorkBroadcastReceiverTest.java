/*
 * Checks the connectivity receiver that MyApplication registers. With no network it toasts a tip,
 * but not again within ten minutes. When a network comes back while the app is unauthenticated,
 * the app authenticates. Each test registers the receiver itself through
 * registerNetWorkChangeReceiver before sending any broadcast.
 */
package com.dw.edu.maths.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The network receiver that MyApplication registers once the launcher is through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NetWorkBroadcastReceiverTest {

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi info, or to null
     * for no network. It then broadcasts CONNECTIVITY_ACTION and lets the queued work run once,
     * using Screens.idleUntil with an always-true condition and no wait, so the receiver has
     * handled the broadcast by the time this returns.
     */
    private static void networkChanged(MyApplication app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idleUntil(() -> true, 0);
    }

    @Test
    public void noNetworkTipShowsAtMostOncePerTenMinutes() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.registerNetWorkChangeReceiver();

        networkChanged(app, false);
        assertEquals(app.getString(R.string.err_network_unavaliable), ShadowToast.getTextOfLatestToast());
        networkChanged(app, false);
        // The second no-network broadcast comes right after the first, inside the ten-minute
        // window, so the toast count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());

        // Moving the last tip time back 600001 ms, one millisecond past ten minutes (600000 ms),
        // puts the next broadcast outside the window, so a second toast is shown.
        BTEngine.singleton().getTempMgr().setLastShowNetWorkTipTime(System.currentTimeMillis() - 600001L);
        networkChanged(app, false);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void networkBackAuthsWhenNotAuthorised() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.registerNetWorkChangeReceiver();

        networkChanged(app, true);

        // isAuth turns true only after the authentication set off by the broadcast has finished,
        // so it is polled for up to 10000 ms.
        assertTrue(Screens.idleUntil(() -> BTEngine.singleton().isAuth(), 10000));
    }
}
