/*
 * Follows the explanation section (lesson 101, section 1011) from its summary page into
 * SimpleVideoActivity. The player loads the section video from the server and plays it to the end.
 * Only after the video ends may the explanation page start the finish page and close itself.
 */
package com.dw.edu.maths.edustudy.operationstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.video.SimpleVideoActivity;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OperationAndStudyActivityTest {

    @Test
    public void showsTheExplanationPlaysItsVideoAndAFinishedVideoOpensTheDonePage() {
        long bid = StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the page is built, so any check of them during
        // the flow finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        OperationAndStudyActivity page = Robolectric.buildActivity(OperationAndStudyActivity.class,
                OperationAndStudyActivity.buildIntent(app, bid, 101, StudyFlows.COURSE_ID, 1011)).setup().get();
        TextView count = page.findViewById(R.id.tv_operation_number);
        // The mission count 03 is loaded first, and the video duration value 05 is then read from
        // the same page without waiting.
        assertTrue(Screens.idleUntil(() -> "03".equals(count.getText().toString()), 10000));
        assertEquals("05", ((TextView) page.findViewById(R.id.tv_video_duration_value)).getText().toString());

        page.findViewById(R.id.tv_start_study).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), video.getComponent().getClassName());

        // the player loads the section video from the server (30.72 s) and plays it to its end
        SimpleVideoActivity player = Robolectric.buildActivity(SimpleVideoActivity.class, video).setup().get();
        TextView total = player.findViewById(R.id.tv_total_pos);
        // The total is shown in whole minutes and seconds, so the 30.72 s video reads 00:30 and
        // its fraction is dropped.
        assertTrue(Screens.idleUntil(() -> "00:30".equals(total.getText().toString()), 10000));
        // the frame takes the video's shape (320x256)
        View frame = player.findViewById(R.id.surface_container);
        // The frame ratio is checked by cross-multiplying, so no division is done: a frame 320
        // wide must be 256 tall. Requiring a height above 0 keeps an unmeasured 0 by 0 frame from
        // passing.
        assertTrue(Screens.idleUntil(() -> frame.getHeight() > 0 && frame.getWidth() * 256 == frame.getHeight() * 320, 5000));
        // While the video has not ended, the explanation page must not have started anything.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // Moving the clock on 31 s passes the 30.72 s length, so playback finishes and the page
        // reacts to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(InteractionFinishActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Starting the finish page also finishes the explanation page.
        assertTrue(page.isFinishing());
    }
}
