package com.dw.edu.maths.edustudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.course.api.CourseSectionDone;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.server.StudyApi;
import com.dw.edu.maths.server.UserApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Date;

/**
 * Steps the study tests share: a signed-up user whose new current baby studies the seeded course
 * (the server's course.json) from the given start, and a host for the tab fragments.
 */
public final class StudyFlows {
    public static final long COURSE_ID = 1;
    public static final long DAY = 24L * 3600 * 1000;

    private StudyFlows() {
    }

    public static StudyApi study() {
        return TestApp.server().module(StudyApi.class);
    }

    /** A new user with a new current baby; the baby studies the course from startTime (null: not at all). */
    public static long baby(Date startTime) {
        String phone = UserFlows.signUp();
        UserApi users = TestApp.server().module(UserApi.class);
        long uid = users.uidOfPhone(phone);
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "豆豆", "m",
                System.currentTimeMillis() - 4 * 365 * DAY, 1, "妈妈", null));
        long bid = users.babiesOf(uid).get(0);
        assertEquals(0, UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid)).arg1);
        if (startTime != null) {
            study().enroll(bid, COURSE_ID, startTime);
        }
        return bid;
    }

    /** A baby that started the course yesterday. */
    public static long studyingBaby() {
        return baby(new Date(System.currentTimeMillis() - DAY));
    }

    /** Marks a section done through the app's own request, as the finish page does. */
    public static void done(long bid, long lessonId, long sectionId) {
        CourseSectionDone done = new CourseSectionDone();
        done.setBid(bid);
        done.setCourseId(COURSE_ID);
        done.setLessonId(lessonId);
        done.setSectionId(sectionId);
        done.setStatus(0);
        assertEquals(0, UserFlows.reply("/edu/course/section/done/v2",
                () -> StudyEngine.singleton().getCourseMgr().requestDoneSectionV2(done)).arg1);
    }

    /** The device is on Wi-Fi, so nothing asks before mobile data is used. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** External storage is mounted with room to spare, as downloads into it check. */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** Shows the fragment in a plain host activity, as a main tab does. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }
}
