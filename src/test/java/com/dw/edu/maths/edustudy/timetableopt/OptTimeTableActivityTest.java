/*
 * Opens OptTimeTableActivity with no extras, for a baby set up with null passed to
 * StudyFlows.baby. It types StudyFlows.COURSE_ID into the dialog the screen asks with, confirms,
 * and checks that the pager fills with that course's two levels.
 */
package com.dw.edu.maths.edustudy.timetableopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OptTimeTableActivityTest {

    @Test
    public void theCourseIdAskedForBringsItsLevels() {
        StudyFlows.baby(null);
        OptTimeTableActivity opt = Robolectric.buildActivity(OptTimeTableActivity.class).setup().get();
        // Screens.dialog returns the dialog showing after setup; the course id is read from its
        // field when confirm is clicked.
        Dialog ask = Screens.dialog();
        ((EditText) ask.findViewById(R.id.et_courseId)).setText(String.valueOf(StudyFlows.COURSE_ID));
        ask.findViewById(R.id.bt_confirm).performClick();

        ViewPager pager = opt.findViewById(R.id.vp_course_list);
        // Two pages must load; only the second title is checked here, since the first matches the
        // timetable test.
        assertTrue(Screens.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 10000));
        assertEquals("L2 形状与空间", pager.getAdapter().getPageTitle(1));
    }
}
