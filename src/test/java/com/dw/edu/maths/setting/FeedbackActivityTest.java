/*
 * Tests the feedback screen against the test backend. It covers the contact rows built from the
 * server's "name:value" strings, refusing to send an empty text, sending a text together with the
 * contact, and dropping rows when the contact list gets shorter. The server's CommonApi module
 * records each feedback it receives, so the tests read that list to see what reached the backend.
 */
package com.dw.edu.maths.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.server.CommonApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedbackActivityTest {

    @Test
    public void refusesAnEmptyTextThenSendsTheTextWithTheContact() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        CommonApi common = TestApp.server().module(CommonApi.class);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup contacts = feedback.findViewById(R.id.layout_feedback_contacts);
        // The contacts layout becomes visible only once contacts are shown, so the test waits for
        // that before counting rows.
        assertTrue(Screens.idleUntil(() -> contacts.getVisibility() == View.VISIBLE, 10000));
        // each server contact "name:value" shows as its name and its value
        assertEquals(2, contacts.getChildCount());
        View hours = contacts.getChildAt(1);
        // The second row splits its contact at the colon: the name, with ": " appended, goes in
        // the first field and the value goes in the second.
        assertEquals("服务时间: ", ((TextView) hours.findViewById(R.id.tv_feedback_contact_item_1)).getText().toString());
        assertEquals("工作日 9点-18点", ((TextView) hours.findViewById(R.id.tv_feedback_contact_item_2)).getText().toString());

        int before = common.feedbacks.size();
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        // An empty text is refused with a toast. UserFlows.settle then lets any queued work run,
        // so the unchanged feedback count shows that nothing was sent.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        UserFlows.settle();
        assertEquals(before, common.feedbacks.size());

        ((EditText) feedback.findViewById(R.id.edt_feedback_content)).setText("题目太难了");
        ((EditText) feedback.findViewById(R.id.edt_feedback_phone_email)).setText("a@b.c");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        // The screen finishes only after the send is answered, so isFinishing is polled.
        assertTrue(Screens.idleUntil(feedback::isFinishing, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject sent = common.feedbacks.get(common.feedbacks.size() - 1).getAsJsonObject();
        assertEquals(uid, sent.get("uid").getAsLong());
        // The sent text joins the content and the contact with % separators. Only the start is
        // compared, since more may follow the second %.
        assertTrue(sent.get("text").getAsString().startsWith("题目太难了%a@b.c%"));
    }

    @Test
    public void aShorterContactListDropsTheOldRowsAndValues() {
        UserFlows.signUp();
        // Three contacts are cached before the screen opens, one more than the server returns.
        BTEngine.singleton().getSpMgr().getSettingSp().setFeedbackContact(
                Arrays.asList("客服电话:400-000-0000", "服务时间:工作日 9点-18点", "客服QQ:12345"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup contacts = feedback.findViewById(R.id.layout_feedback_contacts);
        // the cached list shows first; the server's list has two contacts: the third row goes
        assertTrue(Screens.idleUntil(() -> contacts.getChildCount() == 2, 10000));

        // One entry with no colon: the row count drops to 1, and the value field of the remaining
        // row is cleared to "" instead of keeping the old value.
        feedback.updateContacts(Collections.singletonList("客服电话"));
        assertEquals(1, contacts.getChildCount());
        assertEquals("", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_feedback_contact_item_2)).getText().toString());
    }
}
