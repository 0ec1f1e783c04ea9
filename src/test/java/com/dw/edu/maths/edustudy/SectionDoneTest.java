/*
 * Covers what follows finishing a study section: the done page reports the section, awards stars
 * and saves the share card, the star page submits a picked evaluation answer, and finishing the
 * last section of a lesson leaves a lesson-done page that the Today tab opens later. Results are
 * checked both on screen and in the study backend given by StudyFlows.study(). Steps in each test
 * follow the real order of pages, since each intent is read from the page that started it.
 */
package com.dw.edu.maths.edustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneAnswer;
import com.dw.edu.maths.edubean.course.api.CourseSectionDonePage;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneQuestion;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.today.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class SectionDoneTest {

    @Test
    public void theDonePageReportsTheSectionAwardsStarsAndSavesTheShareCard() {
        // Lesson 101, section 1011 of the baby's course is reported as done.
        long bid = StudyFlows.studyingBaby();
        Application app = RuntimeEnvironment.getApplication();
        InteractionFinishActivity done = Robolectric.buildActivity(InteractionFinishActivity.class,
                InteractionFinishActivity.buildIntent(app, 101, StudyFlows.COURSE_ID, 1011, null)).setup().get();
        TextView title = done.findViewById(R.id.tv_title);
        // The title is set once the report has been answered, hence the wait.
        assertTrue(Screens.idleUntil(() -> "操作讲授 完成啦".equals(title.getText().toString()), 10000));
        assertEquals("获得1颗星星", ((TextView) done.findViewById(R.id.tv_star_text)).getText().toString());
        // The backend has credited the baby with 1 star.
        assertEquals(1, StudyFlows.study().starAmount(bid));

        // The done page starts the star-gain page on its own, and that page shows "+1".
        Intent gain = shadowOf(done).getNextStartedActivity();
        assertEquals(StarGainActivity.class.getName(), gain.getComponent().getClassName());
        StarGainActivity star = Robolectric.buildActivity(StarGainActivity.class, gain).setup().get();
        assertEquals("+1", ((TextView) star.findViewById(R.id.tv_star_num)).getText().toString());

        done.findViewById(R.id.iv_share).performClick();
        Intent shareIntent = shadowOf(done).getNextStartedActivity();
        assertEquals(TodayTaskDoneShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        // Storage permissions are granted before the share page is built so the save is not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TodayTaskDoneShareActivity share = Robolectric.buildActivity(TodayTaskDoneShareActivity.class, shareIntent).setup().get();
        // Files are counted before the save so exactly one new file can be expected.
        int before = count(new File(FileConfig.SAVE_DIR));
        share.findViewById(R.id.save_view).performClick();
        assertEquals(before + 1, count(new File(FileConfig.SAVE_DIR)));
    }

    @Test
    public void theNormalAnswerWithoutAnEmotionIsSubmittedWhenPicked() {
        StudyFlows.studyingBaby();
        CourseSectionDoneAnswer normal = new CourseSectionDoneAnswer();
        normal.setTitle("一般");
        CourseSectionDoneQuestion question = new CourseSectionDoneQuestion();
        // The question has a single answer titled "一般", so whatever is submitted has to be this
        // answer.
        question.setAnswers(new ArrayList<>(Collections.singletonList(normal)));
        CourseSectionDonePage page = new CourseSectionDonePage();
        page.setQuestion(question);
        // TYPE_ONLY_SHOW_COURSE_EVALUATION opens the star page with only the evaluation to answer.
        StarGainActivity star = Robolectric.buildActivity(StarGainActivity.class, StarGainActivity.buildIntent(
                RuntimeEnvironment.getApplication(), StudyFlows.COURSE_ID, 1011, 101, page,
                StarGainActivity.TYPE_ONLY_SHOW_COURSE_EVALUATION)).setup().get();
        // The answers already stored set the index where the new one must land.
        int before = StudyFlows.study().answers.size();
        star.findViewById(R.id.normal_emoji_view).performClick();
        star.findViewById(R.id.tv_emoji_submit).performClick();
        // The submit is asynchronous, so the test polls until the backend has one more answer.
        assertTrue(Screens.idleUntil(() -> StudyFlows.study().answers.size() > before, 10000));
        // The stored entry keeps the question with its answers, and the first answer's title is
        // "一般".
        assertEquals("一般", StudyFlows.study().answers.get(before).getAsJsonObject("question")
                .getAsJsonArray("answers").get(0).getAsJsonObject().get("title").getAsString());
    }

    /**
     * dir.list() returns null when the folder does not exist yet, which counts as 0 files.
     */
    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void finishingTheLastSectionOfALessonShowsTheLessonDonePage() {
        long bid = StudyFlows.studyingBaby();
        // Sections 1011 to 1015 are finished first, so 1016 is the last section of lesson 101.
        for (long section : new long[]{1011, 1012, 1013, 1014, 1015}) {
            StudyFlows.done(bid, 101, section);
        }
        Application app = RuntimeEnvironment.getApplication();
        InteractionFinishActivity done = Robolectric.buildActivity(InteractionFinishActivity.class,
                InteractionFinishActivity.buildIntent(app, 101, StudyFlows.COURSE_ID, 1016, null)).setup().get();
        // Finishing the last section leaves a pending lesson-done page in the course manager.
        assertTrue(Screens.idleUntil(() -> StudyEngine.singleton().getCourseMgr().getCourseLessonDonePage() != null, 10000));

        // back on the Today tab, the pending lesson-done page opens
        FragmentActivity tab = StudyFlows.host(TodayFragment.newInstance());
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(LessonDoneActivity.class.getName(), next.getComponent().getClassName());
        LessonDoneActivity lessonDone = Robolectric.buildActivity(LessonDoneActivity.class, next).setup().get();
        // The lesson-done page names the finished lesson and the next one.
        assertEquals("认识数字1-5", ((TextView) lessonDone.findViewById(R.id.tv_course_name)).getText().toString());
        assertEquals("下一课：比较大小", ((TextView) lessonDone.findViewById(R.id.tv_next_lesson)).getText().toString());
        // The pending page is cleared once the Today tab has opened it.
        assertEquals(null, StudyEngine.singleton().getCourseMgr().getCourseLessonDonePage());
    }
}
