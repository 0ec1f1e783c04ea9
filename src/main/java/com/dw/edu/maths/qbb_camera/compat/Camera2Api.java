/*
 * Wraps the Android Camera2 API behind ICamera: a background HandlerThread receives every device,
 * session, capture and ImageReader callback, and the ICamera callbacks are invoked from that
 * thread. The expected order is openCamera, then setSurfaceView and the size setters, then
 * startPreview, which builds either a photo session (TextureView surface plus a one-slot JPEG
 * ImageReader) or, in recorder mode, a preview-only session that startRecord later replaces with
 * one that also feeds a MediaRecorder. takePicture starts a still-capture state machine held in
 * mState and advanced by mCaptureCallback through AF lock and AE precapture to
 * captureStillPicture, with a timeout that forces the shot. mPreviewRequestBuilder is shared by
 * preview, zoom, focus and capture code, so crop region, AF mode and trigger values set by one
 * path stay in the requests the others build.
 */
package com.dw.edu.maths.qbb_camera.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.edu.maths.qbb_camera.ICamera;
import com.dw.edu.maths.qbb_camera.ICameraStatusCallback;
import com.dw.edu.maths.qbb_camera.ICaptureCallback;
import com.dw.edu.maths.qbb_camera.IFocusCallback;
import com.dw.edu.maths.qbb_camera.IRecordCallback;
import com.dw.edu.maths.qbb_camera.config.CAMERA_MODE;
import com.dw.edu.maths.qbb_camera.config.FlashMode;
import com.dw.edu.maths.qbb_camera.config.FocusMode;
import com.dw.edu.maths.qbb_camera.config.RecorderConfig;
import com.dw.edu.maths.qbb_camera.config.SupportSizesResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 classes exist only from API level 21 and the NewApi lint check is suppressed for the
 * whole class, so no level check happens in here.
 */
