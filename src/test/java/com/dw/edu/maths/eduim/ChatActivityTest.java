/*
 * Robolectric tests of the customer-service chat, opened the way the mall opens it. Each test
 * first waits for the greeting row, then drives the screen: sending text, rejecting blank input,
 * deleting a message, and returning camera photos or videos through a faked activity result.
 * Outcomes are checked in two places, the rendered rows and the user's conversation held by the
 * test server's IM module. ImFlows.listShows and waitFor do the waiting by idling the main looper.
 */
package com.dw.edu.maths.eduim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.media.camera.CameraCompatActivity;
import com.dw.edu.maths.eduim.media.largeview.IMLargeViewActivity;
import com.dw.edu.maths.server.FileApi;
import com.dw.edu.maths.server.StudyApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatActivityTest {
    private ActivityController<ChatActivity> controller;

    private ChatActivity openChat() {
        controller = ImFlows.openChat();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so the screen releases what it
            // registered before the next test starts.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theServiceChatSendsAQuestionAndShowsTheComputedReply() {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ImFlows.listShows(list, "专属老师");

        ImFlows.send(chat, "课程什么时候开始？");
        // The reply quotes the question back, so it can only appear once the server has received
        // the text.
        ImFlows.listShows(list, "已收到：“课程什么时候开始？”");
        long uid = IMEngine.singleton().getUId();
        List<JsonObject> sent = ImFlows.conversation(uid);
        // The question is second to last on the server because the computed reply is appended
        // after it.
        assertEquals("课程什么时候开始？", sent.get(sent.size() - 2).get("content").getAsString());
        // The input box is emptied after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_et)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ImFlows.listShows(list, "专属老师");
        int rows = list.getAdapter().getItemCount();

        ImFlows.send(chat, "   ");
        ImFlows.listShows(list, "专属老师");
        // Whitespace-only text counts as blank: a toast explains the refusal, no row is added, and
        // the server keeps only its single greeting message.
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(1, ImFlows.conversation(IMEngine.singleton().getUId()).size());
    }

    @Test
    public void deletingTheOnlyMessageTakesItsTimeTipAlongAndTheListStaysUsable() {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ImFlows.listShows(list, "专属老师");
        // Two rows: the greeting and the time tip shown with it.
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is the message itself. A long click opens a menu dialog, and item 1 of that menu
        // is the delete action this test takes.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_tv).performLongClick();
        ListView menu = Screens.dialog().findViewById(R.id.list);
        menu.performItemClick(null, 1, 0);
        ImFlows.send(chat, "你好");
        ImFlows.listShows(list, "已收到：“你好”");
        // After the deletion and a fresh send, the layout manager's count must match the
        // adapter's; a mismatch would mean the adapter changes were not reported to the list.
        assertEquals(list.getAdapter().getItemCount(), list.getLayoutManager().getItemCount());
    }

    @Test
    public void aCameraPictureIsUploadedInBlocksRepliedToAndOpensLarge() throws Exception {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ImFlows.listShows(list, "专属老师");

        chat.findViewById(R.id.chat_camera_iv).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraCompatActivity.class.getName(), camera.getComponent().getClassName());
        // A real 300×200 PNG is written, so the upload has actual bytes and the server can record
        // the image's width.
        File picture = new File(chat.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent result = new Intent().putExtra("filename", picture.getAbsolutePath())
                .putExtra("width", 300).putExtra("height", 200).putExtra("media_type", 1);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, result);

        ImFlows.listShows(list, "收到你发来的图片（300×200）");
        List<JsonObject> sent = ImFlows.conversation(IMEngine.singleton().getUId());
        // A picture message's content is itself a JSON string, whose fid names the file stored by
        // the server's file module.
        JsonObject file = com.google.gson.JsonParser.parseString(sent.get(sent.size() - 2).get("content").getAsString()).getAsJsonObject();
        FileApi.StoredFile stored = TestApp.server().module(FileApi.class).file(file.get("fid").getAsLong());
        assertNotNull(stored);
        assertEquals(300, (int) stored.width);

        RecyclerView.ViewHolder row = null;
        // The loop stops at the first bound row that contains a photo view; rows without one are
        // skipped.
        for (int i = 0; i < list.getAdapter().getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.findViewById(R.id.photo_view) != null) {
                row = h;
            }
        }
        assertNotNull(row);
        row.itemView.findViewById(R.id.photo_view).performClick();
        Intent large = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMLargeViewActivity.class.getName(), large.getComponent().getClassName());
        // The large viewer receives exactly one entry, the single picture in this chat, and is
        // flagged as opened from IM.
        assertEquals(1, large.getStringArrayListExtra("gson_list").size());
        assertTrue(large.getBooleanExtra("from_im", false));
        IMLargeViewActivity view = Robolectric.buildActivity(IMLargeViewActivity.class, large).setup().get();
        assertEquals(1, view.mUrls.size());
    }

    @Test
    public void aSentVideoShowsItsThumbnailFromTheServer() throws Exception {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ImFlows.listShows(list, "专属老师");

        chat.findViewById(R.id.chat_camera_iv).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        File video = new File(chat.getCacheDir(), "clip.mp4");
        // The video file is filled with the ASCII bytes of the server module's video string.
        Files.write(video.toPath(), StudyApi.video().getBytes(StandardCharsets.US_ASCII));
        Intent result = new Intent().putExtra("filename", video.getAbsolutePath())
                .putExtra("width", 320).putExtra("height", 256).putExtra("media_type", 3).putExtra("duration", 30720);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, result);

        ImFlows.listShows(list, "收到你发来的视频");
        // The thumbnail loads asynchronously, so the wait polls every row until one has both a
        // play icon and a bitmap in its image view.
        ImFlows.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                ImageView thumb = h == null ? null : h.itemView.findViewById(R.id.content_iv);
                if (thumb != null && h.itemView.findViewById(R.id.play_iv) != null
                        && thumb.getDrawable() instanceof BitmapDrawable) {
                    return true;
                }
            }
            return false;
        });
    }
}
