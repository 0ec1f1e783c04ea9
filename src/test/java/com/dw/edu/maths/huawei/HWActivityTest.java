/*
 * Checks the push-tap entry HWActivity: it reads a JSON string from the "payload" extra. A payload
 * with a url opens MainTabActivity marked as from a notification, carrying the url, with CLEAR_TOP
 * set. A payload that is not JSON opens nothing. Either way the activity finishes.
 */
package com.dw.edu.maths.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HWActivityTest {

    private static HWActivity tap(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HWActivity.class).putExtra("payload", payload);
        // setup() alone is enough here: both tests assert right after it, with no looper idling,
        // so HWActivity does its work during startup.
        return Robolectric.buildActivity(HWActivity.class, intent).setup().get();
    }

    @Test
    public void payloadOpensMainTabsWithItsLink() {
        HWActivity activity = tap("{\"url\":\"qbb6url://edustudy/timetable\"}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainTabActivity.EXTRA_FROM_NOTIFICATION, false));
        assertEquals("qbb6url://edustudy/timetable", next.getStringExtra(MainTabActivity.EXTRA_NOTIFICATION_QBB6URL));
        // FLAG_ACTIVITY_CLEAR_TOP is checked as one bit, because other flags may also be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedPayloadOpensNothing() {
        HWActivity activity = tap("not json");

        // Even with nothing started, the activity still finishes and does not stay open on a bad
        // payload.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
