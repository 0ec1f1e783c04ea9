/*
 * Plays section 1012 of lesson 101 in VideoActivity, from a URL on the TestApp server. It waits
 * until playback reaches the first interaction and a view is added to the special container. Then
 * it pauses and stops the activity, and reads back the position saved in the course store for
 * lesson 101, StudyFlows.COURSE_ID and section 1012. That stored position must be near where
 * playback stopped.
 */
package com.dw.edu.maths.edustudy.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduuser.UserFlows;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VideoActivityTest {

    @Test
    public void playsTheSectionVideoStopsAtTheInteractionAndRemembersWhereItWas() {
        long bid = StudyFlows.studyingBaby();
        StudyFlows.wifi();
        // the interaction page fetched its section before opening the video
        UserFlows.reply("/edu/course/section/get/v2", () -> StudyEngine.singleton().getCourseMgr()
                .requestSectionDetailV2(bid, 101, StudyFlows.COURSE_ID, 1012));
        Application app = RuntimeEnvironment.getApplication();
        // The same URL is passed twice to buildIntent, in both of the places the intent takes a
        // video URL.
        String url = TestApp.server().getBaseUrl() + "/edu/media/video/1012.mp4";
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.buildIntent(app, url, 101, StudyFlows.COURSE_ID, 1012, url, false, "互动视频", "log")).setup();
        VideoActivity video = controller.get();
        TextView total = video.findViewById(R.id.tv_video_total_duration);
        // "00:30" appears only once the video's length is known, so playback is ready before the
        // loop below.
        assertTrue(Screens.idleUntil(() -> "00:30".equals(total.getText().toString()), 10000));

        // the first interaction ends at 12.5 s: the video pauses there and offers replay or resume
        ViewGroup special = video.findViewById(R.id.layout_special_view_container);
        // Runs at most 30 rounds of 500 ms of looper time plus UserFlows.settle, about 15 s of
        // video time. It stops as soon as the container gets a child.
        for (int i = 0; i < 30 && special.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            UserFlows.settle();
        }
        assertEquals(1, special.getChildCount());

        // Pausing and then stopping lets the activity write its last position before it is read
        // back.
        controller.pause().stop();
        long pos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(101, StudyFlows.COURSE_ID, 1012);
        // Positions are in milliseconds: the stop at 12.5 s must give a value from 12000 up to but
        // not including 13000, and the message shows the actual value.
        assertTrue(String.valueOf(pos), pos >= 12000 && pos < 13000);
    }
}
