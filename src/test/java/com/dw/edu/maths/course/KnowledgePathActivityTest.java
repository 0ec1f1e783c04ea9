/*
 * Robolectric tests of the knowledge-path screen, opened for a signed-up user through its own
 * intent factory with a lesson id. Each test idles until the screen's request has ended
 * (mRequestId back at 0) and then checks the outcome. Lesson 101 yields a flat list of target and
 * path rows. Lesson 999 leaves the items empty and shows the error view, whose reload button is
 * then used to reach the rows.
 */
package com.dw.edu.maths.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.UserFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The tall screen qualifier gives the path list room to lay out its rows, which the assertions
 * below read back as texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class KnowledgePathActivityTest {

    @Test
    public void showsTheLessonsTargetsWithTheirPaths() {
        UserFlows.signUp();
        KnowledgePathActivity page = Robolectric.buildActivity(KnowledgePathActivity.class,
                KnowledgePathActivity.getIntent(RuntimeEnvironment.getApplication(), 101L)).setup().get();
        // Both conditions matter: an id of 0 alone could hold before any data arrives, so the
        // non-empty items confirm a completed load.
        assertTrue(Screens.idleUntil(() -> page.mRequestId == 0 && !page.mItems.isEmpty(), 10000));
        // two targets, with two paths and one path under them
        assertEquals(5, page.mPathAdapter.getItemCount());
        List<String> texts = Screens.texts(page.mPathList);
        // The first check passes the whole text list as its message, so a failure shows what the
        // rows actually held.
        assertTrue(texts.toString(), texts.contains("认识数字1-5"));
        assertTrue(texts.contains("基础"));
        assertTrue(texts.contains("按顺序数数"));
        assertTrue(texts.contains("手口一致点数"));
        assertTrue(texts.contains("重点"));
    }

    @Test
    public void anUnknownLessonShowsTheErrorViewAndRetries() {
        UserFlows.signUp();
        KnowledgePathActivity page = Robolectric.buildActivity(KnowledgePathActivity.class,
                KnowledgePathActivity.getIntent(RuntimeEnvironment.getApplication(), 999L)).setup().get();
        View empty = page.findViewById(R.id.empty_view);
        // The view is looked up once, before loading, and the same reference is used again after
        // the retry.
        assertTrue(Screens.idleUntil(() -> page.mRequestId == 0 && empty.getVisibility() == View.VISIBLE, 10000));
        assertTrue(page.mItems.isEmpty());

        // Pointing the screen at lesson 101 before tapping reload means a successful retry proves
        // the button issues a new request with the current id. The empty view must then be hidden.
        page.mLessonId = 101L;
        empty.findViewById(R.id.btn_empty_reload).performClick();
        assertTrue(Screens.idleUntil(() -> page.mRequestId == 0 && !page.mItems.isEmpty(), 10000));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
