/*
 * Follows the star-award route from start to end. A baby that started the course yesterday
 * finishes two sections through the app's own request. BTUrlHelper then opens the collect page,
 * which must show the star total, and its detail link opens a list of the records behind it.
 */
package com.dw.edu.maths.edustudy.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class StarCollectActivityTest {

    @Test
    public void theRouteShowsTheStarsCollectedAndTheirRecords() {
        long bid = StudyFlows.studyingBaby();
        // Both sections are marked done before any page opens, so the total that the collect page
        // loads already counts them.
        StudyFlows.done(bid, 101, 1011);
        StudyFlows.done(bid, 101, 1014);
        Application app = RuntimeEnvironment.getApplication();
        new BTUrlHelper(app).goStarAwardCollectPage();
        // The helper only starts an intent; the test builds the activity from that recorded
        // intent, so any extras the route adds reach the page.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(StarCollectActivity.class.getName(), route.getComponent().getClassName());

        StarCollectActivity collect = Robolectric.buildActivity(StarCollectActivity.class, route).setup().get();
        TextView amount = collect.findViewById(R.id.tv_star_num);
        // The star count is filled in after a load, so the test polls for up to 10 s for the text
        // to become 3 instead of reading it at once.
        assertTrue(Screens.idleUntil(() -> "3".equals(amount.getText().toString()), 10000));

        collect.findViewById(R.id.tv_star_detail).performClick();
        Intent detailIntent = shadowOf(collect).getNextStartedActivity();
        // The detail page is built from the intent that the click started, in the same way as the
        // collect page.
        StarDetailActivity detail = Robolectric.buildActivity(StarDetailActivity.class, detailIntent).setup().get();
        View list = detail.findViewById(R.id.star_detail_list);
        // The test waits only for the first record label; once it is there, the other two checks
        // read the same list without waiting again.
        assertTrue(Screens.idleUntil(() -> Screens.texts(list).contains("闯关任务"), 10000));
        assertTrue(Screens.texts(list).contains("+2"));
        assertTrue(Screens.texts(list).contains("操作讲授"));
    }
}
