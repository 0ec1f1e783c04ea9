/*
 * Drives RetrievePasswordActivity through its fragments under Robolectric for three intent types:
 * type 1 resets the password of a logged-out user, type 2 moves the account to a new phone, and
 * type 0 sets a password for a user who is still logged in. The helpers follow one pattern. Each
 * fills a fragment's view, clicks, and lets the next helper poll with Screens.idleUntil, up to 10
 * seconds, for the fragment or started activity that follows. The phone, code and password steps
 * must therefore run in that order. Results are checked both on screen and in the user records
 * read through UserFlows.users().
 */
package com.dw.edu.maths.eduuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;


import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.view.VisibleEditText;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RetrievePasswordActivityTest {

    /**
     * setup() runs create, start and resume, so the first fragment and its view exist before any
     * helper reads them.
     */
    private static RetrievePasswordActivity open(int type) {
        return Robolectric.buildActivity(RetrievePasswordActivity.class,
                RetrievePasswordActivity.buildIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The phone step: types the number and taps next; returns the code the SMS stand-in sent. */
    private static String phoneStep(RetrievePasswordActivity activity, String phone) {
        // The last SMS for this number is read before the click, so smsCode can tell the newly
        // sent code from an earlier one for the same number.
        String before = UserFlows.server().lastSms(phone);
        View page = activity.mRetrievePasswordFragment.getView();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        // The code request starts here, but the check-code fragment appears later; codeStep waits
        // for it.
        page.findViewById(R.id.btn_next).performClick();
        return UserFlows.smsCode(phone, before);
    }

    private static void codeStep(RetrievePasswordActivity activity, String code) {
        // The field is filled only once the fragment exists and is visible. No button is clicked
        // afterwards, yet the callers expect the flow to move on, so entering the code alone
        // advances the screen.
        assertTrue(Screens.idleUntil(() -> activity.mCheckCodeFragment != null
                && activity.mCheckCodeFragment.isVisible(), 10000));
        ((EditText) activity.mCheckCodeFragment.getView().findViewById(R.id.edit)).setText(code);
    }

    private static void passwordStep(RetrievePasswordActivity activity, String pwd) {
        // VisibleEditText keeps its text in the inner mEditText. Both fields get the same value so
        // the new and confirm entries match.
        assertTrue(Screens.idleUntil(() -> activity.mSetPasswordFragment != null
                && activity.mSetPasswordFragment.isVisible(), 10000));
        View page = activity.mSetPasswordFragment.getView();
        ((VisibleEditText) page.findViewById(R.id.et_input_new_psd)).mEditText.setText(pwd);
        ((VisibleEditText) page.findViewById(R.id.et_confirm_psd)).mEditText.setText(pwd);
        page.findViewById(R.id.btn_confirm).performClick();
    }

    private static void assertOpensMainTabs(Activity activity) {
        // Peeking leaves the intent queued, so getNextStartedActivity below can still consume it
        // for the class check.
        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsANewOneThatPasswordLoginThenTakes() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        // Logging out after signUp makes the type 1 flow run for a logged-out user, as a
        // forgotten-password case would.
        UserEngine.singleton().clearDataAfterLogout();

        RetrievePasswordActivity retrieve = open(1);
        codeStep(retrieve, phoneStep(retrieve, phone));
        passwordStep(retrieve, "abc12345");
        assertOpensMainTabs(retrieve);
        // The new password is read from the user record by uid, so the phone lookup is not needed
        // again.
        assertEquals("abc12345", UserFlows.users().password(uid));

        // Logging out again makes the password login below prove that the stored password works,
        // rather than relying on a live session.
        UserEngine.singleton().clearDataAfterLogout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_passwd).performClick();
        // Tapping tv_login_passwd adds the password fragment under the tag
        // "PasswordLoginFragment". Its view is only taken after it is found.
        assertTrue(Screens.idleUntil(() -> login.getSupportFragmentManager()
                .findFragmentByTag("PasswordLoginFragment") != null, 5000));
        View page = login.getSupportFragmentManager().findFragmentByTag("PasswordLoginFragment").getView();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        ((VisibleEditText) page.findViewById(R.id.et_password)).mEditText.setText("abc12345");
        page.findViewById(R.id.btn_login).performClick();
        assertOpensMainTabs(login);
        // A successful login must restore the same uid that signUp created.
        assertEquals(uid, UserEngine.singleton().getUserMgr().getUID());
    }

    @Test
    public void modifyPhoneMovesTheUserToTheCheckedNumber() {
        // The user stays logged in here, since the phone change acts on the current account.
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        String newPhone = UserFlows.newPhone();

        RetrievePasswordActivity activity = open(2);
        codeStep(activity, phoneStep(activity, newPhone));

        // The record changes asynchronously, so it is polled. The activity is already finishing by
        // the time the new phone is stored.
        assertTrue(Screens.idleUntil(() -> newPhone.equals(UserFlows.users().phone(uid)), 10000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInUserWithoutPasswordSetsOne() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);

        // Type 0 opens directly on the set-password fragment, without the phone or code steps.
        RetrievePasswordActivity activity = open(0);
        passwordStep(activity, "secret88");

        assertTrue(Screens.idleUntil(activity::isFinishing, 10000));
        assertEquals("secret88", UserFlows.users().password(uid));
        // Besides the stored password, the local user preferences must record that a password is
        // now set.
        assertTrue(UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd());
    }
}
