/*
 * Tests the study-map fragment against the test backend in three cases: a studying baby with one
 * section done, a baby with no study map, and a freshly signed-up user whose map request is
 * refused. Each test hosts a new fragment through StudyFlows.host and waits until mRequestId is
 * back to 0, which the tests take as the sign that the request has ended. The first test then lays
 * out the list by hand so its rows exist, and clicks through to the level details, an open lesson
 * and a locked lesson.
 */
package com.dw.edu.maths.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.main.LevelDetailsActivity;
import com.dw.edu.maths.main.fragment.adapter.newmap.MapHeaderItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.SectionItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.UnitHeaderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LearnMapNewFragmentTest {

    @Test
    public void showsTheStudyMapOfTheCurrentLevelAndOpensItsPages() {
        long bid = StudyFlows.studyingBaby();
        // Marking section 1011 of lesson 101 done gives the first lesson a learned count of 1.
        StudyFlows.done(bid, 101, 1011);

        LearnMapNewFragment map = LearnMapNewFragment.newInstance();
        FragmentActivity host = StudyFlows.host(map);
        // The test waits for both the ended request and all three items, so the list is not read
        // before its data is built.
        assertTrue(Screens.idleUntil(() -> map.mRequestId == 0 && map.mItems.size() == 3, 10000));

        // header, lesson 101 (a unit header, 1 of 6 sections done), lesson 102 (locked, on the right)
        assertTrue(map.mItems.get(0) instanceof MapHeaderItem);
        UnitHeaderItem first = (UnitHeaderItem) map.mItems.get(1);
        assertEquals("认识数字1-5", first.getSectionName());
        assertEquals(1, first.getCourseLearnSum());
        SectionItem second = (SectionItem) map.mItems.get(2);
        assertTrue(second.isLock());
        // The avatar position is asserted as 1, the index of the lesson 101 item.
        assertEquals(1, map.mAvatarPosition);
        // The progress text is formatted from the course_progress resource with 0 and 2 and
        // compared in that form, so the test does not depend on the resource's wording.
        assertEquals(map.getString(R.string.course_progress, 0, 2), map.mCompleteStatusTv.getText().toString());

        // A ListView creates its child views only when laid out, so the list is measured and laid
        // out at 1080×4000 pixels to make rows 0 to 2 exist for getChildAt.
        map.mListView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        map.mListView.layout(0, 0, 1080, 4000);
        TextView level = map.mListView.getChildAt(0).findViewById(R.id.tv_level);
        assertEquals("L1 数与计数", level.getText().toString());

        // The question icon on the header row opens the level details, with the CourseLevel passed
        // as a serializable extra.
        map.mListView.getChildAt(0).findViewById(R.id.iv_question).performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(LevelDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("L1 数与计数", ((CourseLevel) details.getSerializableExtra(LevelDetailsActivity.EXTRA_COURSE_LEVEL)).getTitle());

        // Row 1 is the unlocked lesson 101, so tapping its ball starts LessonActivity.
        map.mListView.getChildAt(1).findViewById(R.id.iv_snow_ball).performClick();
        Intent lesson = shadowOf(host).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());

        // Row 2 is the locked lesson 102. Its ball shows a dialog instead of starting an activity;
        // the dialog is found through Screens.dialog, and its title is the lesson name.
        map.mListView.getChildAt(2).findViewById(R.id.iv_snow_ball).performClick();
        Dialog unlock = Screens.dialog();
        assertNotNull(unlock);
        assertEquals("比较大小", ((TextView) unlock.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void showsTheEmptyViewWhenTheBabyHasNoStudyMap() {
        StudyFlows.baby(null);

        LearnMapNewFragment map = LearnMapNewFragment.newInstance();
        StudyFlows.host(map);
        assertTrue(Screens.idleUntil(() -> map.mRequestId == 0, 10000));
        // Once the request has ended, only the empty view shows; the list and the loading view are
        // both hidden.
        assertEquals(View.VISIBLE, map.mEmptyView.getVisibility());
        assertEquals(View.GONE, map.mListView.getVisibility());
        assertEquals(View.GONE, map.mLoadingView.getVisibility());
    }

    @Test
    public void aRefusedMapRequestHidesTheLoadingViewOverTheRetry() {
        // The user only signs up and has no baby, so the map request is refused. The loading view
        // must still end up hidden so that it does not cover the empty view.
        UserFlows.signUp();

        LearnMapNewFragment map = LearnMapNewFragment.newInstance();
        StudyFlows.host(map);
        assertTrue(Screens.idleUntil(() -> map.mRequestId == 0, 10000));
        assertEquals(View.VISIBLE, map.mEmptyView.getVisibility());
        assertEquals(View.GONE, map.mLoadingView.getVisibility());
    }
}
