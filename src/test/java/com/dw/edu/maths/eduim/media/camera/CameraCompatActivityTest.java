/*
 * Robolectric tests of the chat camera screen. It is launched the way callers launch it, through
 * SimpleCameraActivity from a plain host activity, and then built from the intent that host
 * started for a result. The @Before step grants camera and audio permissions and registers
 * camcorder profiles so that recording can start. The tests cover a photo shot and returned, a
 * video recorded in two clicked segments whose joined duration is returned, and the back key on
 * the single-photo preview. Main-looper time is advanced explicitly, so the delays and the
 * preview's recording clock move forward.
 */
package com.dw.edu.maths.eduim.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.eduim.ImFlows;
import com.dw.edu.maths.eduim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.time.Duration;

/**
 * The chat camera on the camera device stand-in: a photo, and a video recorded in two segments
 * and joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraCompatActivityTest {

    /**
     * Runs before every test. Without the permission grants and the registered profiles, the
     * screen would have no permission and no profile to record with.
     */
    @Before
    public void camcorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (int quality : new int[]{CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P}) {
            // Identical profiles are added for camera 0 at both the 720p and 480p qualities.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 2560000, 30, 1280, 720, 3, 96000, 44100, 1));
        }
    }

    /**
     * Builds the camera screen from whatever intent SimpleCameraActivity asked the host to start
     * for a result, so the extras are exactly those the real launcher writes.
     */
    private static CameraCompatActivity open(int launchType) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleCameraActivity.startCameraActivity(host, 7, 1, false, launchType, true, false, false);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraCompatActivity.class, intent).setup().get();
    }

    @Test
    public void aPhotoIsTakenAndReturned() {
        CameraCompatActivity camera = open(CameraCompatActivity.LAUNCH_TYPE_PHOTO);
        camera.findViewById(R.id.shootview_camera).performClick();
        ImFlows.waitFor(() -> camera.findViewById(R.id.btn_camera_next).isShown());
        // After the next button appears, one second of looper time runs so its pending delayed
        // work settles before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.findViewById(R.id.btn_camera_next).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // 1 is the photo media type, as opposed to 3 for video below.
        assertEquals(1, result.getIntExtra("media_type", 0));
        assertTrue(new File(result.getStringExtra("filename")).isFile());
    }

    @Test
    public void aVideoRecordedInTwoSegmentsIsJoinedAndReturned() {
        CameraCompatActivity camera = open(CameraCompatActivity.LAUNCH_TYPE_VIDEO);
        // the host's render thread gives the preview view its surface
        TextureView preview = (TextureView) ((ViewGroup) camera.findViewById(R.id.layout_camera_root)).getChildAt(0);
        // The preview is the root's first child; it is given a surface and its available callback
        // is fired by hand, at 720×1280.
        preview.setSurfaceTexture(new SurfaceTexture(1));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 720, 1280);
        ShootView shoot = camera.findViewById(R.id.shootview_camera);
        // Each pass starts a segment, advances the looper by 2 s, and stops it. Two passes should
        // give at least 4000 ms in total.
        for (int i = 0; i < 2; i++) {
            shoot.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shoot.performClick();
        }
        long recorded = shoot.getAllTime();
        assertTrue(recorded >= 4000);
        // the recording clock follows the preview frames (the last one drawn, in tenths of a second)
        String clock = ((TextView) camera.findViewById(R.id.tv_camera_record_time)).getText().toString();
        // The clock shows seconds, so 4000 ms is compared as 4.0, within 0.15 s.
        assertEquals(recorded / 1000f, Float.parseFloat(clock), 0.15f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.findViewById(R.id.btn_camera_next).performClick();

        // Finishing comes only after the segments are joined, so the test polls for it instead of
        // checking straight away.
        ImFlows.waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(3, result.getIntExtra("media_type", 0));
        File video = new File(result.getStringExtra("filename"));
        assertTrue(video.isFile());
        assertTrue(result.getBooleanExtra("is_capture", false));
        // the joined video lasts as long as its two segments together
        assertEquals(recorded, result.getIntExtra("duration", 0));
    }

    @Test
    public void backOnTheSinglePhotoPreviewDropsThePhotoAndBackAgainLeaves() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is true here, unlike in open(); with it, the taken photo is shown as
        // its own preview over the camera.
        SimpleCameraActivity.startCameraActivity(host, 7, 1, false, CameraCompatActivity.LAUNCH_TYPE_PHOTO, true, false, true);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CameraCompatActivity camera = Robolectric.buildActivity(CameraCompatActivity.class, intent).setup().get();
        ViewGroup root = camera.findViewById(R.id.layout_camera_root);
        // The child count from before the shot lets the test tell when the preview is added and
        // when back removes it.
        int views = root.getChildCount();
        camera.findViewById(R.id.shootview_camera).performClick();
        // the photo is shown alone over the camera
        ImFlows.waitFor(() -> root.getChildCount() > views);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        back(camera);
        assertEquals(views, root.getChildCount());
        // A second back, with no preview left, closes the screen.
        back(camera);
        assertTrue(camera.isFinishing());
    }

    private static void back(Activity a) {
        // Both key-down and key-up are sent, as a real back press would deliver them.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
