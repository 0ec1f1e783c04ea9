/*
 * Tests the evaluation section (lesson 101, section 1015) and its game package download. In the
 * full flow, the prepare page loads its counts and the loading page fetches and unpacks the
 * package, then starts GameActivity. A click in the game ends it, and returning to the prepare
 * page leads to the report page and then the finish page. The second test hands the loading page
 * an md5 that the package does not match and expects a retry instead of a game.
 */
package com.dw.edu.maths.edustudy.explanation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.cocos.GameActivity;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class EvaluationFlowTest {

    @Test
    public void preparedTestIsDownloadedPlayedSubmittedAndReported() {
        long bid = StudyFlows.studyingBaby();
        // Wi-Fi and mounted storage with free space come first, since the download checks both
        // before it fetches anything.
        StudyFlows.wifi();
        StudyFlows.storage();
        Application app = RuntimeEnvironment.getApplication();
        // The controller is kept because the prepare page is paused and resumed later to carry the
        // flow on after the game.
        ActivityController<EvaluationPrepareActivity> prepareController = Robolectric.buildActivity(EvaluationPrepareActivity.class,
                EvaluationPrepareActivity.buildIntent(app, bid, 101, StudyFlows.COURSE_ID, 1015)).setup();
        EvaluationPrepareActivity prepare = prepareController.get();
        TextView missions = prepare.findViewById(R.id.tv_operation_number);
        // Counts appear in two-digit form: 03 missions and a video-duration value of 02.
        assertTrue(Screens.idleUntil(() -> "03".equals(missions.getText().toString()), 10000));
        assertEquals("02", ((TextView) prepare.findViewById(R.id.tv_video_duration_value)).getText().toString());

        prepare.findViewById(R.id.tv_start_study).performClick();
        Intent loadingIntent = shadowOf(prepare).getNextStartedActivity();
        EvaluationLoadingActivity loading = Robolectric.buildActivity(EvaluationLoadingActivity.class, loadingIntent).setup().get();
        // The loading page downloads on its own, so the test polls for up to 15 s for it to start
        // another activity, and Screens.describe(loading) becomes the failure message.
        assertTrue(Screens.describe(loading), Screens.idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null, 15000));
        Intent gameIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());
        // The unpacked package must hold game.json directly inside the directory passed as
        // sub_game_dir.
        assertTrue(new File(gameIntent.getStringExtra("sub_game_dir"), "game.json").exists());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        // The first Button found in the game's views is clicked; the assertion fails if the game
        // shows no Button at all.
        assertTrue(clickButton(game.getWindow().getDecorView()));

        // Pausing and resuming the prepare page is what leads to the report, and the report intent
        // is taken from the application's queue, not from the prepare page's.
        prepareController.pause().resume();
        Intent reportIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(EvaluationReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        EvaluationReportActivity report = Robolectric.buildActivity(EvaluationReportActivity.class, reportIntent).setup().get();
        View list = report.findViewById(R.id.rl_report);
        assertTrue(Screens.idleUntil(() -> Screens.texts(list).contains("答对3/3题"), 10000));

        // Finishing the report starts the finish page with the section-done result, and the server
        // then records section 1015 as done.
        report.finish();
        Intent done = shadowOf(report).getNextStartedActivity();
        assertEquals(InteractionFinishActivity.class.getName(), done.getComponent().getClassName());
        assertNotNull(done.getSerializableExtra("extra_section_done_result"));
        assertTrue(StudyFlows.study().isDone(bid, 1015));
        assertFalse(com.dw.edu.maths.edustudy.engine.CocosMgr.gameFinish);
        // The submission the course manager kept has three missions, the same count the prepare
        // page showed as 03.
        assertEquals(3, StudyEngine.singleton().getCourseMgr().getExaminationSubmit().getMissios().size());
    }

    /**
     * Searches depth first in child index order and clicks only the first Button it meets,
     * returning true at once; it returns false if the tree has none.
     */
    private static boolean clickButton(View v) {
        if (v instanceof android.widget.Button) {
            v.performClick();
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickButton(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPackageThatDoesNotMatchItsMd5IsDeletedAndOffersARetry() {
        StudyFlows.studyingBaby();
        StudyFlows.wifi();
        StudyFlows.storage();
        Application app = RuntimeEnvironment.getApplication();
        // The package URL points at the test server, so the downloaded bytes are whatever it
        // serves for this path.
        String url = TestApp.server().getBaseUrl() + "/edu/cocos/package/exam-5001.zip";
        EvaluationLoadingActivity loading = Robolectric.buildActivity(EvaluationLoadingActivity.class,
                EvaluationLoadingActivity.buildIntent(app, StudyFlows.COURSE_ID, "0123456789abcdef0123456789abcdef", url)).setup().get();
        View retry = loading.findViewById(R.id.tv_retry);
        assertTrue(Screens.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 15000));
        // After the mismatch, the file at the path CocosMgr uses for this URL must no longer
        // exist.
        assertFalse(new File(StudyEngine.singleton().getCocosMgr().getDownloadPath(url)).exists());
        // No activity is started, so a package that failed the check never reaches the game.
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
    }
}
