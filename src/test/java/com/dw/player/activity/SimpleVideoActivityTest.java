/*
 * Plays local files through SimpleVideoActivity and a served video through BTVideoPlayer under
 * Robolectric. Player work runs on real threads while the main looper's clock stands still, so
 * runFor advances that clock in small steps with short real sleeps between them. The tests check
 * the length label and play and pause icons for a generated clip, and the error view for a file
 * that is not video. They also check playback with no external storage, that removeCache undoes
 * preCache, and that the file cache leaves no pool thread alive.
 */
package com.dw.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.server.Server;
import com.dw.player.BTVideoPlayer;
import com.dw.player.Mp4Files;
import com.dw.player.PlayerParams;
import com.dw.player.R;
import com.dw.player.component.BTCacheUtil;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleVideoActivityTest {

    /**
     * Advances the main clock by ms in 50 equal steps with a 10 ms real sleep after each, stopping
     * after 5 s of wall time: runFor(1000) moves it 20 ms per step, and ms below 50 gives steps of
     * 0.
     */
    private static void runFor(long ms) {
        long end = System.currentTimeMillis() + 5000;
        // the loader thread reads the file in real time; the main looper's clock is advanced by hand
        for (int i = 0; i < 50 && System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the run early.
                return;
            }
        }
    }

    @Test
    public void aVideoFilePlaysToItsEndWithTheRightLength() throws Exception {
        // A 3000 ms, 640 by 360 clip from Mp4Files, written to the app cache.
        File video = Mp4Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), 3000, 640, 360);
        ActivityController<SimpleVideoActivity> c = Robolectric.buildActivity(SimpleVideoActivity.class,
                SimpleVideoActivity.buildIntent(RuntimeEnvironment.getApplication(), video.getAbsolutePath(), false)).setup();
        SimpleVideoActivity activity = c.get();
        ImageView status = activity.findViewById(R.id.img_play_status);
        // Starts playback; while playing the icon shows pause.
        status.performClick();
        runFor(1000);
        // 3000 ms shows as minutes and seconds.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.tv_total_pos)).getText().toString());
        assertEquals(R.drawable.btp_ic_pause, shadowOf(status.getDrawable()).getCreatedFromResId());

        runFor(3000);
        // After 3 more seconds the clip has run out, so the icon is back to play, and no error was
        // shown.
        assertEquals(R.drawable.btp_ic_play, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_video_error).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void aFileThatIsNoVideoShowsTheError() throws Exception {
        File notVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.mp4");
        // Text bytes under an mp4 name, so the name alone can't make it play.
        java.nio.file.Files.write(notVideo.toPath(), "not a video".getBytes("UTF-8"));
        ActivityController<SimpleVideoActivity> c = Robolectric.buildActivity(SimpleVideoActivity.class,
                SimpleVideoActivity.buildIntent(RuntimeEnvironment.getApplication(), notVideo.getAbsolutePath(), false)).setup();
        c.get().findViewById(R.id.img_play_status).performClick();
        runFor(1000);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.tv_video_error).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void withoutExternalStorageTheExoCacheModeStillPlays() throws Exception {
        Server server = new Server().start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // getExternalFilesDir returns null, as on a device without external storage.
        Context noExternalStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        PlayerParams params = new PlayerParams();
        params.setCacheMode(1);
        BTVideoPlayer player = new BTVideoPlayer(noExternalStorage, params);
        player.setVideoUrl(server.getBaseUrl() + "/edu/media/video/1012.mp4",
                noExternalStorage.getCacheDir().getAbsolutePath());
        runFor(1000);
        // The served video is expected to last 30720 ms once the player has loaded it.
        assertEquals(30720, player.getVideoDuration());
        player.release();
        server.stop();
    }

    @Test
    public void removeCacheDropsWhatPreCacheKept() throws Exception {
        Server server = new Server().start();
        Application app = RuntimeEnvironment.getApplication();
        PlayerParams params = new PlayerParams();
        params.setCacheMode(1);
        BTVideoPlayer player = new BTVideoPlayer(app, params);
        Uri uri = Uri.parse(server.getBaseUrl() + "/edu/media/video/1012.mp4");
        // preCache keeps the video in the ExoPlayer cache folder, not in the one it is given
        String exoDir = BTVideoPlayer.getExoplayerCacheDir(app).getAbsolutePath();
        player.preCache(uri, app.getCacheDir().getAbsolutePath());
        // Polls up to 100 times, 50 ms apart, for the cache entry to be written.
        for (int i = 0; i < 100 && !BTVideoPlayer.isCached(uri.toString(), exoDir, 280); i++) {
            Thread.sleep(50);
        }
        assertTrue(BTVideoPlayer.isCached(uri.toString(), exoDir, 280));
        // Given the same folder as preCache, removeCache must still clear the entry in the
        // ExoPlayer folder.
        player.removeCache(uri, app.getCacheDir().getAbsolutePath());
        assertFalse(BTVideoPlayer.isCached(uri.toString(), exoDir, 280));
        player.release();
        server.stop();
    }

    @Test
    public void theFileCacheLeavesNoThreadBehindOnceIdle() throws Exception {
        // Snapshot of live threads, so only threads started by this test are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.mp4");
        // A request for 4 bytes from position 0.
        DataSpec request = new DataSpec(Uri.parse("http://host/cached.mp4"), 0, 4, null);
        new BTCacheUtil(file).cache(4, request, new byte[4], 0, 4);
        // Gives any worker time to go idle and end.
        Thread.sleep(2000);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread not in the snapshot whose name starts with pool- fails the test, named in
            // the message.
            assertTrue(thread.getName(), before.contains(thread) || !thread.getName().startsWith("pool-"));
        }
        // The 4 bytes still reached the file.
        assertTrue(file.exists());
    }
}
