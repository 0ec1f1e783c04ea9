package com.dw.edu.maths.eduim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.server.ImApi;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Steps the IM tests share: a signed-in user's chat opened by the route the mall's service buttons
 * use, a text typed and sent, and the user's conversation on the backend replacement.
 */
public final class ImFlows {
    private ImFlows() {
    }

    public static ImApi im() {
        return TestApp.server().module(ImApi.class);
    }

    /** The signed-in user's conversation on the server. */
    public static List<JsonObject> conversation(long uid) {
        ImApi.Conversation c = im().conversations.get("uid:" + uid);
        return c == null ? java.util.Collections.<JsonObject>emptyList() : c.messages;
    }

    /**
     * A new signed-in user's chat with customer service, opened as the mall opens it; the test
     * destroys it at the end (the engine's message looper outlives the test's application).
     */
    public static ActivityController<ChatActivity> openChat() {
        MallFlows.newUser();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goServicePage(null, null, 5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText(text);
        chat.findViewById(R.id.chat_send_tv).performClick();
    }

    /** Runs the main looper until cond holds, for up to 15 s of real time. */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met");
    }

    /** Waits until a row of the list shows a text containing this one. */
    public static void listShows(RecyclerView list, String text) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            return Screens.texts(list).stream().anyMatch(t -> t.contains(text));
        });
    }
}
