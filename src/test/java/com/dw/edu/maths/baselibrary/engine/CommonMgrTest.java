/*
 * Tests the app update check against the test server. Before each test the server's appVersion
 * JSON is replaced with a deep copy raised to version 26 with its own texts, and after each test
 * the original object is put back. start() launches the launcher, advances the main looper one
 * second and expects MainTabActivity to be started next. The three tests cover the upgrade dialog
 * and package download, skipping a check made less than a day ago, and a failed download reaching
 * the analytics log batches.
 */
package com.dw.edu.maths.baselibrary.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.dw.core.utils.MD5Digest;
import com.dw.edu.maths.R;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.sp.SettingSp;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.engine.DownloadFileThread;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.launch.LauncherActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.server.CommonApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The update check of job 4: the launcher asks the server, the Today tab shows the offer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CommonMgrTest {
    private final CommonApi common = TestApp.server().module(CommonApi.class);
    private JsonObject seeded;

    /** The server offers version 26 (the app is 25) with the package it serves and that package's md5. */
    @Before
    public void offerNewerVersion() {
        seeded = common.appVersion;
        // The copy is edited so that the seeded object stays untouched for restore().
        JsonObject v = seeded.deepCopy();
        v.addProperty("versionCode", 26);
        v.addProperty("version", "2.6.0");
        v.addProperty("des", "1. 新增口算练习");
        v.addProperty("updateTitle", "数学 2.6.0 来了");
        v.addProperty("updateButtonText", "马上升级");
        common.appVersion = v;
    }

    @After
    public void restore() {
        common.appVersion = seeded;
    }

    /** A logged-in start of the launcher; returns the main tabs it opens. */
    private static Intent start() {
        BTEngine.singleton().getSpMgr().getPersistSp().setAskPhoneStatePermission(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advancing the main looper one second lets the launcher reach the point where it starts
        // the main tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpgradeDialogOnTheTodayTab() {
        StudyFlows.studyingBaby();
        Intent main = start();
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        // The launcher's check stores the offered version code in SettingSp. Waiting for 26
        // ensures the offer is saved before the tabs are built from the launcher's intent.
        assertTrue(Screens.idleUntil(() -> settingSp.getUpdateVersionItem().getLastVersionCode() == 26, 10000));

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        // Tabs cannot be tapped reliably while the loading overlay is visible.
        assertTrue(Screens.idleUntil(() -> tabs.findViewById(R.id.layout_main_tab_loading).getVisibility() != View.VISIBLE, 10000));
        tabs.findViewById(R.id.tab_main_activity_1).performClick();
        // The dialog may appear some looper turns after the tab click, so the test checks for null
        // before reading its texts.
        assertTrue(Screens.idleUntil(() -> Screens.dialog() != null
                && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("马上升级"), 10000));
        List<String> texts = Screens.texts(Screens.dialog().getWindow().getDecorView());
        // Passing texts.toString() as the message prints every text of the dialog if the title or
        // the description is missing.
        assertTrue(texts.toString(), texts.contains("数学 2.6.0 来了") && texts.contains("1. 新增口算练习"));

        // on Wi-Fi the button downloads the package; its md5 matches the offer's, so it is installed
        StudyFlows.wifi();
        StudyFlows.storage();
        Screens.dialog().findViewById(R.id.tv_upgrade_now).performClick();
        TempMgr temp = BTEngine.singleton().getTempMgr();
        // The apk path is set only once the download has finished.
        assertTrue(Screens.idleUntil(() -> temp.getApkPath() != null, 10000));
        // The downloaded file's MD5 must equal the offer's encryptionCode field.
        assertEquals(common.appVersion.get("encryptionCode").getAsString(), MD5Digest.getFileMD5(temp.getApkPath()));
    }

    @Test
    public void withinADayOfTheLastCheckTheLauncherDoesNotAskAgain() {
        UserFlows.signUp();
        // One hour ago is inside the one-day window, so the launcher must leave both values as
        // they were.
        long anHourAgo = System.currentTimeMillis() - 3600 * 1000;
        BTEngine.singleton().getSpMgr().getCommonSp().setLastAppCheckUpdateTime(anHourAgo);
        start();
        UserFlows.settle();
        // An unchanged check time and a stored version code still at 0 together show that no
        // update request was made.
        assertEquals(anHourAgo, BTEngine.singleton().getSpMgr().getCommonSp().getLastAppCheckUpdateTime());
        assertEquals(0, BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem().getLastVersionCode());
    }

    @Test
    public void aFailedPackageDownloadIsLoggedAsANetworkHit() {
        UserFlows.signUp();
        start();
        String url = TestApp.server().getBaseUrl() + "/no-such-package.apk";
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.apk");
        // Calling run() instead of start() performs the download on the test thread, so it has
        // finished, and failed, before the loop below.
        new DownloadFileThread(url, target.getPath(), false, new DownloadFileThread.OnDownloadListener() {
            public void onDownload(int status, Bitmap bitmap, String u, String filename) {}
            public void onProgress(String u, String filename, int progress, int total) {}
        }).run();
        // the hit goes up with the next batch, which 20 more events fill
        for (int i = 0; i < 20; i++) {
            AliAnalytics.logEventV3("Math_Log_Test", "Click", null, null);
        }
        // logBatches is searched as a string for the missing package's path, with 15 s allowed for
        // the batch to be sent.
        assertTrue(Screens.idleUntil(() -> String.valueOf(common.logBatches).contains("/no-such-package.apk"), 15000));
    }
}
