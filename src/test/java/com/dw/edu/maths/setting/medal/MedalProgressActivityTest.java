/*
 * Opens the medal progress screen for medal 301 and checks it starts empty. It then sets a medal
 * with three lessons out of order directly on the activity and calls loadData, expecting the title
 * and one progress step per lesson, laid out by lesson order.
 */
package com.dw.edu.maths.setting.medal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.course.api.CourseStudyMedal;
import com.dw.edu.maths.edubean.course.api.CourseUnitLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MedalProgressActivityTest {

    /**
     * Builds a lesson with only its order and status set; status may be null.
     */
    private static CourseUnitLesson lesson(int order, Integer status) {
        CourseUnitLesson l = new CourseUnitLesson();
        l.setOrder(order);
        l.setStatus(status);
        return l;
    }

    @Test
    public void showsTheMedalsLessonsInTheirOrder() {
        MedalProgressActivity progress = Robolectric.buildActivity(MedalProgressActivity.class,
                MedalProgressActivity.buildIntent(RuntimeEnvironment.getApplication(), 301)).setup().get();
        assertEquals(301, progress.mId);
        // No medal has been set yet, so the progress view has no steps.
        assertEquals(0, progress.medalProgressView.allCount);

        CourseStudyMedal medal = new CourseStudyMedal();
        medal.setTitle("数数小达人");
        medal.setDesc("学完三课");
        // Orders 3, 1, 2 with statuses 2, 0 and null, so the labels only come out as lessons 1 to
        // 3 if loadData sorts by order.
        medal.setLessons(new ArrayList<>(Arrays.asList(lesson(3, 2), lesson(1, 0), lesson(2, null))));
        progress.medal = medal;
        // Called by hand after setting medal, so the screen renders this medal without fetching
        // one.
        progress.loadData();

        assertEquals("数数小达人", progress.mMedalNameTv.getText().toString());
        assertEquals(3, progress.medalProgressView.allCount);
        assertArrayEquals(new int[]{0, 1, 2}, progress.medalProgressView.orderList);
        assertEquals(Arrays.asList("第1课", "第2课", "第3课"), progress.medalProgressView.textList);
    }
}
