/*
 * Drives the main-tabs screen with the baby check switched on and asserts which path it takes in
 * three account states: a signed-up user with no baby, one with a baby that is not current, and
 * one whose baby is current. Each test builds its account state through the backend replacement
 * before opening the screen, so the check sees that state as soon as the screen starts. A fourth
 * test opens the tabs from a notification with the check off and checks that the link in the
 * intent reaches the web screen.
 */
package com.dw.edu.maths.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.baselibrary.widget.MainTabView;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.baby.BindBabyActivity;
import com.dw.edu.maths.eduuser.baby.CreateBabyActivity;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The baby check of the main tabs (extra_need_check_baby), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MainTabActivityTest {

    /**
     * Builds the activity through MainTabActivity.buildIntent with the check flag set to true and
     * runs it through setup, so onCreate, onStart and onResume have all run before the caller
     * looks at it.
     */
    private static MainTabActivity openChecking(long uid) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainTabActivity.class, MainTabActivity.buildIntent(app, uid, true)).setup().get();
    }

    /**
     * The screen starts its next activity only after an asynchronous reply, so this waits through
     * Screens.idleUntil, for up to 10000 ms, until a started-for-result intent is queued. It fails
     * the test if none appears, then pops that intent so that a later peek sees the next one.
     */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) {
        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void noBabyOpensCreateBabyAndLeavingItClosesTheTabs() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        MainTabActivity activity = openChecking(uid);

        ShadowActivity.IntentForResult started = awaitStarted(activity);
        assertEquals(CreateBabyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(170, started.requestCode);

        // Feeding back RESULT_CANCELED with no data stands for the user leaving the create-baby
        // screen; the tabs are then expected to finish rather than stay open without a baby.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void babiesButNoCurrentOneOpenBindBaby() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        // About three years back in milliseconds: 3 × 365 × 24 × 3600 × 1000 = 94,608,000,000. The
        // 3L makes the whole product a long, because it is far past the int limit of about 2.1
        // billion.
        long birthday = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        // The create reply must carry arg1 0. The baby then exists but has not been made current,
        // which is the state this test needs.
        assertEquals(0, UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "Dou", "m", birthday, 1, "Mum", null)).arg1);
        MainTabActivity activity = openChecking(uid);

        ShadowActivity.IntentForResult started = awaitStarted(activity);
        assertEquals(BindBabyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(187, started.requestCode);
    }

    @Test
    public void currentBabyShowsTheDefaultTab() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        long birthday = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        assertEquals(0, UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "Dou", "m", birthday, 1, "Mum", null)).arg1);
        // Index 0 is the only baby, the one just created.
        long bid = UserFlows.users().babiesOf(uid).get(0);
        // Making that baby current is the step that lets the check pass both the create-baby and
        // the bind-baby screens.
        assertEquals(0, UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid)).arg1);
        MainTabActivity activity = openChecking(uid);

        MainTabView courseTab = activity.findViewById(R.id.tab_main_activity_2);
        // Waits until the course tab is checked, then confirms that the loading layer is gone and
        // that no other activity was started.
        assertTrue(Screens.idleUntil(courseTab::isChecked, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main_tab_loading).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationLinkIsOpened() {
        Application app = RuntimeEnvironment.getApplication();
        // Uid 1 with the check off, so no baby screen is started. The notification URL carries a
        // percent-encoded web address in its url parameter.
        Intent intent = MainTabActivity.buildIntent(app, 1L, false)
                .putExtra(MainTabActivity.EXTRA_FROM_NOTIFICATION, true)
                .putExtra(MainTabActivity.EXTRA_NOTIFICATION_QBB6URL, "qbb6url://webview?url=https%3A%2F%2Fexample.com%2Fnews");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help.class.getName(), web.getComponent().getClassName());
        // The extra is compared with the decoded parameter, where %3A and %2F have become ':' and
        // '/'.
        assertEquals("https://example.com/news", web.getStringExtra("extra_url"));
    }
}
