/*
 * Tests the crop screen end to end. It writes a 400x200 PNG that is red on the left half and blue
 * on the right, opens CropImageActivity on it with a destination file, and waits for the load
 * thread. It then taps the title bar's right button and waits for the save thread. The activity
 * must finish with RESULT_OK, and the saved file must be a 150x150 image with red and blue where
 * the centred window puts them. LEGACY graphics mode is set for the bitmap work.
 */
package com.dw.edu.maths.baselibrary.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dw.edu.maths.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CropImageActivityTest {

    /** Waits for the crop view's background work (loading or saving) and delivers its result. */
    private static void finishBackgroundWork(String threadName) throws InterruptedException {
        // Threads are found by name among all live threads and each is joined for up to 10 s. If
        // the thread has already ended it is not found, and only the looper idle below runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(t.getName())) {
                t.join(10000);
            }
        }
        // Results that the background work posts to the main thread are delivered only when the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropsPickedImageToRatioAndSizeIntoDestinationFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The picked picture: 400x200, left half red, right half blue.
        BufferedImage picked = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                picked.setRGB(x, y, x < 200 ? 0xff0000 : 0x0000ff);
            }
        }
        File src = new File(context.getCacheDir(), "picked.png");
        ImageIO.write(picked, "png", src);
        File dst = new File(context.getCacheDir(), "avatar.png");

        Intent intent = CropImageActivity.buildIntent(context, Uri.fromFile(src), dst.getPath(), true, 1, 1, 150, 150);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Loading must be finished before save is tapped, or the crop has no image to cut.
        finishBackgroundWork("CropImageLoad");
        activity.mTitleBar.rightGroup.performClick();
        finishBackgroundWork("CropImageSave");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A 1:1 window centred on the picture (x 100..300) scaled to 150x150, still a PNG.
        BufferedImage out = ImageIO.read(dst);
        assertEquals(150, out.getWidth());
        assertEquals(150, out.getHeight());
        // The 200 px window spans x 100 to 300 and is scaled to 150, a factor of 0.75. Output x 10
        // maps to about source x 113, which is red, and output x 140 to about 287, which is blue.
        // The mask drops the alpha byte.
        assertEquals(0xff0000, out.getRGB(10, 75) & 0xffffff);
        assertEquals(0x0000ff, out.getRGB(140, 75) & 0xffffff);
    }
}
