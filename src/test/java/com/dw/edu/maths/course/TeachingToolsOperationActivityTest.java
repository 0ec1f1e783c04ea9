/*
 * Smoke test that the teaching-tools screen, started with a bare intent carrying no extras,
 * completes its setup without finishing itself.
 */
package com.dw.edu.maths.course;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.dw.edu.maths.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TeachingToolsOperationActivityTest {

    @Test
    public void opensWithItsLayout() {
        TeachingToolsOperationActivity page = Robolectric.buildActivity(TeachingToolsOperationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeachingToolsOperationActivity.class)).setup().get();
        assertFalse(page.isFinishing());
    }
}
