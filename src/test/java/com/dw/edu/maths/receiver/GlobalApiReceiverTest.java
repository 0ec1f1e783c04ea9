/*
 * Checks two app-wide reactions to backend replies. A reply for an unknown token leads the app to
 * authenticate again, and a reply asking for sign-in opens the login screen on a cleared task.
 * Both tests send ordinary requests through the engine's managers, then wait up to ten seconds for
 * the asynchronous effect.
 */
package com.dw.edu.maths.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.eduuser.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** App-wide replies, as MyApplication joins GlobalApiReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GlobalApiReceiverTest {

    @Test
    public void invalidTokenReplyAuthsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        // The server has never issued this token, so the client-config request is answered with
        // the unknown-token reply.
        launcherSp.setToken("not-a-token");

        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();

        // This passes only when the token now held in LauncherSp names a session on the test
        // server, meaning a newly issued token has replaced the bad one.
        assertTrue(Screens.idleUntil(() -> TestApp.server().session(launcherSp.getToken()) != null, 10000));
    }

    @Test
    public void needSigninReplyOpensLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh valid session, so the request is not refused over its token and the sign-in
        // reply comes from the /user/bind/sns call itself.
        BTEngine.singleton().getSpMgr().getLauncherSp().setToken(TestApp.server().newSession().token);
        BTEngine.singleton().getCloudCommand().runPostHttps("/user/bind/sns", new HashMap<String, Object>(),
                new HashMap<String, Object>(), CommonRes.class, null);

        // The login screen is started from the application context, so the application's shadow is
        // polled rather than an activity's.
        assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen replaces the existing task
        // stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
