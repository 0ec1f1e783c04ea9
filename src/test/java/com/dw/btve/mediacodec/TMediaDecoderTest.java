/*
 * Checks that TMediaDecoder.open throws IllegalStateException for a path with no file. The input
 * delegate is never expected to supply data.
 */
package com.dw.btve.mediacodec;

import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TMediaDecoderTest {

    @Test
    public void openingAFileThatIsNotThereFails() throws Exception {
        TMediaDecoder decoder = new TMediaDecoder(new TInputDelegate() {
            @Override
            public int readInputData(ByteBuffer buffer, TFrameInfo frame) {
                return -2;
            }
        });
        try {
            // Reaching fail() means open returned without throwing.
            decoder.open("/no/such/video.mp4", 1);
            fail("opened a missing file");
        } catch (IllegalStateException expected) {
            // TUtils.check refuses the missing file before any codec is made
        }
    }
}
