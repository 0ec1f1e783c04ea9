/*
 * Checks the screen shown before an interaction video. Section 1012 is fetched from the test
 * backend, its JSON data is parsed for the videoItem object, and the screen is opened with that
 * item and its video address. The test then checks the shown numbers and tips, checks that the
 * start button launches the video screen for a result with the address and the section id, and
 * checks that an OK result from the video finishes this screen with OK as its own result.
 */
package com.dw.edu.maths.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionInteractionVideoItem;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.video.VideoActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TransitionActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheInteractionVideoInfoAndHandsBackTheVideoResult() {
        long bid = StudyFlows.studyingBaby();
        // The reply's obj is cast to Response<CourseSection>; that unchecked cast is why the
        // method suppresses warnings.
        CourseSection section = ((Response<CourseSection>) UserFlows.reply("/edu/course/section/get/v2",
                () -> StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(bid, 101, StudyFlows.COURSE_ID, 1012)).obj).data;
        // The section's data field is a JSON string. Only its "videoItem" member is turned into a
        // CourseSectionInteractionVideoItem, using the app's simple Gson.
        CourseSectionInteractionVideoItem item = GsonUtil.createSimpleGson().fromJson(
                JsonParser.parseString(section.getData()).getAsJsonObject().get("videoItem"), CourseSectionInteractionVideoItem.class);

        TransitionActivity tip = Robolectric.buildActivity(TransitionActivity.class, TransitionActivity.buildIntent(
                RuntimeEnvironment.getApplication(), 101, StudyFlows.COURSE_ID, 1012, item.getVideo(), item)).setup().get();
        assertEquals("2", tip.mTvOperationNumber.getText().toString());
        // 30720 ms rounds up to 1 minute
        assertEquals("1", tip.mTvVideoDuration.getText().toString());
        // Two tips are expected. Each tip child is a ViewGroup whose first child is the TextView
        // with the tip text, which is why getChildAt is called twice.
        assertEquals(2, tip.mTipsContainer.getChildCount());
        TextView first = (TextView) ((android.view.ViewGroup) tip.mTipsContainer.getChildAt(0)).getChildAt(0);
        assertEquals("准备好数字卡片，摆在桌上", first.getText().toString());

        tip.findViewById(R.id.btn_interact_start).performClick();
        // The video screen is started for a result, so its intent is read from the for-result
        // queue and not from the plain started-activity queue.
        Intent video = shadowOf(tip).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(item.getVideo(), video.getStringExtra(VideoActivity.KEY_EXTRA_URL));
        // -1 is the default for a missing extra, so a missing section id fails the comparison with
        // 1012.
        assertEquals(1012L, video.getLongExtra("extra_sectionId", -1));

        // Delivering RESULT_OK from the video screen must make this screen finish and report
        // RESULT_OK to whatever opened it.
        shadowOf(tip).receiveResult(video, Activity.RESULT_OK, new Intent());
        assertTrue(tip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
    }
}
