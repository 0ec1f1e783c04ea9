/*
 * Drives LoginActivity with the phone number first and then the SMS code. The cases are a new
 * number, an existing number, an empty number, short and wrong codes, recreation of the screen,
 * and the WeChat button. open() authorizes the device before building the screen. The tests enter
 * the phone, wait for CheckCodeFragment to be visible, then type the code the server recorded for
 * that phone. Results are checked through started activities, toasts, dialogs, the user's login
 * state and the saved login type.
 */
package com.dw.edu.maths.eduuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.baby.CreateBabyActivity;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.fragment.CheckCodeFragment;
import com.dw.edu.maths.eduuser.login.fragment.PhoneInputFragment;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoginActivityTest {

    /**
     * The device token must exist before login requests, so auth runs before the activity is
     * built.
     */
    private LoginActivity open() {
        UserFlows.auth();
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.buildIntent(
                RuntimeEnvironment.getApplication(), LoginActivity.LOGIN_TYPE_MATH)).setup().get();
    }

    /** Phone input: types the number and taps next. */
    private static void enterPhone(LoginActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(phone);
        activity.findViewById(R.id.btn_login_next).performClick();
    }

    /**
     * Waits for the fragment with tag "CheckCodeFragment" to be attached and visible, then returns
     * it.
     */
    private static CheckCodeFragment waitCheckCode(LoginActivity activity) {
        assertTrue(Screens.idleUntil(() -> {
            CheckCodeFragment f = (CheckCodeFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("CheckCodeFragment");
            return f != null && f.isVisible();
        }, 10000));
        return (CheckCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("CheckCodeFragment");
    }

    /**
     * Only sets the text; the fragment reacts to the change, and a full code sends the check with
     * no further click.
     */
    private static void typeCode(CheckCodeFragment fragment, String code) {
        ((EditText) fragment.getView().findViewById(R.id.edit)).setText(code);
    }

    @Test
    public void smsSignUpOfNewNumberAsksPrivacyThenRegistersAndOpensCreateBaby() {
        LoginActivity activity = open();
        String phone = UserFlows.newPhone();
        // Setting 0 makes the next step show the privacy screen first; agreeing sets it to 1.
        BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(0);
        enterPhone(activity, phone);

        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult privacy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginPrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        // Drops the copy of the privacy start from the plain queue, so the later plain pop sees
        // only the next screen.
        shadowOf(activity).getNextStartedActivity();
        LoginPrivacyActivity privacyActivity = Robolectric.buildActivity(LoginPrivacyActivity.class, privacy.intent).setup().get();
        privacyActivity.findViewById(R.id.tv_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacyActivity).getResultCode());
        assertEquals(1, BTEngine.singleton().getSpMgr().getPersistSp().isShowPrivacyDialog());
        // Hands the agreement back to the login screen so it goes on to send the code.
        shadowOf(activity).receiveResult(privacy.intent, Activity.RESULT_OK, null);

        String code = UserFlows.smsCode(phone, null);
        CheckCodeFragment checkCode = waitCheckCode(activity);
        TextView resend = checkCode.getView().findViewById(R.id.repull_tv);
        // Right after a code is sent, the resend text is disabled.
        assertFalse(resend.isEnabled());
        typeCode(checkCode, code);

        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A new number ends on CreateBabyActivity, logged in as the server's user for that phone.
        assertEquals(CreateBabyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserEngine.singleton().getUserMgr().isLogin());
        assertEquals(UserFlows.users().uidOfPhone(phone).longValue(), UserEngine.singleton().getUserMgr().getUID());
    }

    @Test
    public void smsLoginOfExistingNumberOpensMainTabs() {
        LoginActivity activity = open();
        String phone = "13900000000";
        // The code last sent to this number is kept, so smsCode waits for a newer one.
        String before = UserFlows.server().lastSms(phone);
        enterPhone(activity, phone);

        String code = UserFlows.smsCode(phone, before);
        typeCode(waitCheckCode(activity), code);

        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(UserFlows.users().uidOfPhone(phone).longValue(), UserEngine.singleton().getUserMgr().getUID());
        // Logging in by SMS code saves LOGIN_TYPE_CODE as the user's login type.
        assertEquals(LoginMgr.LOGIN_TYPE_CODE, UserEngine.singleton().getUserSpMgr().getUserSp().getLoginType());
    }

    @Test
    public void emptyPhoneIsRefusedWithoutARequest() {
        LoginActivity activity = open();
        // A phone of spaces only counts as empty: a toast appears, nothing starts, and no code
        // fragment is added.
        enterPhone(activity, "  ");

        assertEquals(activity.getString(R.string.eduuser_err_phone_number_empty), ShadowToast.getTextOfLatestToast());
        UserFlows.settle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CheckCodeFragment"));
    }

    @Test
    public void shortCodeSendsNothingAndWrongCodeShowsTheServersError() {
        LoginActivity activity = open();
        String phone = "13900000000";
        String before = UserFlows.server().lastSms(phone);
        enterPhone(activity, phone);
        String code = UserFlows.smsCode(phone, before);
        CheckCodeFragment checkCode = waitCheckCode(activity);

        // Three characters of the code send no check, so no dialog appears.
        typeCode(checkCode, code.substring(0, 3));
        UserFlows.settle();
        assertNull(Screens.dialog());

        // Picks whichever of "0000" and "1111" differs from the real code.
        String wrong = code.equals("0000") ? "1111" : "0000";
        typeCode(checkCode, wrong);
        // the wait dialog may show first: wait for the one that carries the server's message
        assertTrue(Screens.idleUntil(() -> Screens.dialog() != null
                && Screens.dialog().findViewById(R.id.msg_tv) != null, 10000));
        Dialog dialog = Screens.dialog();
        assertEquals("验证码错误，请重新输入", ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        // After the error is dismissed, the user is still logged out.
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertFalse(UserEngine.singleton().getUserMgr().isLogin());
    }

    @Test
    public void recreatedScreenShowsOnlyThePhoneInput() {
        UserFlows.auth();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.buildIntent(RuntimeEnvironment.getApplication(), LoginActivity.LOGIN_TYPE_MATH)).setup();
        enterPhone(controller.get(), "13900000000");
        waitCheckCode(controller.get());

        // Recreating after reaching the code step must leave exactly one visible fragment, the
        // phone input.
        LoginActivity activity = controller.recreate().get();
        UserFlows.settle();
        int visible = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                visible++;
                assertTrue(fragment instanceof PhoneInputFragment);
            }
        }
        assertEquals(1, visible);
    }

    @Test
    public void weChatButtonWithoutWeChatInstalledOnlyShowsATip() {
        LoginActivity activity = open();
        // With WeChat not installed on the device, the tap only shows a toast: nothing starts and
        // no one logs in.
        activity.findViewById(R.id.iv_wechat_login).performClick();

        assertEquals(activity.getString(R.string.str_weixin_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(UserEngine.singleton().getUserMgr().isLogin());
    }
}
