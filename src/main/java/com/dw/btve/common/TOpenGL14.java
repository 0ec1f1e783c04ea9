/*
 * Sets up and tears down an EGL display, config, context and window surface for OpenGL ES 2
 * rendering, calling android.opengl.EGL14 only through reflection helpers from TOpenGL. initOpenGL
 * runs the steps in a fixed order (display, initialize, config, context, window surface, make
 * current), and each step uses the fields the previous ones filled: mDisplay, mConfig, mContext.
 * suspendOpenGL and resumeOpenGL drop and recreate only the window surface while keeping the
 * context, with mSuspend guarding the pair. unInitOpenGL unbinds and releases surface, context and
 * display, and the handle getters expose the native handles of the EGL objects.
 */
package com.dw.btve.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * EGL14 backed OpenGL setup, accessed through reflection.
 */
final class TOpenGL14 extends TOpenGL {
    /**
     * EGL classes are named as strings and looked up at each call, so no direct reference to them
     * is compiled in.
     */
    private static final String EGL14 = "android.opengl.EGL14";
    private static final String EGLDISPLAY = "android.opengl.EGLDisplay";
    private static final String EGLCONFIG = "android.opengl.EGLConfig";
    private static final String EGLCONTEXT = "android.opengl.EGLContext";
    private static final String EGLSURFACE = "android.opengl.EGLSurface";

    /**
     * Raw key of the recordable-surface attribute, which is not read from any EGL14 field here.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Each getter resolves its class again through findClass; callers treat a null result as
     * failure.
     */
    private Class getEGLClass() {
        return findClass(EGL14);
    }
    private Class getDisplayClass() {
        return findClass(EGLDISPLAY);
    }
    private Class getConfigClass() {
        return findClass(EGLCONFIG);
    }
    private Class getContextClass() {
        return findClass(EGLCONTEXT);
    }
    private Class getSurfaceClass() {
        return findClass(EGLSURFACE);
    }

    /**
     * Fills mDisplay with the default display and reports failure when it is EGL_NO_DISPLAY.
     */
    private boolean getEGLDisplay() {
        Class EGL14Class = getEGLClass();
        if (EGL14Class == null)
            return false;

        Method method = getStaticMethod(EGL14Class, "eglGetDisplay", int.class);
        if (method == null)
            return false;

        mDisplay = invokeStaticMethod(method, (Integer) getStaticFieldValue(EGL14Class, "EGL_DEFAULT_DISPLAY"));
        return getStaticFieldValue(EGL14Class, "EGL_NO_DISPLAY") != mDisplay;
    }

    /**
     * Needs mDisplay set; the major and minor version land in intValue[0] and intValue[1] and are
     * not used, and a null result counts as failure.
     */
    private boolean initEGL() {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        if (EGL14Class == null || EGLDisplayClass == null)
            return false;

        Method method = getStaticMethod(
                                EGL14Class,
                                "eglInitialize",
                                EGLDisplayClass,    /* dpy */
                                int[].class,        /* major */
                                int.class,          /* ofmajor */
                                int[].class,        /* minor */
                                int.class           /* ofminor */
                            );
        if (method == null)
            return false;

        int[] intValue = new int[2];
        Object value = invokeStaticMethod(method, mDisplay, intValue, 0, intValue, 1);
        return (value != null && (Boolean) value);
    }