@SuppressLint("NewApi")
/*package*/ class Camera2Api implements ICamera {
    private static final String TAG = "Camera2Api";
    // Still capture state machine
    private static final int STATE_PREVIEW = 0;
    /**
     * Set by lockFocus and autoFocus right after AF_TRIGGER_START is sent; process() then waits
     * for an AF state that is locked, inactive or passive before judging AE.
     */
    private static final int STATE_WAITING_LOCK = 1;
    /**
     * Set by runPrecaptureSequence; the next result whose AE state is PRECAPTURE or
     * FLASH_REQUIRED, or that carries no AE state, moves the machine to the next step.
     */
    private static final int STATE_WAITING_PRECAPTURE = 2;
    /**
     * Waits for AE to leave the PRECAPTURE state; any other AE value, or none, fires the still
     * capture.
     */
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * Reached when a still request has been sent; process() ignores results in this state until
     * unlockFocus puts the machine back to STATE_PREVIEW.
     */
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Maps the Surface.ROTATION_* constants (0 to 3) to degrees 0, 90, 180 and 270; filled once in
     * the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * One permit pairs opening with closing: openCamera takes it and whichever device state
     * callback arrives gives it back, while releaseCamera holds it during teardown, so teardown
     * waits for an open that is still in flight.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Window rotation in degrees, not a Surface.ROTATION_* index; correctDisplayOrientation
     * divides it by 90 before comparing with those constants.
     */
    private int mWindowOrientation;
    /**
     * Chooses the session layout in startPreview; MODE_NONE becomes MODE_CAPTURE on the first
     * preview, and the change methods switch it explicitly.
     */
    private CAMERA_MODE mCameraMode = CAMERA_MODE.MODE_NONE;
    /**
     * Still-capture step read and written by mCaptureCallback on the background thread and by
     * takePicture, zoomIn, autoFocus and unlockFocus.
     */
    private int mState = STATE_PREVIEW;
    private CameraDevice mCameraDevice;
    /**
     * Looper for every camera callback, the ImageReader listener and the capture timeout;
     * checkThread replaces both this handler and its thread when the thread is missing or has
     * died.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private CameraCaptureSession mCameraSession;
    private ImageReader mJpegImageReader;
    private CameraManager mCameraManager;

    /**
     * Size of the JPEG ImageReader made in startPreview; a change takes effect only on the next
     * startPreview.
     */
    private int mPictureWidth = 1280;
    private int mPictureHeight = 720;
    /**
     * Used by initMediaRecorder only when the recorder profile reports a non-positive frame width
     * or height.
     */
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    /**
     * Becomes the SurfaceTexture default buffer size for every preview session and is the preview
     * extent that correctDisplayOrientation scales against.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Minimum pixel area for the supported-size queries: a size is kept only when width*height is
     * at least mFilterWidth*mFilterHeight. Both start at 0, so nothing is dropped; with 1280x720
     * (921600) set, 1920x1080 stays and 960x720 (691200) is removed.
     */
    private int mFilterWidth;
    private int mFilterHeight;
    /**
     * When set, written into the JPEG GPS tag of each still request; the recorder location comes
     * from RecorderConfig instead.
     */
    private Location mLocation;

    private MediaRecorder.OnErrorListener mMediaRecorderErrorListener;

    /**
     * AE and flash values that setFlashMode computes; they reach only the still request in
     * captureStillPicture, and only when the device reports a flash unit, so the preview is never
     * changed by them.
     */
    private int mAeMode = CaptureRequest.CONTROL_AE_MODE_ON;
    private int mFlashMode = CaptureRequest.FLASH_MODE_OFF;
    /**
     * -1 means no explicit focus mode; the AF mode is then taken from the camera mode (continuous
     * video for recording, continuous picture otherwise), while setFocusMode stores a non-negative
     * Camera2 constant that wins over that choice.
     */
    private int mFocusMode = -1;
    /**
     * Zoom step counter, kept between 1 and maxDigitalZoom*5 by zoomIn and zoomOut and reset to 1
     * on open, release and each photo startPreview because a new builder carries no crop region.
     */
    private float zoom_level = 1;

    static {
        // Static fill of the rotation table; SparseIntArray keys are the Surface constants 0 to 3.
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    private TextureView mTextureView;
    /**
     * Rebuilt by startPreview, startVideoRecorderPreview and startRecord; between rebuilds each
     * setter on it (crop, AF mode, regions, triggers) sticks, and every later build() carries it.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Pending takePicture listener; each success or failure path clears it after one call, so a
     * listener hears at most one outcome.
     */
    private ICaptureCallback mCaptureImageCallback;
    private ICameraStatusCallback mCameraStatusCallback;
    private IRecordCallback mRecordCallback;
    /**
     * Created by changeToVideoRecordMode and rebuilt by stopRecord; startRecord does nothing while
     * it is null.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * The preview Surface made from the TextureView's SurfaceTexture; each session builder
     * releases the previous one before creating a new one, so only one is alive.
     */
    private Surface mSurface;
    private RecorderConfig mRecorderConfig;

    /**
     * Posted by takePicture with a 2500 ms delay; if the AF/AE machine has not fired the still by
     * then, it shoots anyway. Paths in process() that capture remove it first, so the still is
     * taken once on the normal path.
     */
    private Runnable mCaptureTimeout = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: takePicture timeout");
            try {
                // The state is set before capturing so that any further results reaching
                // mCaptureCallback fall into the ignored STATE_PICTURE_TAKEN branch instead of
                // starting a second still.
                mState = STATE_PICTURE_TAKEN;
                captureStillPicture();
            } catch (Exception e) {
                e.printStackTrace();
                if (mCaptureImageCallback != null) {
                    mCaptureImageCallback.onCaptureFail(new RuntimeException("takePicture time out!"));
                    mCaptureImageCallback = null;
                }
            }
        }
    };

    /**
     * The background thread is started at construction so a handler exists before openCamera;
     * after destroy, checkThread builds a new one on the next call that checks.
     */
    Camera2Api(Context context) {
        mCameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        mBackgroundThread = new HandlerThread("Camera2");
        // Exceptions thrown on the camera thread are only logged; the thread still ends, and
        // checkThread restarts it when a later call finds it dead.
        mBackgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "uncaughtException: ", e);
            }
        });
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    @Override
    public void setCameraOrientation(int orientation) {
    }

    @Override
    @Nullable
    public String[] getCameraIds() {
        // Returns null when the manager is missing or the list cannot be read, which callers have
        // to tell apart from an empty array meaning no cameras.
        if (mCameraManager != null) {
            try {
                return mCameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        if (mCameraManager != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
            }
        }
        return false;
    }

    @Override
    public void setFilterSize(int width, int height) {
        // The filter only affects lists computed afterwards; lists already cached per camera id
        // keep their earlier filtering, so set it before the first size query.
        mFilterWidth = width;
        mFilterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        // Each of the three lists is fetched independently and may be null while the others are
        // filled.
        SupportSizesResult result = new SupportSizesResult();
        result.mSupportPreviewSizes = getSupportPreviewSize(cameraId);
        result.mSupportPictureSizes = getSupportPictureSize(cameraId);
        result.mSupportVideoSizes = getSupportVideoSize(cameraId);
        return result;
    }

    /**
     * Preview sizes per camera id. Results are stored under the resolved id, so a call with a null
     * id misses this cache and recomputes the list for the open device, storing it again.
     */
    private HashMap<String, List<Rect>> supportPreviewCache = new HashMap<>();

    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        // The cache lookup happens before a null id is resolved, so it only hits when a concrete
        // id is passed.
        if (supportPreviewCache != null && supportPreviewCache.get(cameraId) != null)
            return supportPreviewCache.get(cameraId);
        // A null id falls back to the open device; with no device open the method returns null.
        if (cameraId == null && mCameraDevice != null)
            cameraId = mCameraDevice.getId();
        List<Rect> sizeCache = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configs != null) {
                    // Sizes usable for a SurfaceTexture output, which is the preview stream these
                    // sessions build.
                    Size[] sizes = configs.getOutputSizes(SurfaceTexture.class);
                    if (sizes != null && sizes.length > 0) {
                        sizeCache = new ArrayList<>();
                        for (Size size : sizes) {
                            // Area comparison on int products; a size passes when its pixel count
                            // is not below the filter area.
                            if (size != null && size.getWidth() * size.getHeight() >= mFilterWidth * mFilterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                sizeCache.add(rect);
                                Log.i(TAG, "getSupportPreviewSize: " + rect);
                            }
                        }
                        // An empty list is stored when every size fails the filter, and being
                        // non-null it is served from the cache afterwards; null results are never
                        // cached, so a failed lookup is retried on the next call.
                        if (supportPreviewCache != null)
                            supportPreviewCache.put(cameraId, sizeCache);
                    }
                }
            }
        }
        return sizeCache;
    }

    private HashMap<String, List<Rect>> supportPictureCache = new HashMap<>();

    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        if (supportPictureCache != null && supportPictureCache.get(cameraId) != null)
            return supportPictureCache.get(cameraId);
        if (cameraId == null && mCameraDevice != null)
            cameraId = mCameraDevice.getId();
        List<Rect> sizeCache = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configs != null) {
                    // Same flow as the preview query but over JPEG output sizes, which bound what
                    // the ImageReader in startPreview can use.
                    Size[] sizes = configs.getOutputSizes(ImageFormat.JPEG);
                    if (sizes != null && sizes.length > 0) {
                        sizeCache = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null && size.getWidth() * size.getHeight() >= mFilterWidth * mFilterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                sizeCache.add(rect);
                                Log.i(TAG, "getSupportPictureSize: " + rect);
                            }
                        }
                        if (supportPictureCache != null)
                            supportPictureCache.put(cameraId, sizeCache);
                    }
                }
            }
        }
        return sizeCache;
    }

    private HashMap<String, List<Rect>> supportVideoSizeCache = new HashMap<>();

    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        if (supportVideoSizeCache != null && supportVideoSizeCache.get(cameraId) != null)
            return supportVideoSizeCache.get(cameraId);
        if (cameraId == null && mCameraDevice != null)
            cameraId = mCameraDevice.getId();
        List<Rect> sizeCache = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configs != null) {
                    // Same flow over sizes the device can stream into a MediaRecorder surface.
                    Size[] sizes = configs.getOutputSizes(MediaRecorder.class);
                    if (sizes != null && sizes.length > 0) {
                        sizeCache = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null && size.getWidth() * size.getHeight() >= mFilterWidth * mFilterHeight) {
                                Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                sizeCache.add(rect);
                                Log.i(TAG, "getSupportVideoSize: " + rect);
                            }
                        }
                        if (supportVideoSizeCache != null)
                            supportVideoSizeCache.put(cameraId, sizeCache);
                    }
                }
            }
        }
        return sizeCache;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        zoom_level = 1;
        mCameraStatusCallback = callback;
        if (mCameraManager != null) {
            // The open callbacks are posted to mBackgroundHandler, so the thread must be alive
            // before openCamera uses it.
            checkThread();
            try {
                if (!mCameraOpenCloseLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "openCamera: Time out waiting to lock camera opening.");
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Each of the three outcomes gives back the permit taken above, which is what lets
                // releaseCamera or a later open proceed.
                mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        // The permit goes back before the device is published; a releaseCamera
                        // waiting on the lock then sees mCameraDevice as soon as it is set.
                        mCameraOpenCloseLock.release();
                        mCameraDevice = camera;
                        if (mCameraStatusCallback != null)
                            mCameraStatusCallback.onCameraOpened();
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        mCameraOpenCloseLock.release();
                        // A disconnected device is closed and dropped here, and the caller hears
                        // onCameraClose rather than an error.
                        camera.close();
                        mCameraDevice = null;
                        if (mCameraStatusCallback != null)
                            mCameraStatusCallback.onCameraClose();
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        mCameraOpenCloseLock.release();
                        // The Camera2 error code is passed on only as text inside the
                        // RuntimeException message.
                        camera.close();
                        mCameraDevice = null;
                        if (mCameraStatusCallback != null)
                            mCameraStatusCallback.onCameraError(new RuntimeException("ErrorCode=" + error));
                    }
                }, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                mCameraOpenCloseLock.release();
                if (mCameraStatusCallback != null)
                    mCameraStatusCallback.onCameraError(e);
            }
        }
    }

    @Override
    public void releaseCamera() {
        zoom_level = 1;
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        try {
            mCameraOpenCloseLock.acquire();
            if (null != mJpegImageReader) {
                mJpegImageReader.close();
                mJpegImageReader = null;
            }
            if (null != mCameraSession) {
                mCameraSession.close();
                mCameraSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    @Override
    public void destroy() {
        mCameraStatusCallback = null;
        releaseCamera();
        if (mBackgroundThread != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBackgroundThread.quitSafely();
                } else {
                    mBackgroundThread.quit();
                }
            } catch (Exception e) {

            }

            mBackgroundThread.interrupt();
            mBackgroundThread = null;
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacks(mCaptureTimeout);
            mBackgroundHandler = null;
        }
        mRecorderConfig = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Stored only; applied by the next session build through setDefaultBufferSize and used by
        // correctDisplayOrientation.
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    @Override
    public void setPictureSize(int width, int height) {
        // Stored only; the JPEG reader picks it up on the next startPreview.
        mPictureWidth = width;
        mPictureHeight = height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void setGpsInfo(Location location) {
        // Read by captureStillPicture for each still; pass null to stop tagging.
        mLocation = location;
    }

    @Override
    public void setWindowOrientation(int orientation) {
        // Expected in degrees (0, 90, 180, 270), since correctDisplayOrientation divides it by 90.
        mWindowOrientation = orientation;
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        if (mCameraManager != null && mCameraDevice != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
            } catch (CameraAccessException e) {
                // A failure to read the characteristics is reported to the status callback and the
                // transform is left unchanged.
                e.printStackTrace();
                if (mCameraStatusCallback != null)
                    mCameraStatusCallback.onCameraError(e);
            }
            if (textureView != null && characteristics != null) {
                int windowOrientation = (mWindowOrientation / 90);
                int rotation;
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    rotation = (mWindowOrientation + 360) % 360;
                } else {
                    rotation = (360 - mWindowOrientation) % 360;
                }
                Matrix matrix = new Matrix();
                RectF textureRect = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
                // Width and height are swapped so this rect describes the preview as it appears
                // after a quarter turn.
                RectF previewRect = new RectF(0, 0, mPreviewHeight, mPreviewWidth);
                float centerX = textureRect.centerX();
                float centerY = textureRect.centerY();
                // Only for quarter-turn windows: the texture rect is mapped onto the centred
                // preview rect, then scaled by the larger view/preview ratio so the image fills
                // the view. For a 1080x1920 view and a 1280x720 preview, scale = max(1920/720,
                // 1080/1280) = 2.667.
                if (Surface.ROTATION_90 == windowOrientation || Surface.ROTATION_270 == windowOrientation) {
                    previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
                    matrix.setRectToRect(textureRect, previewRect, Matrix.ScaleToFit.FILL);
                    float scale = Math.max(
                            (float) textureView.getHeight() / mPreviewHeight,
                            (float) textureView.getWidth() / mPreviewWidth);
                    matrix.postScale(scale, scale, centerX, centerY);
                }
                // Rotation is applied last, around the view centre; for 0 and 180 degrees it is
                // the only transform.
                matrix.postRotate(rotation, centerX, centerY);
                textureView.setTransform(matrix);
            }
        }
    }

    @Override
    public int getCameraOrientation() {
        int cameraOrientation = 0;
        if (mCameraManager != null && mCameraDevice != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (sensorOrientation != null)
                    cameraOrientation = sensorOrientation;
            }
        }
        return cameraOrientation;
    }

    @Override
    public void zoomIn() {
        if (mCameraManager != null && mCameraDevice != null && mPreviewRequestBuilder != null && mCameraSession != null) {
            checkThread();
            Rect activeArray = null;
            Float maxDigitalZoom = null;
            try {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
                activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            if (activeArray == null || maxDigitalZoom == null) {
                return;
            }
            // cropW and cropH are the array dimensions divided by the maximum digital zoom; they
            // set where the cut stops growing.
            int cropW = (int) (activeArray.width() / maxDigitalZoom);
            int cropH = (int) (activeArray.height() / maxDigitalZoom);

            zoom_level++;
            float maxCaptureZoom = maxDigitalZoom * 5;
            if (zoom_level >= maxCaptureZoom) {
                zoom_level = maxCaptureZoom;
            }

            // The half-width difference is integer arithmetic, then divided by the float cap and
            // multiplied by the level, and the product is truncated to int.
            int cutW = (int) ((activeArray.width() / 2 - cropW) / maxCaptureZoom * zoom_level);
            int cutH = (int) ((activeArray.height() / 2 - cropH) / maxCaptureZoom * zoom_level);

            // Clearing the two low bits rounds each cut down to a multiple of 4, for example 75
            // becomes 72, so the crop edges land on 4-pixel steps.
            cutH = cutH - (cutH & 3);
            cutW = cutW - (cutW & 3);
            Rect zoom = new Rect(cutW, cutH, activeArray.width() - cutW, activeArray.height() - cutH);
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            try {
                // Resetting the state keeps the zoom's repeating results, which go to
                // mCaptureCallback, from driving the still-capture machine.
                mState = STATE_PREVIEW;
                mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoomOut() {
        if (mCameraManager != null && mCameraDevice != null && mPreviewRequestBuilder != null && mCameraSession != null) {
            checkThread();
            Rect activeArray = null;
            Float maxDigitalZoom = null;
            try {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
                activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (activeArray == null || maxDigitalZoom == null) {
                return;
            }
            int cropW = (int) (activeArray.width() / maxDigitalZoom);
            int cropH = (int) (activeArray.height() / maxDigitalZoom);
            zoom_level -= 1;
            float maxCaptureZoom = maxDigitalZoom * 5;
            if (zoom_level < 1.0f) {
                zoom_level = 1;
            }

            int cutW = (int) ((activeArray.width() / 2 - cropW) / maxCaptureZoom * zoom_level);
            int cutH = (int) ((activeArray.height() / 2 - cropH) / maxCaptureZoom * zoom_level);

            cutH = cutH - (cutH & 3);
            cutW = cutW - (cutW & 3);

            Rect zoom = new Rect(cutW, cutH, activeArray.width() - cutW, activeArray.height() - cutH);
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            try {
                mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        mTextureView = textureView;
    }

    @Override
    public void startPreview() {
        if (mCameraDevice != null && mTextureView != null && mTextureView.getSurfaceTexture() != null) {
            checkThread();
            if (mCameraMode == CAMERA_MODE.MODE_NONE)
                mCameraMode = CAMERA_MODE.MODE_CAPTURE;
            try {
                if (mCameraSession != null) {
                    mCameraSession.close();
                    mCameraSession = null;
                }
                if (mJpegImageReader != null) {
                    mJpegImageReader.close();
                    mJpegImageReader = null;
                }
                if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
                    startVideoRecorderPreview();
                    return;
                }
                // A reader with room for a single image; the availability listener must close each
                // image before the next still can be delivered.
                mJpegImageReader = ImageReader.newInstance(mPictureWidth, mPictureHeight, ImageFormat.JPEG, 1);
                mJpegImageReader.setOnImageAvailableListener(mImageAvailableListener, mBackgroundHandler);
                SurfaceTexture texture = mTextureView.getSurfaceTexture();
                // The preview stream size comes from this buffer size, so it should be one of the
                // sizes getSupportPreviewSize reports.
                texture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                if (mSurface != null) mSurface.release();
                mSurface = new Surface(texture);
                zoom_level = 1;
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewRequestBuilder.addTarget(mSurface);
                mCameraDevice.createCaptureSession(Arrays.asList(mSurface, mJpegImageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                // If the camera was released before configuration finished, the
                                // new session is not adopted.
                                if (mCameraDevice == null || mCameraManager == null)
                                    return;
                                mCameraSession = session;
                                try {
                                    // An explicit focus mode wins; otherwise the AF mode follows
                                    // the camera mode, matching the choice made again in
                                    // unlockFocus and in the focus-area callback.
                                    if (mFocusMode >= 0)
                                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mFocusMode);
                                    else if (mCameraMode == CAMERA_MODE.MODE_RECORDER)
                                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                    else
                                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    // Repeating results go to mCaptureCallback, so the state is
                                    // reset first to keep them from being read as a pending still
                                    // capture.
                                    mState = STATE_PREVIEW;
                                    mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
                                } catch (CameraAccessException | IllegalStateException e) {
                                    e.printStackTrace();
                                    if (mCameraStatusCallback != null)
                                        mCameraStatusCallback.onCameraError(e);
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            }
                        }, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                if (mCameraStatusCallback != null)
                    mCameraStatusCallback.onCameraError(e);
            }
        }
    }

    @Override
    public void stopPreview() {
        if (mCameraManager != null && mCameraDevice != null && mCameraSession != null) {
            try {
                mCameraSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resumePreview() {
        if (mCameraManager != null && mCameraDevice != null && mCameraSession != null && mPreviewRequestBuilder != null) {
            checkThread();
            try {
                mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                        null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeToCaptureMode() {
        if (mCameraDevice == null)
            throw new RuntimeException("Please open Camera first");
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e) {
            }
            mMediaRecorder = null;
        }
        if (mCameraMode != CAMERA_MODE.MODE_CAPTURE)
            mCameraMode = CAMERA_MODE.MODE_CAPTURE;
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig config) {
        if (mCameraDevice == null)
            throw new RuntimeException("Please open Camera first");
        initMediaRecorder(config);
        mRecorderConfig = config;
        if (mCameraMode != CAMERA_MODE.MODE_RECORDER)
            mCameraMode = CAMERA_MODE.MODE_RECORDER;
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener listener) {
        mMediaRecorderErrorListener = listener;
    }

    @Override
    public void setFlashMode(FlashMode flashMode, boolean isNight) {
        if (mCameraDevice != null && mCameraManager != null) {
            try {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (available == null || !available)
                    return;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            int innerMode = CaptureRequest.CONTROL_AE_MODE_ON;
            int flash = -1;
            switch (flashMode) {
                case FLASH_MODE_OFF:
                    flash = CaptureRequest.FLASH_MODE_OFF;
                    break;
                case FLASH_MODE_ON:
                    flash = CaptureRequest.FLASH_MODE_SINGLE;
                    break;
                case FLASH_MODE_TORCH:
                    flash = CaptureRequest.FLASH_MODE_TORCH;
                    break;
                case FLASH_MODE_RED_EYE:
                    innerMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
                    break;
                default:
                    innerMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
                    break;
            }
            mAeMode = innerMode;
            mFlashMode = flash;
        }
    }

    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        List<FocusMode> list = new ArrayList<>();
        list.add(FocusMode.AUTO);
        list.add(FocusMode.MACRO);
        list.add(FocusMode.CONTINUES_PICTURE);
        list.add(FocusMode.CONTINUES_VIDEO);
        return list;
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        if (mCameraManager != null && mCameraDevice != null) {
            int oldMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            switch (focusMode) {
                case CONTINUES_VIDEO:
                    oldMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                    break;
                case AUTO:
                    oldMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                    break;
                case MACRO:
                    oldMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
                    break;
                case CONTINUES_PICTURE:
                default:
                    break;
            }
            mFocusMode = oldMode;
            if (mPreviewRequestBuilder != null && mCameraSession != null) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, oldMode);
                try {
                    mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Focus listener waiting for an AF lock result; cleared once it has been told success or
     * failure, or when the focus request cannot be sent.
     */
    private IFocusCallback mFocusCallback;

    @Override
    public void setFocusArea(float x, float y, float focusSize, int w, int h, IFocusCallback callback) {
        if (mCameraManager != null && mCameraDevice != null && mCameraSession != null && mPreviewRequestBuilder != null) {
            CameraCharacteristics characteristics = null;
            int displayWidth;
            int displayHeight;
            int displayOrientation = 0;

            try {
                characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
                Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Integer maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                Integer sOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (sOrientation != null)
                    displayOrientation = sOrientation;
                // For sensors mounted at 90 or 270 degrees the array dimensions are swapped so
                // they match the view's orientation, and 1 is subtracted so they are the largest
                // valid coordinates.
                displayHeight = (displayOrientation == 90 || displayOrientation == 270)
                        ? activeArray.width() - 1 : activeArray.height() - 1;
                displayWidth = (displayOrientation == 90 || displayOrientation == 270)
                        ? activeArray.height() - 1 : activeArray.width() - 1;
                // Devices reporting no AF regions get an immediate focus failure and no request is
                // sent.
                if (maxAfRegions == null || maxAfRegions <= 0) {
                    if (callback != null)
                        callback.onFocusFail();
                    return;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // After a failed lookup the extents are 0 and characteristics stays null, so the
                // AF-mode switch further down is skipped.
                displayWidth = displayHeight = 0;
            }
            // Size of the current crop region, falling back to the active array
            int cropWidth;
            int cropHeight;
            // A crop region is present in the builder only after zoomIn or zoomOut has set one; it
            // is read with the same orientation swap as the array.
            Rect srcRect = mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (srcRect != null) {
                cropHeight = (displayOrientation == 90 || displayOrientation == 270)
                        ? srcRect.width() - 1 : srcRect.height() - 1;
                cropWidth = (displayOrientation == 90 || displayOrientation == 270)
                        ? srcRect.height() - 1 : srcRect.width() - 1;
            } else {
                cropWidth = displayWidth;
                cropHeight = displayHeight;
            }
            float meterX = x;
            float meterY = y;
            // The view is fitted inside the crop with the smaller ratio, leaving letterbox bars on
            // one axis. With a 4000x3000 array at 90 degrees and no zoom, the extents are
            // 2999x3999; for a 1080x1920 view scale = min(2.777, 2.083) = 2.083 and xOffset =
            // (2999 - 2249) / 2 = 375.
            float scale = Math.min(1.0f * cropWidth / w, 1.0f * cropHeight / h);
            float squareSize = scale * focusSize;
            // 计算黑边偏移量
            int xOffset = (cropWidth - (int) (w * scale)) / 2;
            int yOffset = (cropHeight - (int) (h * scale)) / 2;
            // Half the gap between the full array and the crop is added so a centred zoom crop
            // maps into full-array coordinates; in the example above a tap at x = 540 lands near
            // 1499.
            meterX = meterX * scale + xOffset + (displayWidth - cropWidth) / 2;
            meterY = meterY * scale + yOffset + (displayHeight - cropHeight) / 2;
            mFocusCallback = callback;
            // Corners are taken around the tap and bounded by Util.clamp with limits 0 and the
            // display extent; the far corners are built from the already-bounded near corners.
            int squareX1 = Util.clamp((int) (meterX - squareSize / 2), 0, displayWidth);
            int squareY1 = Util.clamp((int) (meterY - squareSize / 2), 0, displayHeight);
            int squareX2 = Util.clamp((int) (squareX1 + squareSize), 0, displayWidth);
            int squareY2 = Util.clamp((int) (squareY1 + squareSize), 0, displayHeight);
            Rect rect;
            // For quarter-turn sensors the square is turned back into sensor axes: sensor x takes
            // the view y, and sensor y is displayWidth minus the view x. With displayWidth 2999, x
            // 1400..1600 and y 1900..2100 give Rect(1900, 1399, 2100, 1599).
            if (displayOrientation == 270 || displayOrientation == 90) {
                rect = new Rect(squareY1, displayWidth - squareX2,
                        squareY2, displayWidth - squareX1);
            } else {
                rect = new Rect(squareX1, squareY1, squareX2, squareY2);
            }
            // The same rectangle with maximum weight is used for both focus and exposure metering.
            MeteringRectangle area = new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX);
            MeteringRectangle exposure = new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX);
            try {
                // The repeating preview is stopped before the trigger sequence; a
                // CameraAccessException is only logged and the sequence continues, while any other
                // exception ends the method with no focus callback.
                mCameraSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // 设置对焦区域前先cancel AF
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            try {
                mCameraSession.capture(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{area});
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{exposure});

            // AUTO mode is chosen when available because in that mode an AF_TRIGGER_START runs one
            // scan and then locks, which is the result mFocusCaptureCallback waits for.
            if (characteristics != null) {
                int[] ints = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (ints != null)
                    for (int i : ints) {
                        if (i == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_AUTO);
                            break;
                        }
                    }
            }
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            // The request is built while the trigger is START, before the listener is told that
            // focusing has begun.
            CaptureRequest foucsRequest = mPreviewRequestBuilder.build();
            if (mFocusCallback != null)
                mFocusCallback.onStartFocus();
            try {
                mCameraSession.capture(foucsRequest, mFocusCaptureCallback, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
                if (mFocusCallback != null)
                    mFocusCallback.onFocusFail();
                mFocusCallback = null;
            }

            // Back to IDLE so the repeating request does not restart the scan on each frame; its
            // results keep arriving at mFocusCaptureCallback until a lock is seen.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            try {
                mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mFocusCaptureCallback, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void autoFocus() {
        if (mCameraDevice != null && mCameraSession != null && mPreviewRequestBuilder != null) {
            try {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                mState = STATE_WAITING_LOCK;
                mCameraSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void takePicture(ICaptureCallback callback) {
        if (mCameraDevice == null || mCameraSession == null) {
            return;
        }
        mCaptureImageCallback = callback;
        lockFocus();
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacks(mCaptureTimeout);
            mBackgroundHandler.postDelayed(mCaptureTimeout, 2500);
        }
    }

    @Override
    public void startRecord(int videoOrientation, String filePath, IRecordCallback callback) {
        if (mCameraDevice == null || mMediaRecorder == null)
            return;
        mRecordCallback = callback;
        if (mCameraSession != null) {
            mCameraSession.close();
            mCameraSession = null;
        }
        try {
            // The orientation passed here overrides the hint initMediaRecorder set from the config
            // or the sensor.
            mMediaRecorder.setOrientationHint(videoOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOutputFile(filePath);
        try {
            // A failed prepare is reported to the record callback and the session closed above is
            // not rebuilt.
            mMediaRecorder.prepare();
        } catch (Exception e) {
            if (mRecordCallback != null) {
                mRecordCallback.onError(e);
            }
            mRecordCallback = null;
            return;
        }
        try {
            // A missing SurfaceTexture throws here and is reported through the catch below as a
            // record error.
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();
            if (mSurface != null) mSurface.release();
            Surface previewSurface = new Surface(texture);
            mSurface = previewSurface;
            surfaces.add(previewSurface);
            mPreviewRequestBuilder.addTarget(previewSurface);
            Surface recorderSurface = mMediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            mPreviewRequestBuilder.addTarget(recorderSurface);

            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    if (mCameraDevice == null || mCameraManager == null)
                        return;
                    mCameraSession = session;
                    try {
                        // Errors while starting the repeating request go to the status callback,
                        // not the record callback, and the recorder is still started afterwards.
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        if (mCameraMode == CAMERA_MODE.MODE_RECORDER)
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                        if (mCameraStatusCallback != null)
                            mCameraStatusCallback.onCameraError(e);
                    }
                    // The recorder starts only after its surface is part of a configured session
                    // with a repeating request queued.
                    if (mMediaRecorder != null) mMediaRecorder.start();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            if (mRecordCallback != null)
                mRecordCallback.onError(e);
            mRecordCallback = null;
        }
    }

    @Override
    public void stopRecord() {
        if (mMediaRecorder != null) {
            try {
                // Listeners are detached first so stopping and releasing cannot call back into
                // them.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                if (mRecordCallback != null)
                    mRecordCallback.onError(e);
                mRecordCallback = null;
            }
            try {
                initMediaRecorder(mRecorderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startVideoRecorderPreview();
        }
    }

    /**
     * Waits for an AF result in FOCUSED_LOCKED or NOT_FOCUSED_LOCKED; other states are ignored,
     * while a result with no AF state passes through and counts as a failure. It then tells the
     * listener, sends one cancel request with the usual AF mode restored, and replaces the
     * repeating request with one that has no callback, which stops further calls here.
     */
    private CameraCaptureSession.CaptureCallback mFocusCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // Results that arrive after the session or device is gone are also ignored.
            if (mCameraSession == null || mCameraDevice == null
                    || (null != afState && CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED != afState
                    && CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED != afState)
            ) {
                return;
            }
            if (mFocusCallback != null) {
                if ((null != afState && CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState))
                    mFocusCallback.onFocusSuccess();
                else
                    mFocusCallback.onFocusFail();
            }
            mFocusCallback = null;
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            if (mFocusMode >= 0)
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mFocusMode);
            else if (mCameraMode == CAMERA_MODE.MODE_RECORDER)
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            else
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The one-off request is built while the trigger is CANCEL; the builder then returns
            // to IDLE so the repeating preview does not keep cancelling.
            CaptureRequest request1 = mPreviewRequestBuilder.build();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            try {
                mCameraSession.capture(request1, null, mBackgroundHandler);
                mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports the hardware level of the first listed camera only; no camera, a missing value or an
     * access failure all yield LEGACY.
     */
    int checkSupportLevel() {
        if (mCameraManager != null)
            try {
                String[] cameraList = mCameraManager.getCameraIdList();
                if (cameraList.length > 0) {
                    CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraList[0]);
                    Integer i = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    return i != null ? i : CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * Sends a single AF start trigger; its results go through process(), which moves on from
     * STATE_WAITING_LOCK. When the request cannot be sent the pending capture listener hears the
     * failure.
     */
    private void lockFocus() {
        if (mCameraDevice == null || mCameraSession == null || mPreviewRequestBuilder == null)
            return;
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            mState = STATE_WAITING_LOCK;
            mCameraSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (mCaptureImageCallback != null) {
                mCaptureImageCallback.onCaptureFail(e);
                mCaptureImageCallback = null;
            }

        }
    }

    /**
     * Runs after the still completes: cancels AF, returns the builder's trigger to IDLE, restores
     * the usual AF mode and restarts the repeating preview. The state is set to STATE_PREVIEW
     * before any of these results can arrive, so process() ignores them.
     */
    private void unlockFocus() {
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            mCameraSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mState = STATE_PREVIEW;
            if (mFocusMode >= 0)
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mFocusMode);
            else if (mCameraMode == CAMERA_MODE.MODE_RECORDER)
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            else
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion of the still request only resumes the preview; the JPEG bytes reach the caller
     * separately through mImageAvailableListener.
     */
    private CameraCaptureSession.CaptureCallback mCaptureStillCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            unlockFocus();
        }
    };

    /**
     * Builds a separate still request that targets only the JPEG reader, with continuous-picture
     * AF whatever mFocusMode holds. The stored AE and flash modes are applied only on devices with
     * a flash, the GPS location when set, and the preview crop region so the picture matches the
     * zoom.
     */
    private void captureStillPicture() {
        try {
            if (mCameraDevice == null || mCameraManager == null)
                return;
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mJpegImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (available != null && available) {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, mAeMode);
                captureBuilder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            }
            if (mLocation != null)
                captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, mLocation);
            // Copying the preview crop keeps the saved picture framed like the zoomed preview.
            Rect zoom = mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (null != zoom) {
                captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            }
            mCameraSession.capture(captureBuilder.build(), mCaptureStillCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (mCaptureImageCallback != null) {
                mCaptureImageCallback.onCaptureFail(e);
                mCaptureImageCallback = null;
            }
        }
    }

    /**
     * Asks AE to run its precapture metering before the still. The builder goes back to IDLE
     * once the START request is sent.
     */
    private void runPrecaptureSequence() {
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // The state is set before the request goes out so its result is judged by the
            // precapture branch.
            mState = STATE_WAITING_PRECAPTURE;
            mCameraSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the still-capture machine from both partial and total results. A partial result
     * lacking the AF or AE key is treated like a device that reports no such state, which can
     * advance the machine.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            Log.i(TAG, "onCaptureProgressed");
            process(partialResult, false);
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Log.i(TAG, "onCaptureCompleted");
            process(result, true);
            super.onCaptureCompleted(session, request, result);
        }

        private void process(CaptureResult result, boolean isCompleted) {
            switch (mState) {
                case STATE_PREVIEW:
                    break;
                // No AF state means the device has no AF to wait on, so the still is taken at
                // once. A locked, inactive or passive AF state then checks AE: converged or
                // missing fires the still, otherwise the precapture sequence runs. Scanning states
                // wait for a later result.
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    Log.i(TAG, "process: wait_lock=" + afState);
                    if (afState == null) {
                        mState = STATE_PICTURE_TAKEN;
                        if (mBackgroundHandler != null)
                            mBackgroundHandler.removeCallbacks(mCaptureTimeout);
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_INACTIVE == afState ||
                            CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState ||
                            CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            mState = STATE_PICTURE_TAKEN;
                            if (mBackgroundHandler != null)
                                mBackgroundHandler.removeCallbacks(mCaptureTimeout);
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                }
                // Only PRECAPTURE, FLASH_REQUIRED or a missing AE state advance; any other value,
                // including CONVERGED, leaves the state as it is, so a later matching result or
                // mCaptureTimeout has to move it on.
                case STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i(TAG, "process: PRECAPTURE=" + aeState);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        mState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                // Any AE state except PRECAPTURE means metering has finished, so the timeout is
                // removed and the still is taken.
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i(TAG, "process: NON PRECAPTURE=" + aeState);
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        mState = STATE_PICTURE_TAKEN;
                        if (mBackgroundHandler != null)
                            mBackgroundHandler.removeCallbacks(mCaptureTimeout);
                        captureStillPicture();
                    }
                    break;
                }
                case STATE_PICTURE_TAKEN:
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the thread and its handler when the thread is missing or has died, for example
     * after destroy or an uncaught exception. Anything posted to the old handler is not carried
     * over. open, zoom, preview, resume and video-preview calls run this first, and takePicture
     * does not.
     */
    private void checkThread() {
        if (mBackgroundThread == null || !mBackgroundThread.isAlive()) {
            mBackgroundThread = new HandlerThread("Camera2");
            mBackgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("CameraApi", "uncaughtException: ", e);
                }
            });
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    /**
     * Reuses and resets an existing recorder or creates one. Sources are set before setProfile,
     * which sets the output format and encoders, and location and orientation follow; prepare is
     * left to startRecord. The passed config is changed in place: a missing profile becomes the
     * 720p camcorder profile and empty frame sizes take the video size.
     */
    private void initMediaRecorder(RecorderConfig config) {
        if (mMediaRecorder == null) mMediaRecorder = new MediaRecorder();
        else mMediaRecorder.reset();
        if (config == null) config = new RecorderConfig();
        if (config.baseProfile == null)
            config.baseProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        // Fills frame sizes only when the profile reports a non-positive width or height.
        if (config.baseProfile.videoFrameWidth <= 0 || config.baseProfile.videoFrameHeight <= 0) {
            config.baseProfile.videoFrameWidth = mVideoWidth;
            config.baseProfile.videoFrameHeight = mVideoHeight;
        }
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setProfile(config.baseProfile);
        if (config.latitude != null && config.longitude != null)
            mMediaRecorder.setLocation(config.latitude, config.longitude);
        // With no orientation in the config the sensor orientation is used; startRecord sets its
        // own value again before preparing.
        if (config.video_orientation != null)
            mMediaRecorder.setOrientationHint(config.video_orientation);
        else {
            mMediaRecorder.setOrientationHint(getCameraOrientation());
        }
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // The reset returns the recorder to its initial state, so it has to be configured
                // again by initMediaRecorder, as stopRecord does, before another recording.
                if (mMediaRecorder != null)
                    mMediaRecorder.reset();
                if (mMediaRecorderErrorListener != null)
                    mMediaRecorderErrorListener.onError(mr, what, extra);
            }
        });
    }

    /**
     * Preview-only session used in recorder mode before and after recording: it targets the
     * TextureView surface alone, turns on video stabilization and repeats with no capture
     * callback, so the still-capture machine stays idle. A missing SurfaceTexture throws inside
     * the try and is only logged.
     */
    private void startVideoRecorderPreview() {
        if (mCameraManager != null && mCameraDevice != null && mTextureView != null) {
            checkThread();
            if (mCameraSession != null) {
                mCameraSession.close();
                mCameraSession = null;
            }
            try {
                SurfaceTexture texture = mTextureView.getSurfaceTexture();
                texture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                if (mSurface != null) mSurface.release();
                mSurface = new Surface(texture);
                mPreviewRequestBuilder.addTarget(mSurface);
                mCameraDevice.createCaptureSession(Collections.singletonList(mSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        if (mCameraDevice == null || mCameraManager == null)
                            return;
                        mCameraSession = session;
                        try {
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                            if (mCameraMode == CAMERA_MODE.MODE_RECORDER)
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            // Video stabilization is requested in this preview only; the recording
                            // session built in startRecord does not set it.
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                            mCameraSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (mCameraStatusCallback != null) {
                                mCameraStatusCallback.onCameraError(e);
                            }
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    }
                }, mBackgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background handler. acquireLatestImage takes the newest image, its JPEG data is
     * copied out of the first plane, and the image is closed at once to free the reader's single
     * slot. The listener is then called on the camera thread, not the main thread, and cleared so
     * it is called once.
     */
    private ImageReader.OnImageAvailableListener mImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = null;
            // A JPEG image carries its compressed bytes in a single plane, so plane 0 holds the
            // whole file.
            buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()]; // makes byte array large enough to hold image
            buffer.get(bytes);
            //bytes is the byte array for the JPG
            image.close();
            // The byte array is handed over on the camera thread; a caller updating views has to
            // switch threads itself.
            if (mCaptureImageCallback != null)
                mCaptureImageCallback.onCaptureCompleted(bytes);
            mCaptureImageCallback = null;
        }
    };
}
