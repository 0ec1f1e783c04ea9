/*
 * Checks that profile edits reach both the server record and local data. ModifyNickNameActivity
 * saves a trimmed nickname and leaves the stored login phone as it was. UserInfoEditActivity opens
 * ChooseProvinceActivity for a result and sends the two picked ids on to the server. Robolectric
 * starts no activity for another, so each started activity is built from its intent and its result
 * is handed back by hand.
 */
package com.dw.edu.maths.eduuser.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

    /** Taps the list row showing this text. */
    private static void tapRow(ListView list, String text) {
        // Measuring and laying the list out at 1080 by 1920 pixels gives it a real size before
        // performItemClick is called.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Items are compared with equals against getItem, so the adapter must hold the row
        // strings. The first match wins, and its position is passed as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A missing row fails with the text that was sought.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void nicknameAndLocationEditsReachTheServer() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);

        ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class,
                ModifyNickNameActivity.buildIntentForUser(RuntimeEnvironment.getApplication(), phone)).setup().get();
        ((EditText) nick.findViewById(R.id.modify_nick_name_edit)).setText("  豆豆妈  ");
        nick.findViewById(R.id.title_bar_right).performClick();
        assertTrue(Screens.idleUntil(nick::isFinishing, 10000));
        assertEquals("豆豆妈", UserFlows.users().user(uid).get("screenName").getAsString());
        assertEquals("豆豆妈", UserEngine.singleton().getUserMgr().getUserData().getScreenName());

        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                UserInfoEditActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The edit screen is created after the save and shows the new name, so it reads the
        // updated local data.
        assertEquals("豆豆妈", ((TextView) edit.findViewById(R.id.edt_user_info_edit_name)).getText().toString());
        edit.findViewById(R.id.layout_user_info_edit_location).performClick();
        // Tapping the location row starts the picker for a result, and its recorded intent is used
        // to build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        ChooseProvinceActivity province = Robolectric.buildActivity(ChooseProvinceActivity.class, pick.intent).setup().get();
        ListView list = province.findViewById(R.id.list);
        // The same ListView is tapped twice, so after the first tap it must list the second row.
        // The second tap sets RESULT_OK with two ids in extra_ids.
        tapRow(list, "上海");
        tapRow(list, "浦东新区");
        assertEquals(Activity.RESULT_OK, shadowOf(province).getResultCode());
        assertArrayEquals(new int[]{31, 3115}, shadowOf(province).getResultIntent().getIntArrayExtra("extra_ids"));
        // The picker's result is delivered to the edit screen by hand, which then sends the ids to
        // the server.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(province).getResultIntent());

        // The province field is polled because the update is asynchronous. After it appears, the
        // city and the space-joined location are checked.
        assertTrue(Screens.idleUntil(() -> "31".equals(UserFlows.users().user(uid).get("province").getAsString()), 10000));
        JsonObject user = UserFlows.users().user(uid);
        assertEquals("3115", user.get("city").getAsString());
        assertEquals("上海 浦东新区", user.get("location").getAsString());
    }

    @Test
    public void nicknameEditKeepsThePlainPhoneForTheNextLogin() {
        String phone = UserFlows.signUp();

        ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class,
                ModifyNickNameActivity.buildIntentForUser(RuntimeEnvironment.getApplication(), phone)).setup().get();
        ((EditText) nick.findViewById(R.id.modify_nick_name_edit)).setText("豆豆妈");
        nick.findViewById(R.id.title_bar_right).performClick();
        assertTrue(Screens.idleUntil(nick::isFinishing, 10000));
        // The persisted current-user phone must still equal the plain phone after the nickname
        // save.
        assertEquals(phone, BTEngine.singleton().getSpMgr().getPersistSp().getCurrentUserPhone());
    }
}