    private boolean chooseEGLConfig() {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLConfigClass = getConfigClass();
        if (EGL14Class == null || EGLDisplayClass == null || EGLConfigClass == null)
            return false;

        // The EGLConfig[] parameter type is obtained from a one-element array instance, since the
        // element class is known only at runtime.
        Method method = getStaticMethod(
                                EGL14Class,
                                "eglChooseConfig",
                                EGLDisplayClass,
                                int[].class,
                                int.class,
                                Array.newInstance(EGLConfigClass, 1).getClass(),
                                int.class,
                                int.class,
                                int[].class,
                                int.class
                            );
        if (method == null)
            return false;

        // Key/value pairs ending with EGL_NONE: 8 bits each of red, green and blue, a 16-bit depth
        // buffer, ES2 renderable and recordable.
        int[] attribs = {
            (Integer) getStaticFieldValue(EGL14Class, "EGL_RED_SIZE"), 8,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_GREEN_SIZE"), 8,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_BLUE_SIZE"), 8,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_DEPTH_SIZE"), 16,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_RENDERABLE_TYPE"), (Integer) getStaticFieldValue(EGL14Class, "EGL_OPENGL_ES2_BIT"),
            EGL_RECORDABLE_ANDROID, 1,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_NONE")
        };
        int[] num_config = new int[1];
        // A one-slot array takes at most one match; success is judged by that slot holding a
        // config, and the count written to num_config is not checked.
        Object configs = Array.newInstance(EGLConfigClass, 1);
        Object value = invokeStaticMethod(
                                method,
                                mDisplay,
                                attribs,
                                0,
                                configs,
                                0,
                                Array.getLength(configs),
                                num_config,
                                0
                            );
        if ((value == null) || !((Boolean) value))
            return false;

        mConfig = Array.get(configs, 0);
        return (mConfig != null);
    }

    /**
     * Needs mDisplay and mConfig; the context shares with no other (EGL_NO_CONTEXT) and requests
     * client version 2.
     */
    private boolean createEGLContext() {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLConfigClass = getConfigClass();
        Class EGLContextClass = getContextClass();
        if (EGL14Class == null || EGLDisplayClass == null
            || EGLConfigClass == null || EGLContextClass == null)
            return false;

        Method method = getStaticMethod(
                                EGL14Class,
                                "eglCreateContext",
                                EGLDisplayClass,
                                EGLConfigClass,
                                EGLContextClass,
                                int[].class,
                                int.class
                            );
        if (method == null)
            return false;

        int[] attribs = {
            (Integer) getStaticFieldValue(EGL14Class, "EGL_CONTEXT_CLIENT_VERSION"), 2,
            (Integer) getStaticFieldValue(EGL14Class, "EGL_NONE")
        };
        mContext = invokeStaticMethod(
                        method,
                        mDisplay,
                        mConfig,
                        getStaticFieldValue(EGL14Class, "EGL_NO_CONTEXT"),
                        attribs,
                        0
                    );
        // A failed creation yields EGL_NO_CONTEXT rather than null, hence the equals check.
        return (mContext != null && !mContext.equals(getStaticFieldValue(EGL14Class, "EGL_NO_CONTEXT")));
    }

    /**
     * Does nothing without a context; mContext is cleared even if the destroy method can't be
     * found.
     */
    private void destroyEGLContext() {
        if (mContext == null)
            return;

        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLContextClass = getContextClass();
        Method method = getStaticMethod(
                                EGL14Class,
                                "eglDestroyContext",
                                EGLDisplayClass,
                                EGLContextClass
                            );
        if (method != null)
            invokeStaticMethod(method, mDisplay, mContext);

        mContext = null;
    }

    /**
     * Binds no surfaces and no context to the calling thread, so the surface and context can then
     * be destroyed, and clears mCurSurf.
     */
    private void makeEGLCurrentNo() {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLSurfaceClass = getSurfaceClass();
        Class EGLContextClass = getContextClass();
        if (EGL14Class == null || EGLDisplayClass == null
            || EGLSurfaceClass == null || EGLContextClass == null)
            return;

        Method method = getStaticMethod(
                                EGL14Class,
                                "eglMakeCurrent",
                                EGLDisplayClass,
                                EGLSurfaceClass,
                                EGLSurfaceClass,
                                EGLContextClass
                            );
        if (method == null)
            return;

        invokeStaticMethod(
                method,
                mDisplay,
                getStaticFieldValue(EGL14Class, "EGL_NO_SURFACE"),
                getStaticFieldValue(EGL14Class, "EGL_NO_SURFACE"),
                getStaticFieldValue(EGL14Class, "EGL_NO_CONTEXT")
            );

        mCurSurf = null;
    }

    /**
     * Reads the native handle through getNativeHandle, which holds 64-bit handles whole. Returns
     * null when reflection fails.
     */
    private Object getObjectHandle(Class cls, Object obj) {
        Object handle = null;

        try {
            Method method = cls.getMethod("getNativeHandle");
            handle = method.invoke(obj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return handle;
    }

    /**
     * Accepts only a Surface, SurfaceHolder or SurfaceTexture, and stops at the first failing step
     * with a message on stderr; objects already made stay in their fields for unInitOpenGL to
     * release, and mSuspend is cleared only on full success.
     */
    @Override
    public boolean initOpenGL(Object surface, int[] attribs) {
        if ((surface instanceof Surface)
            || (surface instanceof SurfaceHolder)
            || (surface instanceof SurfaceTexture)) {
            if (!getEGLDisplay()) {
                System.err.println("failed to create egl display");
                return false;
            }
            if (!initEGL()) {
                System.err.println("failed to init egl");
                return false;
            }
            if (!chooseEGLConfig()) {
                System.err.println("failed to create egl config");
                return false;
            }
            if (!createEGLContext()) {
                System.err.println("failed to create egl context");
                return false;
            }
            mSurface = createEGLSurface(surface);
            if (mSurface == null) {
                System.err.println("failed to create egl surface");
                return false;
            }
            if (!makeEGLSurfaceCurrent(mSurface)) {
                System.err.println("failed to make current surface");
                return false;
            }
        } else {
            System.err.println("failed to init opengl: surface param is invalid!");
            return false;
        }

        mSuspend = false;
        return true;
    }

    /**
     * Order matters: unbind first, then destroy the surface and the context, and terminate the
     * display last.
     */
    @Override
    public void unInitOpenGL() {
        makeEGLCurrentNo();
        if (mSurface != null) {
            destroyEGLSurface(mSurface);
            mSurface = null;
        }

        destroyEGLContext();

        if (mDisplay != null) {
            Class EGL14Class = getEGLClass();
            Class EGLDisplayClass = getDisplayClass();
            Method method = getStaticMethod(EGL14Class, "eglTerminate", EGLDisplayClass);
            if (method != null)
                invokeStaticMethod(method, mDisplay);
        }
    }

    /**
     * Valid only after suspendOpenGL; if the new surface can't be made current it is destroyed and
     * mSuspend stays true, so resume can be tried again.
     */
    @Override
    public boolean resumeOpenGL(Object surface) {
        if (!mSuspend)
            return false;

        if ((surface instanceof Surface)
            || (surface instanceof SurfaceHolder)
            || (surface instanceof SurfaceTexture)) {
            mSurface = createEGLSurface(surface);
            if (mSurface == null) {
                System.err.println("failed to resume opengl: create egl surface failed!");
                return false;
            }
            if (!makeEGLSurfaceCurrent(mSurface)) {
                destroyEGLSurface(mSurface);
                mSurface = null;
                System.err.println("failed to resume opengl: make current failed!");
                return false;
            }
        } else {
            System.err.println("failed to resume opengl: surface param is invalid!");
            return false;
        }

        mSuspend = false;
        System.out.println("resume opengl succ.");
        return true;
    }

    /**
     * Returns false if already suspended; only the window surface is destroyed, and the context is
     * kept so a later resume can attach a new surface to it.
     */
    @Override
    public boolean suspendOpenGL() {
        if (mSuspend)
            return false;

        makeEGLCurrentNo();
        destroyEGLSurface(mSurface);
        mSurface = null;
        mSuspend = true;

        System.out.println("suspend opengl succ.");
        return true;
    }

    /**
     * Binds the same surface for drawing and reading together with mContext, and records it in
     * mCurSurf only when eglMakeCurrent returns true.
     */
    @Override
    public boolean makeEGLSurfaceCurrent(Object surface) {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLSurfaceClass = getSurfaceClass();
        Class EGLContextClass = getContextClass();
        if (EGL14Class == null || EGLDisplayClass == null
            || EGLSurfaceClass == null || EGLContextClass == null)
            return false;

        Method method = getStaticMethod(
                                EGL14Class,
                                "eglMakeCurrent",
                                EGLDisplayClass,
                                EGLSurfaceClass,
                                EGLSurfaceClass,
                                EGLContextClass
                            );
        if (method == null)
            return false;

        Object value = invokeStaticMethod(
                            method,
                            mDisplay,
                            surface,
                            surface,
                            mContext
                        );
        if (value == null || !((Boolean) value))
            return false;

        this.mCurSurf = surface;
        return true;
    }

    /**
     * Object.class selects the EGL14 overload that takes a window object; the attribute list holds
     * only EGL_NONE, and null is returned when a class or the method can't be found.
     */
    @Override
    public Object createEGLSurface(Object surface) {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLConfigClass = getConfigClass();
        Class EGLSurfaceClass = getSurfaceClass();
        if (EGL14Class == null || EGLDisplayClass == null
            || EGLConfigClass == null || EGLSurfaceClass == null)
            return null;

        Method method = getStaticMethod(
                                EGL14Class,
                                "eglCreateWindowSurface",
                                EGLDisplayClass,
                                EGLConfigClass,
                                Object.class,
                                int[].class,
                                int.class
                            );
        if (method == null)
            return null;

        int[] attrib_list = { (Integer) getStaticFieldValue(EGL14Class, "EGL_NONE") };
        return invokeStaticMethod(method, mDisplay, mConfig, surface, attrib_list, 0);
    }

    /**
     * Destroys the given surface on mDisplay; it does not unbind it, so callers call
     * makeEGLCurrentNo first.
     */
    @Override
    public void destroyEGLSurface(Object surface) {
        Class EGL14Class = getEGLClass();
        Class EGLDisplayClass = getDisplayClass();
        Class EGLSurfaceClass = getSurfaceClass();
        Method method = getStaticMethod(
                                EGL14Class,
                                "eglDestroySurface",
                                EGLDisplayClass,
                                EGLSurfaceClass
                            );
        if (method != null)
            invokeStaticMethod(method, mDisplay, surface);
    }

    /**
     * Each getter reads the handle through the EGL class named for that object kind.
     */
    @Override
    public Object getDisplayHandle(Object display) {
        return getObjectHandle(findClass(EGLDISPLAY), display);
    }

    @Override
    public Object getConfigHandle(Object config) {
        return getObjectHandle(findClass(EGLCONFIG), config);
    }

    @Override
    public Object getContextHandle(Object context) {
        return getObjectHandle(findClass(EGLCONTEXT), context);
    }

    @Override
    public Object getSurfaceHandle(Object surface) {
        return getObjectHandle(findClass(EGLSURFACE), surface);
    }
}
