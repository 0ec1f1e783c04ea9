/*
 * A single Robolectric test drives the IM provider through BTUrlHelper across a whole session. It
 * connects and sees the greeting counted as unread, then asks the AI service and hands over to a
 * human. Each step is checked against the test server's conversation and the engine's service
 * record. It then opens the message-group screen to compare the unread badge and last text, and
 * finally shuts down and clears the cache. Each step depends on the one before it, since the
 * unread count grows by one per incoming message: 1, then 2, then 3.
 */
package com.dw.edu.maths.eduim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;
import com.dw.edu.maths.server.ImApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The IM provider as other modules reach it through BTUrlHelper, and the message-group screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class IMProviderTest {

    /**
     * A new helper is built for every call; nothing is kept between the calls.
     */
    private static BTUrlHelper helper() {
        return new BTUrlHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theProviderConnectsAsksAndHandsOverAndTheGroupListShowsTheConversation() {
        MallFlows.newUser();
        long uid = IMEngine.singleton().getUId();
        helper().imConnect();
        ImFlows.waitFor(() -> helper().getUnReadMsgCount() == 1);

        helper().aiService("怎么切换宝宝？", "order:1");
        // Three server messages after the question: the greeting, the question itself and its
        // answer.
        ImFlows.waitFor(() -> ImFlows.conversation(uid).size() == 3);
        // The record is polled until its type reaches 8, because the answer arrives after the
        // server's copy of the conversation is updated.
        ImFlows.waitFor(() -> IMEngine.singleton().getImMgr().getServiceRecord().getType() == 8);
        assertEquals(2, (int) helper().getUnReadMsgCount());
        IMServiceMessageV1 answer = IMEngine.singleton().getImMgr().getServiceRecord();
        assertTrue(answer.getContent().contains("怎么切换宝宝？"));

        helper().humanService("order:1");
        ImFlows.waitFor(() -> helper().getUnReadMsgCount() == 3);
        List<JsonObject> all = ImFlows.conversation(uid);
        // The engine's latest service record must carry the id of the server's last message,
        // meaning the handover reply has been received locally.
        ImFlows.waitFor(() -> IMEngine.singleton().getImMgr().getServiceRecord().getMsgId() == all.get(all.size() - 1).get("msgId").getAsLong());
        assertTrue(ImFlows.im().conversations.get("uid:" + uid).human);

        helper().goMsgGroupPage();
        MsgGroupActivity group = MallFlows.opened(null, MsgGroupActivity.class);
        // The group screen shows the same unread count, 3, and the content of the server's last
        // message.
        assertEquals("3", ((TextView) group.findViewById(R.id.msg_group_unread_tv)).getText().toString());
        assertEquals(all.get(all.size() - 1).get("content").getAsString(),
                ((TextView) group.findViewById(R.id.msg_group_last_tv)).getText().toString());

        helper().sendShutDownImmediatelyAction();
        // Shutdown takes effect at once, so this is asserted without waiting.
        assertFalse(IMEngine.singleton().getImMgr().isConnected());
        helper().deleteImCache();
        // Clearing the cache resets the unread count to 0 and empties the local message list.
        assertEquals(0, (int) helper().getUnReadMsgCount());
        assertTrue(IMEngine.singleton().getImMgr().getServiceMsgList().isEmpty());
    }
}
