/*
 * Walks the extension practice page for lesson 101, section 1013, through its steps. The first
 * step shows the tools, and the second shows two-digit knowledge and mission counts with a link to
 * a target page. The target page lists two targets, and a later press of the same start button
 * opens the finish page.
 */
package com.dw.edu.maths.edustudy.extension;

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
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.target.ExtensionStudyTargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class ExtensionListActivityTest {

    @Test
    public void showsToolsThenTargetsAndTheLastStepCompletesThePractice() {
        long bid = StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        ExtensionListActivity page = Robolectric.buildActivity(ExtensionListActivity.class,
                ExtensionListActivity.buildIntent(app, bid, 101, StudyFlows.COURSE_ID, 1013)).setup().get();
        View tools = page.findViewById(R.id.first_view);
        // The tools view turns visible only after the section loads, so the test polls for up to
        // 10 s before reading its label.
        assertTrue(Screens.idleUntil(() -> tools.getVisibility() == View.VISIBLE, 10000));
        assertEquals("练习教具", ((TextView) page.findViewById(R.id.tv_tools_name)).getText().toString());

        // The counts are read right after the click without waiting, because the section data was
        // already loaded for the first step.
        page.findViewById(R.id.tv_start_study).performClick();
        // Counts are zero-padded to two digits: 02 knowledge points and 03 missions.
        assertEquals("02", ((TextView) page.findViewById(R.id.tv_knowledge_count)).getText().toString());
        assertEquals("03", ((TextView) page.findViewById(R.id.tv_mission_count)).getText().toString());
        page.findViewById(R.id.report_container).performClick();
        Intent targetIntent = shadowOf(page).getNextStartedActivity();
        // The target page is built from the intent that the report container started.
        ExtensionStudyTargetActivity target = Robolectric.buildActivity(ExtensionStudyTargetActivity.class, targetIntent).setup().get();
        RecyclerView targets = target.findViewById(R.id.target_list);
        // The main looper is drained so the target list has its data before the adapter count of 2
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, targets.getAdapter().getItemCount());
        assertTrue(Screens.texts(targets).contains("按顺序数到5"));
        assertTrue(Screens.texts(targets).contains("1. 排卡片"));

        // The clock is moved on 600 ms before the same start button is pressed again, the same
        // pause the interaction detail test uses before its last click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.findViewById(R.id.tv_start_study).performClick();
        // That press is expected to start the finish page at once, with no further idling.
        assertEquals(InteractionFinishActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
