/*
 * Checks the file URLs built for an uploaded image. It authenticates with the test server and
 * waits until FarmMgr has a file type for png. It then uploads a 200x200 PNG through
 * CommonMgr.uploadHead and waits for the callback's FileData. Both the plain file URL and a square
 * thumbnail URL from the image loader must download exactly the bytes the server stored for that
 * fid.
 */
package com.dw.edu.maths.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.server.FileApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageUrlUtilTest {

    @Test
    public void uploadedFileIsServedAtItsUrls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BTEngine.singleton().doAuth(app, true);
        // The URL helpers are called only after FarmMgr has a type for png, which becomes
        // available some time after auth.
        assertTrue(Screens.idleUntil(() -> FarmMgr.getInstance().getFileTypeByExt("png") != null, 10000));

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the callback lambda hand back its FileData. The test polls
        // until it is non-null.
        final FileData[] uploaded = new FileData[1];
        BTEngine.singleton().getCommonMgr().uploadHead(picked.getAbsolutePath(),
                (rc, requestId, fileData) -> uploaded[0] = fileData);
        assertTrue(Screens.idleUntil(() -> uploaded[0] != null, 10000));
        // The test compares against the server's stored bytes rather than the local file, because
        // both URLs must return exactly what the server holds.
        byte[] stored = TestApp.server().module(FileApi.class).file(uploaded[0].getFid()).data;

        String url = ImageUrlUtil.getFileUrl(uploaded[0])[0];
        // The file URL must point at the test server's avatar farm path.
        assertTrue(url, url.startsWith(TestApp.server().getBaseUrl() + "/file/farm/avatar/"));
        assertArrayEquals(stored, download(url));
        // A square thumbnail as the image loader asks for it (a farm size, the type's thumbExt).
        String[] thumb = ImageUrlImpl.getInstance().getFitInImageUrl(uploaded[0], 100, 100, true, true);
        assertNotNull(thumb);
        // For a 100x100 fit-in request, the sixth element of the returned array must be "180".
        assertEquals("180", thumb[5]);
        assertArrayEquals(stored, download(thumb[0]));
    }

    /**
     * Reads the whole response through URL.openStream. The try-with-resources closes the stream
     * even if reading fails.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
