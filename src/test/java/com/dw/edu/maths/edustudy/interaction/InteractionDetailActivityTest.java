/*
 * Steps through the interaction detail page for lesson 101, section 1012. The first page shows the
 * tools in a grid, the second offers a card guide dialog, and a last press of the start button
 * opens the interaction video. The video URL must end with the section id.
 */
package com.dw.edu.maths.edustudy.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InteractionDetailActivityTest {

    @Test
    public void stepsThroughToolsAndCardGuideThenPlaysTheInteractionVideo() {
        long bid = StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        // The page is built straight from its own buildIntent with the baby, lesson, course and
        // section ids, not reached through navigation.
        InteractionDetailActivity page = Robolectric.buildActivity(InteractionDetailActivity.class,
                InteractionDetailActivity.buildIntent(app, bid, 101, StudyFlows.COURSE_ID, 1012)).setup().get();
        RecyclerView tools = page.findViewById(R.id.tools_list);
        // The tools list turns visible once the section has loaded, and the item count is read
        // only after that.
        assertTrue(Screens.idleUntil(() -> tools.getVisibility() == View.VISIBLE, 10000));
        // three tools and two empty cells filling the last row of the two-column grid
        assertEquals(5, tools.getAdapter().getItemCount());
        assertEquals("准备教具", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // One press of the start button moves to the second page, whose label reads 第2页 right
        // after the click.
        page.findViewById(R.id.tv_start_study).performClick();
        assertEquals("第2页", ((TextView) page.findViewById(R.id.tv_page)).getText().toString());
        page.findViewById(R.id.tv_card_guide).performClick();
        // Screens.dialog() returns the dialog the click opened, and its window must contain the
        // card-guide title.
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("卡片指引"));
        // The dialog is dismissed before the next press, so the click reaches the page itself.
        Screens.dialog().dismiss();

        // The clock is moved on 600 ms before the start button is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.findViewById(R.id.tv_start_study).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video URL is checked only by its ending, so the server base in front of
        // /edu/media/video/1012.mp4 can be anything.
        assertTrue(video.getStringExtra(VideoActivity.KEY_EXTRA_URL).endsWith("/edu/media/video/1012.mp4"));
    }
}
