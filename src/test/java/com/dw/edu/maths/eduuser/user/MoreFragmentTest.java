/*
 * Checks that MoreFragment, attached to a bare FragmentActivity, shows the signed-up phone as the
 * user name, the current baby's name and a reminder view. The baby is created and made current
 * through BabyMgr calls sent via UserFlows.reply before the fragment is added, so the data is in
 * place when the fragment first draws.
 */
package com.dw.edu.maths.eduuser.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MoreFragmentTest {

    @Test
    public void showsUserAndCurrentBabyAndRemindsToSetAPassword() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        // The birth time is 400 days of milliseconds before now; the long literal keeps the
        // product from overflowing int.
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "糖糖", "f",
                System.currentTimeMillis() - 400L * 24 * 3600 * 1000, 1, "妈妈", null));
        // The new baby's id is read back from the server records, because createBaby is only
        // driven through reply here.
        long bid = UserFlows.users().babiesOf(uid).get(0);
        UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreFragment more = MoreFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is non-null for the checks
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();

        assertEquals(phone, ((TextView) more.getView().findViewById(R.id.tv_more_user_name)).getText().toString());
        assertEquals("糖糖", ((TextView) more.getView().findViewById(R.id.tv_baby_name)).getText().toString());
        View remind = more.getView().findViewById(R.id.tv_more_set_des);
        // Only the reminder is polled, because its visibility is set later than the name fields,
        // which are already filled after commitNow.
        assertTrue(Screens.idleUntil(() -> remind.getVisibility() == View.VISIBLE, 10000));
    }
}
