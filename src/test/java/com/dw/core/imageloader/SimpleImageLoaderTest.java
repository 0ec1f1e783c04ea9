/*
 * Checks two image paths against real files and servers. The first writes a small PNG into a
 * temporary folder with desktop ImageIO, loads it through SimpleImageLoader into an ImageView, and
 * polls the main looper until a BitmapDrawable appears. The second runs BitmapDownload against the
 * stub Server for a path it does not serve and records the code passed to onDownload.
 */
package com.dw.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dw.core.imageloader.download.BitmapDownload;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.edu.maths.server.Server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * SimpleImageLoader loads a local image file into an ImageView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsLocalFileIntoImageView() throws Exception {
        File png = tmp.newFile("pic.png");
        // A 12 by 8 ARGB image filled with opaque red, so the file is a valid non-empty PNG.
        BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0xFFFF0000);
            }
        }
        ImageIO.write(image, "png", png);

        Application app = RuntimeEnvironment.getApplication();
        // The loader is set up with the application before with() is called.
        SimpleImageLoader.init(app);
        ImageView view = new ImageView(app);

        SimpleImageLoader.with(view).load(png).into(view);

        Drawable drawable = null;
        // Each pass runs pending main-looper work and sleeps 20 ms if no bitmap is set yet, which
        // bounds the wait at about 500 passes or 10 seconds while loading finishes on other
        // threads.
        for (int i = 0; i < 500 && !(drawable instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drawable = view.getDrawable();
            if (!(drawable instanceof BitmapDrawable)) {
                Thread.sleep(20);
            }
        }
        assertTrue("no image set: " + drawable, drawable instanceof BitmapDrawable);
        // no placeholder was given, so the bitmap is the loaded one (Robolectric's legacy
        // graphics decode a stream at a stand-in size, so the size is not checked)
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertNotNull(bitmap);
        assertFalse(bitmap.isRecycled());
    }

    @Test
    public void aPictureTheServerDoesNotHaveEndsAsAFailureNotInProgress() throws Exception {
        // Starts the stub backend, which has no file at the requested path.
        Server server = new Server().start();
        final int[] status = {0};
        try {
            // The status is read right after download() returns, so the listener must be called
            // before then.
            new BitmapDownload(server.getBaseUrl() + "/no/such/picture.png", tmp.newFile("dl.png").getPath(), new OnDownloadListener() {
                public void onDownload(int code, boolean isBitmap, Bitmap bitmap, String filename) { status[0] = code; }
                public void onProgress(String filename, int current, int total) {}
                public void onError(String url, String error) {}
            }).download();
        } finally {
            // Stopped in finally so a failing download does not leave the server running.
            server.stop();
        }
        // the answer is a 404: a failure (200), not 100, which means still in progress
        assertEquals(200, status[0]);
    }
}
