/*
 * Robolectric tests drive the baby list screen against the test server. The helper signs up a
 * user, creates two babies with each call wrapped in UserFlows.reply for its api path, and
 * switches to the first one. Each test then builds the list activity and idles until both rows are
 * bound. The first test confirms a switch to the second baby and checks that the server and the
 * local BabyMgr agree, then checks which activities the edit and add buttons start. The second
 * test checks that the confirm dialog names the tapped baby.
 */
package com.dw.edu.maths.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.UserFlows;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyBabyListActivityTest {

    /** A signed-up user with two babies, the first one current; returns the uid. */
    static long userWithTwoBabies() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        // Three years before now, in milliseconds: 3 * 365 * 24 * 3600 * 1000 is about 9.46e10,
        // which overflows int, so the 3L keeps the whole product in long.
        long birthday = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "大宝", "m", birthday, 1, "妈妈", null));
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "二宝", "f", birthday, 1, "妈妈", null));
        // The first id in babiesOf order is made current; the tests expect row 0 to show 大宝, the
        // first baby created, with its check mark.
        long first = UserFlows.users().babiesOf(uid).get(0);
        // Asserting that arg1 is 0 makes the setup stop here if the switch request comes back with
        // anything else.
        assertEquals(0, UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(first)).arg1);
        return uid;
    }

    @Test
    public void listsTheBabiesSwitchesTheCurrentOneAndOpensAddAndEdit() {
        long uid = userWithTwoBabies();
        List<Long> bids = UserFlows.users().babiesOf(uid);
        MyBabyListActivity list = Robolectric.buildActivity(MyBabyListActivity.class,
                MyBabyListActivity.buildIntent(RuntimeEnvironment.getApplication(), true, true, true)).setup().get();
        RecyclerView rv = list.findViewById(R.id.list_view);
        // The list binds its rows only after the main looper is idled, so the test polls for up to
        // 10 s until exactly two children exist.
        assertTrue(Screens.idleUntil(() -> rv.getChildCount() == 2, 10000));
        assertEquals("大宝", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_my_baby_item_name)).getText().toString());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.img_my_baby_item_checked).getVisibility());

        // Tapping a row that is not current opens a confirm dialog. Only confirming it starts the
        // switch, so the test waits for the check mark to move to row 1.
        rv.getChildAt(1).performClick();
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        assertTrue(Screens.idleUntil(() -> rv.getChildAt(1).findViewById(R.id.img_my_baby_item_checked)
                .getVisibility() == View.VISIBLE, 10000));
        // The server's record and BabyMgr's current bid must both follow the switch. The cast
        // unboxes the Long so the primitive long overload of assertEquals is used.
        assertEquals(bids.get(1), UserFlows.users().currentBaby(uid));
        assertEquals((long) bids.get(1), UserEngine.singleton().getBabyMgr().getCurrentBid());

        rv.getChildAt(1).findViewById(R.id.img_my_baby_item_edit).performClick();
        // The edit icon starts an activity for result, so the started intent comes from
        // getNextStartedActivityForResult and not getNextStartedActivity.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BabyInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals((long) bids.get(1), edit.intent.getLongExtra(BabyInfoEditActivity.EXTRA_BID, -1));

        list.findViewById(R.id.title_bar_right).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CreateBabyActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add button on the title bar must use request code 170.
        assertEquals(170, add.requestCode);
    }

    @Test
    public void theSwitchDialogNamesTheTappedBaby() {
        userWithTwoBabies();
        MyBabyListActivity list = Robolectric.buildActivity(MyBabyListActivity.class,
                MyBabyListActivity.buildIntent(RuntimeEnvironment.getApplication(), true, true, true)).setup().get();
        RecyclerView rv = list.findViewById(R.id.list_view);
        assertTrue(Screens.idleUntil(() -> rv.getChildCount() == 2, 10000));

        rv.getChildAt(1).performClick();
        // The dialog text is collected from the whole decor view, so the test does not depend on
        // which view inside the dialog holds the message.
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("将二宝设为当前宝宝吗？"));
    }
}
