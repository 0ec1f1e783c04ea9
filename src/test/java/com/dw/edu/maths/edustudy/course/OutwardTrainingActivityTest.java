/*
 * Opens the outward-training page for lesson 101, section 1014, for a baby that is studying the
 * course. It waits for the first step to load, then moves to the second step and follows the
 * report container to the target page. The target page must list exactly one target with its title
 * and numbered item.
 */
package com.dw.edu.maths.edustudy.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.target.OutWardStudyTargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class OutwardTrainingActivityTest {

    @Test
    public void theSecondStepShowsTheTrainingTargets() {
        long bid = StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        // Lesson 101 and section 1014 are the same ids that the star test marks done through
        // StudyFlows.done.
        OutwardTrainingActivity page = Robolectric.buildActivity(OutwardTrainingActivity.class,
                OutwardTrainingActivity.buildIntent(app, bid, 101, StudyFlows.COURSE_ID, 1014)).setup().get();
        View tools = page.findViewById(R.id.first_view);
        // first_view becomes visible only after the section has loaded, so the test polls for it
        // before clicking anything.
        assertTrue(Screens.idleUntil(() -> tools.getVisibility() == View.VISIBLE, 10000));

        // The first click moves past the tools step, and the report container on the next step is
        // what starts the target page.
        page.findViewById(R.id.tv_start_study).performClick();
        page.findViewById(R.id.report_container).performClick();
        Intent targetIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(OutWardStudyTargetActivity.class.getName(), targetIntent.getComponent().getClassName());
        OutWardStudyTargetActivity target = Robolectric.buildActivity(OutWardStudyTargetActivity.class, targetIntent).setup().get();
        RecyclerView targets = target.findViewById(R.id.target_list);
        // The target list is filled through the main looper, so the looper is drained before the
        // adapter count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, targets.getAdapter().getItemCount());
        assertTrue(Screens.texts(targets).contains("找一找"));
        assertTrue(Screens.texts(targets).contains("1. 找树叶"));
    }
}
