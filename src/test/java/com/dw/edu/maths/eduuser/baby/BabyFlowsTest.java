/*
 * Covers the two ways a signed-up user gets a current baby. One fills in CreateBabyActivity in
 * bind mode; the other chooses from BindBabyActivity a baby created through BabyMgr. Each test
 * signs up a fresh user and loads the client config first. It then drives the screen by clicks and
 * checks that the server's current baby and BabyMgr's current baby match. Activity results are
 * passed back by hand with Robolectric's shadow methods.
 */
package com.dw.edu.maths.eduuser.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.BabyListRes;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BabyFlowsTest {

    /** The relation list comes with the client config, as after the launcher. */
    private static void clientConfig() {
        // Waits until the setting store holds a relationship list, because the relation picker
        // needs it.
        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        assertTrue(Screens.idleUntil(() -> BTEngine.singleton().getSpMgr().getSettingSp()
                .getRelationshipList(false) != null, 10000));
    }

    @Test
    public void createBabyInBindModeMakesItCurrentAndOpensMainTabs() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        clientConfig();
        CreateBabyActivity activity = Robolectric.buildActivity(CreateBabyActivity.class,
                CreateBabyActivity.buildIntent(RuntimeEnvironment.getApplication(), true, true)).setup().get();

        ((EditText) activity.findViewById(R.id.et_baby_name)).setText("小米");
        activity.findViewById(R.id.tv_girl).performClick();
        activity.findViewById(R.id.et_baby_birthday).performClick();
        // Opens the birthday picker and confirms it without changing the date it shows.
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        activity.findViewById(R.id.et_baby_relation).performClick();
        // The relation click starts RelativeListActivity for a result.
        ShadowActivity.IntentForResult relation = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RelativeListActivity.class.getName(), relation.intent.getComponent().getClassName());
        // Robolectric also records the same start in the plain started queue; popping it here
        // means the next plain pop is the MainTabActivity start.
        shadowOf(activity).getNextStartedActivity();
        // Choice id 1 is returned, and the field must then show "妈妈".
        shadowOf(activity).receiveResult(relation.intent, Activity.RESULT_OK,
                new Intent().putExtra(RelativeListActivity.EXTRA_CHOOSE_ID, 1));
        assertEquals("妈妈", ((TextView) activity.findViewById(R.id.et_baby_relation)).getText().toString());
        activity.findViewById(R.id.btn_baby_save).performClick();

        // Saving starts the next screen only after the server replies, hence the wait.
        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server must have made the new baby current for this user, with the typed name, and
        // the local current baby must match.
        Long bid = UserFlows.users().currentBaby(uid);
        assertNotNull(bid);
        assertEquals("小米", UserFlows.users().baby(bid, uid).get("nickName").getAsString());
        assertEquals(bid, UserEngine.singleton().getBabyMgr().getCurrentBaby().getBID());
    }

    @Test
    public void bindBabyMakesTheChosenCardCurrent() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        clientConfig();
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        // The 3L keeps the product in long arithmetic: 3 × 365 × 24 × 3600 × 1000 = 94,608,000,000
        // ms, far above the int maximum of 2,147,483,647.
        long birthday = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        assertEquals(0, UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "大宝", "m", birthday, 1, "妈妈", null)).arg1);
        // The list comes back from the server and goes through filterBabyList, leaving exactly the
        // one baby created.
        BabyListRes res = (BabyListRes) UserFlows.reply("/baby/list/get", babyMgr::requestBabyList).obj;
        ArrayList<BabyData> babies = babyMgr.filterBabyList(res.getList());
        assertEquals(1, babies.size());

        BindBabyActivity activity = Robolectric.buildActivity(BindBabyActivity.class,
                BindBabyActivity.buildIntent(RuntimeEnvironment.getApplication(), babies, false)).setup().get();
        // Lets the screen finish its start-up work and replies before the button is tapped.
        UserFlows.settle();
        // With one card in the list, confirming must make that card current.
        activity.findViewById(R.id.btn_ensure).performClick();

        // The activity finishes with RESULT_OK once the change is confirmed; the server and
        // BabyMgr must agree on the baby id.
        assertTrue(Screens.idleUntil(activity::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(babies.get(0).getBID(), UserFlows.users().currentBaby(uid));
        assertEquals(babies.get(0).getBID(), babyMgr.getCurrentBaby().getBID());
    }
}
