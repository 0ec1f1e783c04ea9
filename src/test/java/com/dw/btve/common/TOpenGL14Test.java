/*
 * Tests TOpenGL14: setting up EGL on a SurfaceTexture, suspending and resuming it, and reading an
 * EGL surface handle as a full long.
 */
package com.dw.btve.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TOpenGL14Test {

    @Test
    public void theEngineSetsUpEglOnASurfaceAndSuspendsAndResumesIt() {
        TOpenGL14 gl = new TOpenGL14();
        SurfaceTexture surface = new SurfaceTexture(0);
        // An object that is not a surface is refused, and the SurfaceTexture is then accepted.
        assertFalse(gl.initOpenGL(new Object(), null));
        assertTrue(gl.initOpenGL(surface, null));
        assertNotNull(gl.mContext);
        assertNotNull(gl.mCurSurf);

        // Resuming while still active fails, and a second suspend fails too. The state must be
        // suspended before a resume succeeds.
        assertFalse(gl.resumeOpenGL(surface));
        assertTrue(gl.suspendOpenGL());
        assertFalse(gl.suspendOpenGL());
        assertTrue(gl.resumeOpenGL(surface));
        gl.unInitOpenGL();
    }

    @Test
    public void aHandleAbove32BitsIsReadWhole() throws Exception {
        // a 64-bit device's EGL handles are pointers past 32 bits
        Constructor<EGLSurface> surface = EGLSurface.class.getDeclaredConstructor(long.class);
        surface.setAccessible(true);
        // The handle is built through EGLSurface's private long constructor, and the value must
        // come back whole and not cut to 32 bits.
        assertEquals(0x7f12345678L, new TOpenGL14().getSurfaceHandle(surface.newInstance(0x7f12345678L)));
    }
}
