/*
 * Checks that LoginPrepareActivity starts playing its welcome video and that its login button
 * opens LoginActivity with LOGIN_TYPE_MATH, then finishes. Playback is polled for up to 10
 * seconds, while the button click is checked at once.
 */
package com.dw.edu.maths.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginPrepareActivityTest {

    @Test
    public void playsTheWelcomeVideoThenLeadsToLogin() {
        LoginPrepareActivity prepare = Robolectric.buildActivity(LoginPrepareActivity.class,
                LoginPrepareActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        // the bundled raw video plays through the player stand-in
        assertTrue(Screens.idleUntil(() -> prepare.mBtVideoPlayer.isPlaying(), 10000));

        prepare.findViewById(R.id.tv_login_prepare_login).performClick();
        // The intent is read straight after the click, so the start happens synchronously.
        Intent next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(LoginActivity.LOGIN_TYPE_MATH, next.getIntExtra("extra_login_type", -1));
        assertTrue(prepare.isFinishing());
    }
}
