/*
 * Tests the course detail page that is opened by route: it loads the course introduction into a
 * WebView, answers a page's file input even though no chooser is set, and adds the login token to
 * the user agent only for the app's own host. Each test first creates a baby through StudyFlows
 * before taking the route.
 */
package com.dw.edu.maths.edustudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CourseDetailActivityTest {

    @Test
    public void theRouteOpensThePageWhichLoadsTheCourseIntroductionFromThePurchasePage() {
        // A baby must exist before the route can open the page.
        StudyFlows.baby(null);
        Application app = RuntimeEnvironment.getApplication();
        new BTUrlHelper(app).goCourseDetailPage("0");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), started.getComponent().getClassName());
        // The route's argument is carried to the page as extra_come_from.
        assertEquals("0", started.getStringExtra("extra_come_from"));

        CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.wv_course_detail);
        // String.valueOf turns a missing last URL into "null", so the check keeps polling rather
        // than throwing before anything has loaded.
        assertTrue(Screens.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("https://web.example/maths/course/1.html"), 10000));
    }

    @Test
    public void aFileInputOnThePageIsAnsweredThoughNoChooserIsSet() {
        WebView web = openedPage();
        // the page's file input stays usable only once its callback is answered (here: nothing chosen)
        Uri[][] answer = {{Uri.EMPTY}};
        // onShowFileChooser returns true, which means the client handles the request itself and
        // answers the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answer[0] = value, null));
        assertNull(answer[0]);
    }

    @Test
    public void theLoginTokenGoesOnlyToTheAppsOwnHost() {
        WebView web = openedPage();
        // The expected fragment is "token/" followed by the launcher token.
        String token = "token/" + BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
        web.loadUrl(HostConfig.HOST_NAME + "/maths/page.html");
        // Loading a URL on the app's own host puts the token into the user agent.
        assertTrue(web.getSettings().getUserAgentString().contains(token));
        web.loadUrl("https://other.example/page.html");
        // Loading another host takes the token back out.
        assertFalse(web.getSettings().getUserAgentString().contains(token));
    }

    /**
     * Builds the page from the intent the route started and returns its WebView.
     */
    private static WebView openedPage() {
        StudyFlows.baby(null);
        Application app = RuntimeEnvironment.getApplication();
        new BTUrlHelper(app).goCourseDetailPage("0");
        CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return page.findViewById(R.id.wv_course_detail);
    }
}
