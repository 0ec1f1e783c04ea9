/*
 * Exercises TodayFragment hosted by StudyFlows.host, with the baby's state set first through
 * StudyFlows and a fresh fragment built afterwards so it loads against that state. The cases cover
 * a lesson in progress whose sections each open their own screen, the study page kept in
 * CourseMgr's cache, no course at all, a course that has not started yet, a course with every
 * section done, and a request made for a baby other than the studying one. Lists are searched by
 * visible text, as in the timetable test.
 */
package com.dw.edu.maths.edustudy.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.engine.dao.CourseMgr;
import com.dw.edu.maths.edustudy.course.OutwardTrainingActivity;
import com.dw.edu.maths.edustudy.explanation.EvaluationPrepareActivity;
import com.dw.edu.maths.edustudy.extension.ExtensionListActivity;
import com.dw.edu.maths.edustudy.interaction.InteractionDetailActivity;
import com.dw.edu.maths.edustudy.operationstudy.OperationAndStudyActivity;
import com.dw.edu.maths.edustudy.timetable.TimeTableActivity;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class TodayFragmentTest {

    /**
     * Same lookup as the timetable test: the first child showing the text, or a failure that lists
     * every text on screen.
     */
    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    @Test
    public void beginListsTheLessonAndEachSectionOpensTheScreenOfItsType() {
        StudyFlows.studyingBaby();
        TodayFragment today = TodayFragment.newInstance();
        FragmentActivity host = StudyFlows.host(today);
        ViewGroup list = today.getView().findViewById(R.id.list_view_fragment_today);
        // Waits for the last section title, then checks the lesson title is already listed with
        // it.
        assertTrue(Screens.idleUntil(() -> Screens.texts(list).contains("复习测评"), 10000));
        assertTrue(Screens.texts(list).contains("认识数字1-5"));

        // LinkedHashMap keeps insertion order, so sections are clicked top to bottom. Both
        // evaluation entries map to EvaluationPrepareActivity.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("操作讲授", OperationAndStudyActivity.class);
        screens.put("亲子互动", InteractionDetailActivity.class);
        screens.put("拓展练习", ExtensionListActivity.class);
        screens.put("闯关任务", OutwardTrainingActivity.class);
        screens.put("课后测评", EvaluationPrepareActivity.class);
        screens.put("复习测评", EvaluationPrepareActivity.class);
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            // Moves the looper clock 600 ms before every click, so each tap lands at a later
            // virtual time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            child(list, e.getKey()).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            // The section name is the assertion message, so a failure names the section that
            // opened the wrong screen.
            assertEquals(e.getKey(), e.getValue().getName(), started.getComponent().getClassName());
            // Here the lesson id travels under "extra_lessonId", a different key from the one
            // LessonActivity receives in the timetable test.
            assertEquals(101L, started.getLongExtra("extra_lessonId", -1));
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The right title bar button leads to TimeTableActivity.
        today.getView().findViewById(R.id.title_bar_right).performClick();
        assertEquals(TimeTableActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoadedStudyPageIsKeptAsTheBabysCache() {
        long bid = StudyFlows.studyingBaby();
        CourseMgr courseMgr = StudyEngine.singleton().getCourseMgr();
        // UserFlows.reply returns the reply message for this request; arg1 must be 0 before the
        // cache is read.
        assertEquals(0, UserFlows.reply("/edu/course/v2/study/page/get", () -> courseMgr.requestTodayLessonV2(bid)).arg1);
        // The cache is keyed by baby id, and its study page must hold a begin part after the load.
        assertNotNull(courseMgr.getCacheStudyItems(bid).getStudyPage().getBegin());
    }

    @Test
    public void withoutACourseItShowsTheNoCourseViewAndBeforeTheStartThePreparePage() {
        // With null passed to StudyFlows.baby, the fragment ends up showing no_course_view.
        StudyFlows.baby(null);
        TodayFragment today = TodayFragment.newInstance();
        StudyFlows.host(today);
        View noCourse = today.getView().findViewById(R.id.no_course_view);
        assertTrue(Screens.idleUntil(() -> noCourse.getVisibility() == View.VISIBLE, 10000));

        // A date three days after now (3 × StudyFlows.DAY) makes the fragment load the prepare
        // page in its WebView, not the lesson list.
        StudyFlows.baby(new Date(System.currentTimeMillis() + 3 * StudyFlows.DAY));
        TodayFragment prepare = TodayFragment.newInstance();
        StudyFlows.host(prepare);
        View web = prepare.getView().findViewById(R.id.prepare_webview);
        assertTrue(Screens.idleUntil(() -> "https://web.example/maths/prepare/1.html"
                .equals(shadowOf((android.webkit.WebView) web).getLastLoadedUrl()), 10000));
    }

    @Test
    public void aFinishedCourseShowsTheSummaryWithTheStarsCollected() {
        long bid = StudyFlows.studyingBaby();
        // Nine (lesson, section) pairs across lessons 101, 102 and 201, each marked done through
        // StudyFlows.done before the fragment loads.
        long[][] sections = {{101, 1011}, {101, 1012}, {101, 1013}, {101, 1014}, {101, 1015}, {101, 1016},
                {102, 1021}, {102, 1022}, {201, 2011}};
        for (long[] s : sections) {
            StudyFlows.done(bid, s[0], s[1]);
        }
        TodayFragment today = TodayFragment.newInstance();
        StudyFlows.host(today);
        ViewGroup list = today.getView().findViewById(R.id.list_view_fragment_today);
        assertTrue(Screens.idleUntil(() -> Screens.texts(list).contains("恭喜完成全部课程"), 10000));
        // The star total computed by StudyFlows.study().starAmount for this baby must appear as
        // text in the summary.
        assertTrue(Screens.texts(list).contains(String.valueOf(StudyFlows.study().starAmount(bid))));
    }

    @Test
    public void aRefusedRequestShowsTheNetworkErrorViewWithReload() {
        StudyFlows.studyingBaby();
        BabyData stranger = new BabyData();
        // Baby id 1 replaces the studying baby as current, so the fragment's request is made for a
        // baby the server does not answer for.
        stranger.setBID(1L);
        UserEngine.singleton().getBabyMgr().setCurrentBaby(stranger);
        TodayFragment today = TodayFragment.newInstance();
        StudyFlows.host(today);
        // The reload button is null until the error view is in place, so the check is null-safe
        // before reading its visibility.
        assertTrue(Screens.idleUntil(() -> today.getView().findViewById(R.id.btn_empty_reload) != null
                && today.getView().findViewById(R.id.btn_empty_reload).getVisibility() == View.VISIBLE, 10000));
    }
}
