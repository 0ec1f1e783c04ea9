/*
 * Checks the page shown after a day's section is done. The test marks section 1011 of lesson 101
 * done through the course manager against the test backend, stores the returned share data the way
 * the finish page does, and opens the page for that section. The page's count and description must
 * match that data. Tapping share must start the share screen for the section and, asynchronously,
 * add a clock-in for the baby on the backend.
 */
package com.dw.edu.maths.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSectionDone;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneResult;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.TodayTaskDoneShareActivity;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.engine.dao.CourseMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TodayTaskDoneActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheShareDataOfTheDoneSectionAndClocksInOnShare() {
        long bid = StudyFlows.studyingBaby();
        CourseMgr courseMgr = StudyEngine.singleton().getCourseMgr();
        CourseSectionDone done = new CourseSectionDone();
        done.setBid(bid);
        done.setCourseId(StudyFlows.COURSE_ID);
        done.setLessonId(101L);
        done.setSectionId(1011L);
        done.setStatus(0);
        // The reply's obj is cast to Response<CourseSectionDoneResult>; that unchecked cast is why
        // the method suppresses warnings.
        CourseSectionDoneResult result = ((Response<CourseSectionDoneResult>) UserFlows.reply("/edu/course/section/done/v2",
                () -> courseMgr.requestDoneSectionV2(done)).obj).data;
        // kept as the finish page keeps it
        courseMgr.setShareData(101, StudyFlows.COURSE_ID, 1011, result.getShareData());

        // The page gets the same lesson, course and section ids that were passed to setShareData,
        // which ties it to the data stored above.
        TodayTaskDoneActivity page = Robolectric.buildActivity(TodayTaskDoneActivity.class,
                TodayTaskDoneActivity.buildIntent(RuntimeEnvironment.getApplication(), 101, StudyFlows.COURSE_ID, 1011)).setup().get();
        assertEquals("1", page.mNumTv.getText().toString());
        // The expected description formats the same string resource with the baby's name instead
        // of hardcoding the full text.
        assertEquals(page.getString(R.string.today_task_done_des, "豆豆"), page.mDesTv.getText().toString());

        page.findViewById(R.id.btn_today_task_done_share).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TodayTaskDoneShareActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default returned when the extra is missing, so a missing section id fails the
        // comparison with 1011.
        assertEquals(1011L, next.getLongExtra("extra_section", -1));
        // The clock-in is not recorded when the click returns, so the test polls the backend's
        // clocks map for this baby for up to 10000 ms. A null set means the baby has no clock-in
        // yet.
        assertTrue(Screens.idleUntil(() -> {
            Set<Long> clocked = StudyFlows.study().clocks.get(bid);
            return clocked != null && clocked.contains(1011L);
        }, 10000));
    }
}
