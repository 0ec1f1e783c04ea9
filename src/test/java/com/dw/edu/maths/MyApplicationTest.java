/*
 * Starts the app through LauncherActivity on TestApp with persisted privacy and permission flags
 * already set, then logs twenty analytics events. It passes once the stub server's CommonApi has
 * received a log batch containing the event name, waiting up to 15 seconds of real time while the
 * main looper runs.
 */
package com.dw.edu.maths;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.launch.LauncherActivity;
import com.dw.edu.maths.server.CommonApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyApplicationTest {

    @Test
    public void analyticsLogIsUploadedToTheApiHostOnceTheLauncherIsThrough() {
        // Set before the launcher is built, so the launcher starts with these stored values.
        BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(1);
        BTEngine.singleton().getSpMgr().getPersistSp().setAskPhoneStatePermission(true);
        Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Advances the main looper's clock by one second and runs the delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (int i = 0; i < 20; i++) {
            // Twenty events of the same name, so at least one batch carries it to the server.
            AliAnalytics.logEventV3("Math_Log_Test", "Click", null, null);
        }

        CommonApi common = TestApp.server().module(CommonApi.class);
        // Converts the received batches to a string and searches it for the event name.
        assertTrue(Screens.idleUntil(() -> String.valueOf(common.logBatches).contains("Math_Log_Test"), 15000));
    }
}
