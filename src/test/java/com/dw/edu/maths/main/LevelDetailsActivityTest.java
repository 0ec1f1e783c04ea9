/*
 * Checks that the level-details screen shows a course level fetched from the test backend through
 * the course manager, and that it closes when its back button is tapped. The level is fetched
 * first and handed in through the screen's own intent builder, so the asserted texts come from
 * that backend reply.
 */
package com.dw.edu.maths.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dw.edu.maths.R;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LevelDetailsActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheLevelFromTheServerAndClosesOnBack() {
        long bid = StudyFlows.studyingBaby();
        // UserFlows.reply runs the request for the given path and hands back the reply message;
        // its obj is cast to Response<CourseLevel>, and that unchecked cast is why the method
        // suppresses warnings.
        CourseLevel level = ((Response<CourseLevel>) UserFlows.reply("/edu/course/v2/level/detail/get",
                () -> StudyEngine.singleton().getCourseMgr().getEduCourseLevelDetailV2(bid, 11)).obj).data;

        LevelDetailsActivity details = Robolectric.buildActivity(LevelDetailsActivity.class,
                LevelDetailsActivity.buildIntent(RuntimeEnvironment.getApplication(), level)).setup().get();
        // Each text view is compared with the matching field of the backend level, so a field
        // wired to the wrong view fails here.
        assertEquals("L1 数与计数", details.tvTitle.getText().toString());
        assertEquals("认识1-10，会数数", details.tvConcept.getText().toString());
        assertEquals("按颜色和大小分类", details.tvCollections.getText().toString());
        assertEquals("认识圆形和方形", details.tvGrapics.getText().toString());
        assertEquals("比较多少", details.tvMeasure.getText().toString());

        // Tapping back must call finish; isFinishing turns true as soon as finish is called, even
        // before Robolectric destroys the activity.
        details.findViewById(R.id.iv_back).performClick();
        assertTrue(details.isFinishing());
    }
}
