/*
 * Signs up a new user, opens the settings screen under Robolectric and checks its phone and
 * password labels. It then clicks the password row, the about row and logout in turn, checking
 * each click by the next intent the shadow activity recorded. Logout needs the confirm button of
 * its dialog, and the login screen is not started at once, so the test idles until an intent is
 * queued and then checks that the user is logged out.
 */
package com.dw.edu.maths.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SetActivityTest {

    @Test
    public void setsThePasswordOpensAboutAndLogsOutToLogin() {
        String phone = UserFlows.signUp();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(phone, ((TextView) set.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("未设置", ((TextView) set.findViewById(R.id.tv_set_passwd)).getText().toString());

        set.findViewById(R.id.layout_set_pwd).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so later checks see only
        // what the next clicks start.
        Intent pwd = shadowOf(set).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), pwd.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass as 0.
        assertEquals(0, pwd.getIntExtra("extra_type", -1));

        set.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        set.findViewById(R.id.tv_logout).performClick();
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        // peek leaves the intent queued, so it can be taken and checked on the next line.
        assertTrue(Screens.idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null, 10000));
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserEngine.singleton().getUserMgr().isLogin());
    }
}
