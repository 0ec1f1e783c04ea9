/*
 * Checks the engine's device authentication against the test server. With the phone-state
 * permission granted, doAuth returns a nonzero value and a polling helper waits until isAuth
 * holds. The stored token must then name a server session whose device is this device's unique id.
 * With the permission denied, doAuth returns 0 and the engine stays unauthorised.
 */
package com.dw.edu.maths.baselibrary.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.utils.BTDeviceInfoUtils;
import com.dw.edu.maths.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BTEngineTest {

    /**
     * Polls for up to 10 s of wall time. Each round advances the main looper by 100 ms so posted
     * callbacks run, then sleeps 50 ms of real time so background network threads can progress. It
     * returns false on timeout.
     */
    private static boolean waitForAuth() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (BTEngine.singleton().isAuth()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void doAuthStoresTheTokenTheServerIssuedForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BTEngine engine = BTEngine.singleton();
        engine.deleteAll(); // an auth left in flight by an earlier test's app
        // With the stored token cleared, a successful auth can only come from a fresh server
        // exchange.
        engine.getSpMgr().getLauncherSp().setToken(null);

        assertTrue(engine.doAuth(app) != 0);
        assertTrue(waitForAuth());

        // The server looks the session up by the token the client stored, so this ties the
        // client's token to a server-side record.
        Server.Session session = TestApp.server().session(engine.getSpMgr().getLauncherSp().getToken());
        assertNotNull(session);
        assertEquals(BTDeviceInfoUtils.getUniqueDeviceId(app), session.device);
    }

    @Test
    public void doAuthWaitsForThePhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        BTEngine.singleton().deleteAll();
        BTEngine.singleton().getSpMgr().getLauncherSp().setToken(null);

        assertEquals(0, BTEngine.singleton().doAuth(app));
        assertFalse(BTEngine.singleton().isAuth());
    }
}
