/*
 * Checks the answers BTUrlHelper gives on behalf of the user module. Its go* methods and a qbb6url
 * route must each start the expected activity. Its login, user and current-baby getters must
 * follow the real state of a signed-up user. The second test runs in order: logged out, signed up,
 * baby created and chosen, local baby cleared and fetched back from the server, then logged out.
 */
package com.dw.edu.maths.eduuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.eduuser.baby.BindBabyActivity;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.qrscan.QrScanActivity;
import com.dw.edu.maths.eduuser.user.QuestionnaireListActivity;
import com.dw.router.QbbRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserProviderTest {

    /**
     * Pops the next Intent started on the application; returns null when nothing was started.
     */
    private static String nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void userRoutesOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        BTUrlHelper helper = new BTUrlHelper(app);
        helper.goLoginPage();
        assertEquals(LoginActivity.class.getName(), nextStarted(app));
        helper.goBindBabyPage(new ArrayList<>(), false);
        assertEquals(BindBabyActivity.class.getName(), nextStarted(app));
        helper.goQrScanPage();
        assertEquals(QrScanActivity.class.getName(), nextStarted(app));
        // go returns true when the URL is routed; the started screen is checked next.
        assertTrue(QbbRouter.with(app).setUrl("qbb6url://eduuser/questionnaireList").go());
        assertEquals(QuestionnaireListActivity.class.getName(), nextStarted(app));
    }

    @Test
    public void providerAnswersFromTheLoggedInUserAndCurrentBaby() {
        Application app = RuntimeEnvironment.getApplication();
        BTUrlHelper helper = new BTUrlHelper(app);
        assertFalse(helper.isLogin());

        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        assertTrue(helper.isLogin());
        assertEquals(Long.valueOf(uid), helper.getUserId());
        assertEquals(Long.valueOf(uid), helper.getUserData().getUID());
        // With no baby yet, the helper reports -1.
        assertEquals(Long.valueOf(-1L), helper.getCurrentBabyId());

        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "果果", "m",
                System.currentTimeMillis() - 800L * 24 * 3600 * 1000, 1, "妈妈", null));
        // The new baby's id is read from the server's user module, since createBaby's reply is not
        // inspected.
        long bid = UserFlows.users().babiesOf(uid).get(0);
        UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid));
        // Clearing the local baby means the id checked next can only come from
        // requestCurrentBaby's reply.
        babyMgr.setCurrentBaby(null);
        assertEquals(0, UserFlows.reply("/edu/course/study/baby/get", helper::requestCurrentBaby).arg1);
        assertEquals(Long.valueOf(bid), helper.getCurrentBabyId());
        assertEquals("果果", helper.getCurrentBaby().getNickName());

        // Clearing data ends the login both in the helper and in UserMgr.
        helper.clearDataAfterLogout();
        assertFalse(helper.isLogin());
        assertFalse(UserEngine.singleton().getUserMgr().isLogin());
    }
}
