/*
 * Tests the course tab fragment in a plain host activity for a baby that is not enrolled in any
 * course. The fragment loads its list from the server: titles, a five-page banner pager and course
 * rows. One test taps a course row and expects the course page with its come-from extra. The other
 * loads each banner picture and taps the mall banners.
 */
package com.dw.edu.maths.edustudy.tabcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edustudy.CourseDetailActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edumall.coupon.CouponListActivity;
import com.dw.edu.maths.edumall.redeem.CouponExchangeActivity;
import com.dw.edu.maths.edumall.shoppingcenter.ShoppingCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class CourseFragmentTest {

    @Test
    public void showsTitlesBannersAndCoursesAndACourseOpensItsPage() {
        // A null start time skips enrolment, so this baby studies no course when the tab loads.
        StudyFlows.baby(null);
        CourseFragment course = CourseFragment.newInstance();
        FragmentActivity host = StudyFlows.host(course);
        ViewGroup list = course.getView().findViewById(R.id.list_view_course_tab);
        // The list fills after a load, so the test waits for a course title before it checks the
        // other labels.
        assertTrue(Screens.idleUntil(() -> Screens.texts(list).contains("思维数学 启蒙课"), 10000));
        assertTrue(Screens.texts(list).contains("选课中心"));
        assertTrue(Screens.texts(list).contains("全部课程"));
        ViewPager banners = list.findViewById(R.id.viewpager);
        // The banner pager must hold five pages, as many as the second test checks one by one.
        assertEquals(5, banners.getAdapter().getCount());

        // Each row is searched for the course label; if several rows match, the last one wins, and
        // if none matches, row stays null and the test fails at the click.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains("3-6岁数学启蒙")) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), started.getComponent().getClassName());
        // The course page must be told the tab is where it was opened from, through
        // extra_come_from set to 1.
        assertEquals("1", started.getStringExtra("extra_come_from"));
    }

    /** Each banner shows its picture from the server; star mall, redeem code and coupons open from theirs. */
    @Test
    public void bannersShowTheirPicturesAndOpenTheMallPages() {
        StudyFlows.baby(null);
        CourseFragment course = CourseFragment.newInstance();
        FragmentActivity host = StudyFlows.host(course);
        ViewGroup list = course.getView().findViewById(R.id.list_view_course_tab);
        // The test waits only for the pager to exist; each picture is waited for on its own in the
        // loop.
        assertTrue(Screens.idleUntil(() -> list.findViewById(R.id.viewpager) != null, 10000));
        ViewPager banners = list.findViewById(R.id.viewpager);
        // Entries line up with banner positions: null means only the picture is checked, and a
        // class is the page that tapping that banner must open.
        Class<?>[] pages = {null, null, ShoppingCenterActivity.class, CouponExchangeActivity.class, CouponListActivity.class};
        for (int i = 0; i < pages.length; i++) {
            // instantiateItem builds each banner view directly, so pages that are not on screen
            // are still checked.
            ImageView page = (ImageView) banners.getAdapter().instantiateItem(banners, i);
            // A BitmapDrawable on the view shows the picture has loaded, and the failure message
            // names the banner index.
            assertTrue("banner " + i, Screens.idleUntil(() -> page.getDrawable() instanceof BitmapDrawable, 10000));
            if (pages[i] != null) {
                page.performClick();
                assertEquals(pages[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
