/*
 * Runs the log hub end to end in one process: the log service is created and its binder handed to
 * Robolectric, so the bind made by QbbLogHub.exportInit connects to it. Once the controller
 * arrives through the init callback, a custom click event is sent and a save requested. The test
 * then polls LogHubDao until a row with the event's label appears.
 */
package com.dw.loghub.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.dw.loghub.builder.QbbCustomHitBuilder;
import com.dw.loghub.data.LogHubDao;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.dw.loghub.remote.QbbLogHubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QbbLogHubTest {

    @Test
    public void boundServiceStoresSentEventInItsDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(QbbLogHubService.class).create().get()
                .onBind(new Intent(app, QbbLogHubService.class));
        // Registers the binder so a bindService for this component gets it back in the same
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QbbLogHubService.class), binder);

        // One-slot array so the anonymous callback can hand the controller out.
        final LogController[] controller = new LogController[1];
        QbbLogHub.exportInit(app, new OnLogControllerInitialized() {
            @Override
            public void onLogControllerInitialized(LogController logController) {
                controller[0] = logController;
            }
        });
        // Runs the queued main-looper work, which delivers the service connection and then the
        // init callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller[0]);

        controller[0].sendLog(new QbbCustomHitBuilder().customLabel("Test_Click").property("Bhv_Type", "Click").build());
        controller[0].checkSaveToDb(true);

        String stored = null;
        // The save thread writes the row; wait for it up to 10 s.
        for (int i = 0; i < 200 && stored == null; i++) {
            Thread.sleep(50);
            for (String log : LogHubDao.Instance().getAllLogs()) {
                if (log.contains("\"label\":\"Test_Click\"")) {
                    stored = log;
                }
            }
        }
        // Destroyed before the asserts, so the controller is torn down even when no row was found.
        controller[0].destroy();

        assertNotNull(stored);
        // The stored row carries a log_private_id field that the builder was never given.
        assertTrue(stored, stored.contains("\"log_private_id\":"));
        assertTrue(stored, stored.contains("Bhv_Type"));
    }
}
