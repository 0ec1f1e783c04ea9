/*
 * Covers LauncherActivity's start paths. On the first start, agreeing to the privacy dialog,
 * confirming the next dialog and granting permissions lead to authentication and LoginActivity.
 * Disagreeing shows a second dialog that brings the privacy dialog back. A later start, with
 * privacy agreed and permissions already asked, skips the dialogs and opens the login after a
 * one-second delay, but not if the activity is destroyed first. Screens.dialog() gives the dialog
 * shown at that moment, and answerPermissions plays the system prompt.
 */
package com.dw.edu.maths.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.sp.PersistSp;
import com.dw.edu.maths.eduuser.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LauncherActivityTest {

    static LauncherActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /** The user answers the system permission prompt. */
    static void answerPermissions(Activity activity, boolean grant) {
        // Every requested permission gets the same answer. On a grant, the permissions are also
        // granted on the application, so later permission checks agree with the callback, which is
        // then called directly.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void firstStartAgreeRunsPermissionStepAuthAndOpensLogin() {
        LauncherActivity activity = launch();
        PersistSp persistSp = BTEngine.singleton().getSpMgr().getPersistSp();
        Dialog privacy = Screens.dialog();
        // The tv_agree view marks this dialog as the privacy dialog.
        assertNotNull(privacy.findViewById(R.id.tv_agree));

        privacy.findViewById(R.id.tv_agree).performClick();
        // Agreeing persists 1, the value the later-start tests set to skip the dialog.
        assertEquals(1, persistSp.isShowPrivacyDialog());
        // The next dialog's submit button triggers the permission request, and requestCode 65503
        // is expected.
        Screens.dialog().findViewById(R.id.tv_submit).performClick();
        assertEquals(65503, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(activity, true);

        // Authentication finishes asynchronously. The token saved in LauncherSp must match a
        // session held by the TestApp server.
        assertTrue(Screens.idleUntil(() -> BTEngine.singleton().isAuth(), 10000));
        String token = BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
        assertNotNull(TestApp.server().session(token));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeShowsSecondDialogWhoseCheckShowsPrivacyAgain() {
        launch();
        Screens.dialog().findViewById(R.id.tv_disagree).performClick();
        Dialog second = Screens.dialog();
        // The second dialog has no tv_agree, so it is a different dialog from the privacy one.
        assertNull(second.findViewById(R.id.tv_agree));

        second.findViewById(R.id.confirm_tv).performClick();
        assertNotNull(Screens.dialog().findViewById(R.id.tv_agree));
        // Going back to the privacy dialog does not count as agreeing, so the stored value stays
        // 0.
        assertEquals(0, BTEngine.singleton().getSpMgr().getPersistSp().isShowPrivacyDialog());
    }

    @Test
    public void laterStartSkipsDialogsAndGoesOnAfterOneSecond() {
        PersistSp persistSp = BTEngine.singleton().getSpMgr().getPersistSp();
        // With privacy agreed and the phone-state permission already asked, no dialog appears and
        // nothing starts until the main looper advances one second.
        persistSp.setShowPrivacyDialog(1);
        persistSp.setAskPhoneStatePermission(true);
        LauncherActivity activity = launch();
        assertNull(Screens.dialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingWithinTheSecondOpensNoNextScreen() {
        PersistSp persistSp = BTEngine.singleton().getSpMgr().getPersistSp();
        persistSp.setShowPrivacyDialog(1);
        persistSp.setAskPhoneStatePermission(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        // The activity is torn down before the second passes. The delayed start must not open
        // LoginActivity afterwards.
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
