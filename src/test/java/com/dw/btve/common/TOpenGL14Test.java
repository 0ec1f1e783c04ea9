package com.dw.btve.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TOpenGL14Test {

    @Test
    public void theEngineSetsUpEglOnASurfaceAndSuspendsAndResumesIt() {
        TOpenGL14 gl = new TOpenGL14();
        SurfaceTexture surface = new SurfaceTexture(0);
        assertFalse(gl.initOpenGL(new Object(), null));
        assertTrue(gl.initOpenGL(surface, null));
        assertNotNull(gl.mContext);
        assertNotNull(gl.mCurSurf);

        assertFalse(gl.resumeOpenGL(surface));
        assertTrue(gl.suspendOpenGL());
        assertFalse(gl.suspendOpenGL());
        assertTrue(gl.resumeOpenGL(surface));
        gl.unInitOpenGL();
    }
}
