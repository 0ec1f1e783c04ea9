/*
 * Tests the parenting-plan screen. After one section is done, the clock-in count, the award and
 * record lists, and today's calendar cell all show the clock-in. For a class begun on the 31st of
 * a month followed by a shorter one, the second calendar page is titled with the following month.
 * Both tests wait until mRequestId is back to 0 before reading the screen, and they size or page
 * the calendar's ViewPager by hand.
 */
package com.dw.edu.maths.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edustudy.StudyFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ParentingPlanActivityTest {

    /** Today's cell on the month page shown (the ViewPager adds the current page first). */
    private static View today(ParentingPlanActivity plan) {
        ViewGroup page = (ViewGroup) plan.mDateView.mViewPager.getChildAt(0);
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // A cell matches when its day text is today's day of the month and its tag equals the
        // Integer 1. Calling equals on Integer.valueOf(1) keeps a cell with a null tag from
        // throwing.
        for (int i = 0; i < page.getChildCount(); i++) {
            View cell = page.getChildAt(i);
            TextView t = cell.findViewById(R.id.tv_date_picker_day_view_day);
            if (day.equals(t.getText().toString()) && Integer.valueOf(1).equals(cell.getTag())) {
                return cell;
            }
        }
        // Returning null makes the caller's findViewById throw, which fails the test when today's
        // cell is not found.
        return null;
    }

    @Test
    public void showsTheClockCountAndMarksTodayAsClocked() {
        long bid = StudyFlows.studyingBaby();
        StudyFlows.done(bid, 101, 1011);

        ParentingPlanActivity plan = Robolectric.buildActivity(ParentingPlanActivity.class,
                ParentingPlanActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        TextView times = plan.findViewById(R.id.tv_clock_times);
        assertTrue(Screens.idleUntil(() -> plan.mRequestId == 0, 10000));
        assertEquals("1", times.getText().toString());
        assertEquals(3, plan.mAwardList.size());
        assertEquals(1, plan.mRecordList.size());
        // The pager is measured and laid out at 1080×720 so that its month page and cells exist
        // before today's cell is looked up.
        plan.mDateView.mViewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        plan.mDateView.mViewPager.layout(0, 0, 1080, 720);
        assertEquals(View.VISIBLE, today(plan).findViewById(R.id.iv_record_image).getVisibility());
    }

    /** A class that began on the 31st of a month before a shorter one: the second page is the next month. */
    @Test
    public void aClassStartedOnThe31stShowsItsNextMonthOnTheSecondPage() {
        // Day 1 is set first, so moving back by months never overflows into another month. For a
        // run in July, start goes to 1 June, and the loop then steps to 1 May, which is in the
        // list and ends it.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.MONTH, -1);
        // Steps back until the month has 31 days and the next month is shorter: January, March,
        // May, August or October.
        do {
            start.add(Calendar.MONTH, -1);
        } while (!Arrays.asList(Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.AUGUST, Calendar.OCTOBER)
                .contains(start.get(Calendar.MONTH)));
        // Day 31 is set only after the month is chosen, so the date is valid in every listed
        // month.
        start.set(Calendar.DAY_OF_MONTH, 31);
        StudyFlows.baby(start.getTime());

        ParentingPlanActivity plan = Robolectric.buildActivity(ParentingPlanActivity.class,
                ParentingPlanActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(Screens.idleUntil(() -> plan.mRequestId == 0, 10000));
        // Passing false skips the scroll animation, so the page changes at once.
        plan.mDateView.mViewPager.setCurrentItem(1, false);
        // Back to day 1 and one month on gives the month after the 31st, which is the month the
        // second page should be titled with.
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.MONTH, 1);
        // The expected title uses the same resource pattern and the default locale to format that
        // month.
        String month = new SimpleDateFormat(plan.getString(R.string.str_pgnt_moth_picker_title), Locale.getDefault())
                .format(start.getTime());
        assertEquals(month, ((TextView) plan.findViewById(R.id.tv_date_picker_date)).getText().toString());
    }
}
