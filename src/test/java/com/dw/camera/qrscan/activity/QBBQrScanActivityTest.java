/*
 * Robolectric tests of the QR scanner. They feed it a generated picture through the album button
 * and check what it does with the picture. One test goes through the app's scan route: after
 * sign-in the route starts the scanner for a result. The decoded text then comes back as
 * decode_result and is passed to the route, which opens the course detail page. The other test
 * checks that a picture with no code shows the failure toast and leaves the scanner open.
 */
package com.dw.camera.qrscan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dw.camera.qrscan.R;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.eduim.ImFlows;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.qrscan.QrScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class QBBQrScanActivityTest {

    /** A picture of a QR code holding text (or of nothing, for null). */
    private static Uri picture(String text) throws Exception {
        // The picture is painted white first, so a null text gives a blank picture with no code.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // Set matrix cells become black pixels and the others stay white.
                    image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
        }
        // A nanoTime name gives each picture its own file in the cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    private static QBBQrScanActivity scanner(Intent intent) {
        // The camera permission is granted before the activity is built and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QBBQrScanActivity.class, intent).setup().get();
    }

    private static void pick(QBBQrScanActivity scanner, Uri picture) {
        scanner.findViewById(R.id.qbbqr_album).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The picked picture is returned to the scanner as if the user chose it in the album.
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void theScanRouteReadsAPicturesCodeAndOpensWhatTheServerSaysItIs() throws Exception {
        UserFlows.auth();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goQrScanPage();
        QrScanActivity route = MallFlows.opened(null, QrScanActivity.class);
        Intent scan = shadowOf(route).getNextStartedActivityForResult().intent;
        QBBQrScanActivity scanner = scanner(scan);

        pick(scanner, picture("MATHS-0001"));
        ImFlows.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("MATHS-0001", shadowOf(scanner).getResultIntent().getStringExtra("decode_result"));

        // The scanner's result intent is handed back to the route, which then starts the activity
        // the code leads to.
        shadowOf(route).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent[] opened = new Intent[1];
        ImFlows.waitFor(() -> (opened[0] = shadowOf(route).getNextStartedActivity()) != null);
        assertEquals("com.dw.edu.maths.edustudy.CourseDetailActivity", opened[0].getComponent().getClassName());
    }

    @Test
    public void aPictureWithoutACodeIsReportedAndTheScannerStays() throws Exception {
        QBBQrScanActivity scanner = scanner(new Intent(RuntimeEnvironment.getApplication(), QBBQrScanActivity.class));
        pick(scanner, picture(null));
        ImFlows.waitFor(() -> "二维码解析失败".equals(ShadowToast.getTextOfLatestToast()));
        // The scanner must still be open after the failure toast.
        assertFalse(scanner.isFinishing());
    }
}
