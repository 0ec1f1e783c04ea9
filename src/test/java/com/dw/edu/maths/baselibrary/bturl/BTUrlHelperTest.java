/*
 * Tests BTUrlHelper.loadBTUrl on a bare Robolectric activity. Custom-scheme routes and http(s)
 * pages start an activity and return true. A share link returns false, starts nothing and passes
 * its decoded query parameters to the listener. An empty string returns false. The second test
 * checks that a webview link opens Help with its decoded url and title as extras.
 */
package com.dw.edu.maths.baselibrary.bturl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BTUrlHelperTest {

    @Test
    public void loadBTUrlOpensRoutesAndWebPagesAndHandsOnShares() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Map<String, String> shared = new HashMap<>();
        // The listener copies the share parameters into a map so the test can read the decoded
        // values afterwards.
        BTUrlHelper helper = new BTUrlHelper(activity, new BTUrl.OnHelperUrlResultListener() {
            @Override
            public void share(Map<String, String> params, boolean fromUrl) {
                shared.putAll(params);
            }
        });

        assertTrue(helper.loadBTUrl("qbb6url://main/mainTab?extra_default_tab_id=1"));
        // The route's host and path, main/mainTab, resolve to MainTabActivity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(helper.loadBTUrl("https://example.com/help.html"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help.class.getName(), web.getComponent().getClassName());
        // A plain web address is passed to Help unchanged in the extra_url extra.
        assertEquals("https://example.com/help.html", web.getStringExtra("extra_url"));

        assertFalse(helper.loadBTUrl("qbb6url://share?title=My%20star"));
        // The %20 in the query arrives in the listener as a space, "My star".
        assertEquals("My star", shared.get("title"));
        // A null next started activity shows that the share link started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(helper.loadBTUrl(""));
    }

    @Test
    public void webviewLinkOpensItsUrlInHelpWithItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BTUrlHelper helper = new BTUrlHelper(activity);

        assertTrue(helper.loadBTUrl("qbb6url://webview?url=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1&title=Lesson"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/a?b=1", web.getStringExtra("extra_url"));
        assertEquals("Lesson", web.getStringExtra("extra_title"));
    }
}
