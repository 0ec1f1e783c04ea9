/*
 * Drives the timetable flow from start to end under Robolectric. A studying baby is set up, and
 * the app's URL helper routes to TimeTableActivity. The test then checks its level tabs, a lesson
 * that is not open, an open lesson and one of that lesson's sections. Each step takes the Intent
 * the previous screen started and builds the next activity from it, so the checks follow the order
 * a user would tap in. List entries are found by their visible text, not by their position.
 */
package com.dw.edu.maths.edustudy.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.interaction.InteractionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class TimeTableActivityTest {

    /**
     * Returns the first direct child whose texts contain the given text. If none matches, it fails
     * and prints every text in the list, so a missing row shows what was on screen.
     */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    @Test
    public void aTabPerLevelAndAnOpenLessonOpensItsSections() {
        StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        new BTUrlHelper(app).goTimeTablePage();
        // Pops the Intent the helper started on the application, which must target
        // TimeTableActivity.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), route.getComponent().getClassName());

        // The activity is built from that same Intent, so it gets whatever extras the helper put
        // in.
        TimeTableActivity table = Robolectric.buildActivity(TimeTableActivity.class, route).setup().get();
        ViewPager pager = table.findViewById(R.id.vp_course_list);
        // The adapter appears only after loading, hence the null check; the two pages are the two
        // level titles checked below.
        assertTrue(Screens.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 10000));
        assertEquals("L1 数与计数", pager.getAdapter().getPageTitle(0));
        assertEquals("L2 形状与空间", pager.getAdapter().getPageTitle(1));

        ViewGroup lessons = pager.findViewById(R.id.coupon_list);
        assertTrue(Screens.idleUntil(() -> Screens.texts(lessons).contains("比较大小"), 10000));
        // This lesson is not open: the click must start nothing and only show the not-open toast.
        row(lessons, "比较大小").performClick();
        assertNull(shadowOf(table).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(table.getString(R.string.edustudy_course_not_open_tip)));

        // Advances the main looper clock by 600 ms, so the next click comes at a later virtual
        // time than the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(lessons, "认识数字1-5").performClick();
        Intent lessonIntent = shadowOf(table).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lessonIntent.getComponent().getClassName());
        // The lesson id travels under "extra_lesson_id"; 101 is the lesson whose row was clicked.
        assertEquals(101L, lessonIntent.getLongExtra("extra_lesson_id", -1));

        LessonActivity lesson = Robolectric.buildActivity(LessonActivity.class, lessonIntent).setup().get();
        ViewGroup sections = lesson.findViewById(R.id.list_view_fragment_today);
        assertTrue(Screens.idleUntil(() -> Screens.texts(sections).contains("亲子互动"), 10000));
        row(sections, "亲子互动").performClick();
        assertEquals(InteractionDetailActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null proves the section click started exactly one activity.
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }
}
