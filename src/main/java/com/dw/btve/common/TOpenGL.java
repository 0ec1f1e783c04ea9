package com.dw.btve.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * OpenGL (EGL) setup of the video engine: create a display, config, context and window surface on
 * a Surface/SurfaceHolder/SurfaceTexture, make it current, suspend and resume it. The handles are
 * kept as Objects because the EGL classes are reached by reflection; the helpers below do that
 * reflection and give null instead of throwing.
 */
public abstract class TOpenGL {
    protected Object mDisplay;
    protected Object mConfig;
    protected Object mContext;
    protected Object mSurface;
    protected Object mCurSurf;
    protected boolean mSuspend;

    public abstract boolean initOpenGL(Object surface, int[] attribs);

    public abstract void unInitOpenGL();

    public abstract boolean resumeOpenGL(Object surface);

    public abstract boolean suspendOpenGL();

    public abstract boolean makeEGLSurfaceCurrent(Object surface);

    public abstract Object createEGLSurface(Object surface);

    public abstract void destroyEGLSurface(Object surface);

    public abstract Object getDisplayHandle(Object display);

    public abstract Object getConfigHandle(Object config);

    public abstract Object getContextHandle(Object context);

    public abstract Object getSurfaceHandle(Object surface);

    protected static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static Method getStaticMethod(Class cls, String name, Class... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static Object invokeStaticMethod(Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static Object getStaticFieldValue(Class cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            Field field = cls.getField(name);
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
