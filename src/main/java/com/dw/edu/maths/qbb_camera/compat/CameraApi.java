/*
 * Adapts the legacy android.hardware.Camera API to the ICamera interface. It holds one open camera
 * at a time in mCamera. Opening and picture capture are posted to a background HandlerThread,
 * while most other calls act directly on the caller's thread. Supported preview, picture and video
 * sizes are read from the camera, filtered by a minimum area and cached per camera id. The
 * expected order is openCamera, waiting for onCameraOpened, then the size setters, setSurfaceView
 * and startPreview. changeToVideoRecordMode must build the MediaRecorder before startRecord and
 * stopRecord. Flash, focus and camera mode live in fields that startPreview and the focus code
 * read back, and destroy ends the background thread.
 */
package com.dw.edu.maths.qbb_camera.compat;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance owns one background thread and at most one open Camera and one MediaRecorder.
 * Fields written on the background thread, such as mCamera, are also read from caller threads
 * without locking.
 */
@SuppressWarnings("deprecation")
class CameraApi implements ICamera {

    /**
     * Source of the SurfaceTexture that startPreview and startVideoRecorderPreview bind to the
     * camera; both do nothing until this is set and its texture exists.
     */
    private TextureView mTextureView;
    /**
     * Texture last bound to the camera; destroy releases it.
     */
    private SurfaceTexture mSurfaceTexture;
    private Camera mCamera;
    /**
     * Thread that runs openCamera and takePicture work; checkThread replaces it when it is null or
     * has died, so its handler can change over time.
     */
    private HandlerThread mBackgroundThread;

    /**
     * Numeric index of the open camera, written only after Camera.open succeeds; orientation and
     * flash checks read it. It stays 0 until a camera has opened.
     */
    private int mCameraId = 0;
    /**
     * Last value passed to setCameraOrientation while a camera was open; initMediaRecorder uses it
     * as the orientation hint when the RecorderConfig gives none.
     */
    private int mCameraOrientation;
    /**
     * Display rotation in degrees that correctDisplayOrientation combines with the sensor
     * orientation.
     */
    private int mWindowOrientation;

    private ICameraStatusCallback mCameraStatusCallback;
    /**
     * Stays MODE_NONE until the first startPreview turns it into MODE_CAPTURE. The two change
     * methods switch it, which decides the preview path and the default focus modes.
     */
    private CAMERA_MODE mCameraMode = CAMERA_MODE.MODE_NONE;
    private Handler mBackgroundHandler;
    private ICaptureCallback mCaptureCallback;
    private IRecordCallback mRecordCallback;
    private MediaRecorder mMediaRecorder;
    /**
     * Config kept so setVideoSize and stopRecord can rebuild the recorder with the same settings;
     * null means initMediaRecorder builds a default one.
     */
    private RecorderConfig mRecordConfig;

    private Location mLocation;

    /**
     * Minimum pixel area for the size lists: any size whose width*height is below
     * mFilterWidth*mFilterHeight is dropped. Lists that are already cached keep the filter that
     * was in force when they were built.
     */
    private int mFilterWidth;
    private int mFilterHeight;

    /**
     * Camera.Parameters flash string remembered by setFlashMode and applied again by startPreview;
     * null leaves the camera's flash setting alone.
     */
    private String mFlashMode = null;
    /**
     * Focus mode string that setFocusMode stored after checking it against the camera's supported
     * list. Null means the defaults that follow mCameraMode. Tap focus restores it, and autoFocus
     * skips for fixed-style modes.
     */
    private String mFocusMode = null;
    private MediaRecorder.OnErrorListener mMediaRecorderErrorListener;
    /**
     * Preview and picture sizes are only stored here and reach the camera at the next
     * startPreview, so they should come from the supported-size lists.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Video size; initMediaRecorder overwrites it with the recorder profile's frame size whenever
     * that size is positive.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Shared callback for autoFocus(): a failed focus is retried 1000 ms later on the background
     * thread, as long as a camera and handler exist, so the loop ends only on success or release.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null && mBackgroundHandler != null && !success) {
                checkThread();
                mBackgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoFocus();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Hands the image bytes to the pending capture callback, then clears it so each takePicture
     * reports once. Preview is restarted here because the legacy camera stops preview after a
     * picture is taken.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mCaptureCallback != null) {
                mCaptureCallback.onCaptureCompleted(data);
            }
            mCaptureCallback = null;
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }
    };

    /**
     * Size caches keyed by camera id string. A null key stands for whichever camera was open when
     * the list was built, and entries are never removed.
     */
    private HashMap<String, List<Rect>> supportPreviewCache = new HashMap<>();
    private HashMap<String, List<Rect>> supportPictureCache = new HashMap<>();
    private HashMap<String, List<Rect>> supportVideoSizeCache = new HashMap<>();

    /**
     * The background thread starts at construction, so openCamera can post to it right away; its
     * uncaught exceptions are logged instead of killing the process.
     */
    CameraApi(Context context) {
        mBackgroundThread = new HandlerThread("Camera");
        mBackgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("CameraApi", "uncaughtException: ", e);
            }
        });
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    @Nullable
    @Override
    public String[] getCameraIds() {
        // Legacy camera ids are indexes, so the ids are "0" to "n-1"; with no cameras the result
        // is null rather than an empty array.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 0) {
            String[] cameraIds = new String[numberOfCameras];
            for (int i = 0; i < numberOfCameras; i++) {
                cameraIds[i] = String.valueOf(i);
            }
            return cameraIds;
        }
        return null;
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The id must parse as an integer; Integer.valueOf throws NumberFormatException otherwise.
        Camera.getCameraInfo(Integer.valueOf(cameraId), cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void setFilterSize(int width, int height) {
        // Only size lists built after this call use the new area filter, because cached lists are
        // returned as they are.
        mFilterWidth = width;
        mFilterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        SupportSizesResult result = new SupportSizesResult();
        if (supportPreviewCache != null && supportPreviewCache.get(cameraId) != null) {
            result.mSupportPreviewSizes = supportPreviewCache.get(cameraId);
        }
        if (supportPictureCache != null && supportPictureCache.get(cameraId) != null) {
            result.mSupportPictureSizes = supportPictureCache.get(cameraId);
        }
        if (supportVideoSizeCache != null && supportVideoSizeCache.get(cameraId) != null) {
            result.mSupportVideoSizes = supportVideoSizeCache.get(cameraId);
        }
        if (result.mSupportPictureSizes != null && result.mSupportPreviewSizes != null && result.mSupportVideoSizes != null) {
            return result;
        }
        boolean needReleaseCamera = false;
        Camera camera = null;
        // A null id reuses the already open camera, which must not be released here. Any other id
        // opens that camera just for the query, which throws a RuntimeException if it is in use.
        if (cameraId == null) {
            camera = mCamera;
        } else {
            camera = Camera.open(Integer.valueOf(cameraId));
            needReleaseCamera = true;
        }
        if (camera != null) {
            if (result.mSupportPreviewSizes == null) {
                List<Size> previewSizes = camera.getParameters()
                        .getSupportedPreviewSizes();
                if(previewSizes != null) {
                    List<Rect> sizes = new ArrayList<>(previewSizes.size());
                    for (Size size : previewSizes) {
                        // Example with a 1280x720 filter (921600 pixels): 960x720 (691200) is
                        // skipped, while 1280x960 (1228800) is kept.
                        if (size.width * size.height < mFilterWidth * mFilterHeight) {
                            continue;
                        }
                        sizes.add(new Rect(0, 0, size.width, size.height));
                    }
                    if (supportPreviewCache != null) {
                        supportPreviewCache.put(cameraId, sizes);
                    }
                    result.mSupportPreviewSizes = sizes;
                }
            }
            if (result.mSupportPictureSizes == null) {
                List<Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();
                if (pictureSizes != null) {
                    List<Rect> sizes = new ArrayList<>(pictureSizes.size());
                    for (Size size : pictureSizes) {
                        if (size.width * size.height < mFilterWidth * mFilterHeight) {
                            continue;
                        }
                        sizes.add(new Rect(0, 0, size.width, size.height));
                    }
                    if (supportPictureCache != null) {
                        supportPictureCache.put(cameraId, sizes);
                    }
                    result.mSupportPictureSizes = sizes;
                }
            }
            if (result.mSupportVideoSizes == null) {
                List<Size> videoSizes = camera.getParameters().getSupportedVideoSizes();
                // The legacy API returns null video sizes when video and preview share the same
                // sizes, so the preview list stands in.
                if (videoSizes == null) {
                    videoSizes = camera.getParameters().getSupportedPreviewSizes();
                }
                if (videoSizes != null) {
                    List<Rect> sizes = new ArrayList<>(videoSizes.size());
                    for (Size size : videoSizes) {
                        if (size.width * size.height < mFilterWidth * mFilterHeight) {
                            continue;
                        }
                        sizes.add(new Rect(0, 0, size.width, size.height));
                    }
                    if (supportVideoSizeCache != null) {
                        supportVideoSizeCache.put(cameraId, sizes);
                    }
                    result.mSupportVideoSizes = sizes;
                }
            }
            // Only a camera opened by this method is released; mCamera stays open.
            if (needReleaseCamera) {
                camera.release();
            }
        }
        return result;
    }

    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        // Returns the cached list object itself, so callers share one list per id.
        if (supportPreviewCache != null && supportPreviewCache.get(cameraId) != null) {
            return supportPreviewCache.get(cameraId);
        }
        boolean needReleaseCamera = false;
        Camera camera = null;
        if (cameraId == null) {
            camera = mCamera;
        } else {
            camera = Camera.open(Integer.valueOf(cameraId));
            needReleaseCamera = true;
        }
        // Returns null when no camera is available or the camera reports no preview sizes. The
        // temporary camera is released on both paths before returning.
        if (camera != null) {
            List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                List<Rect> result = new ArrayList<>(sizes.size());
                for (Size size : sizes) {
                    if (size.width * size.height < mFilterWidth * mFilterHeight) {
                        continue;
                    }
                    result.add(new Rect(0, 0, size.width, size.height));
                }
                if (needReleaseCamera) {
                    camera.release();
                }
                if (supportPreviewCache != null) {
                    supportPreviewCache.put(cameraId, result);
                }
                return result;
            } else {
                if (needReleaseCamera) {
                    camera.release();
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        // Same pattern as getSupportPreviewSize, applied to picture sizes.
        if (supportPictureCache != null && supportPictureCache.get(cameraId) != null) {
            return supportPictureCache.get(cameraId);
        }

        boolean needReleaseCamera = false;
        Camera camera = null;
        if (cameraId == null) {
            camera = mCamera;
        } else {
            camera = Camera.open(Integer.valueOf(cameraId));
            needReleaseCamera = true;
        }
        if (camera != null) {
            List<Size> sizes = camera.getParameters().getSupportedPictureSizes();
            if (sizes != null) {
                List<Rect> result = new ArrayList<>(sizes.size());
                for (Size size : sizes) {
                    if (size.width * size.height < mFilterWidth * mFilterHeight) {
                        continue;
                    }
                    result.add(new Rect(0, 0, size.width, size.height));
                }
                if (needReleaseCamera) {
                    camera.release();
                }
                if (supportPictureCache != null) {
                    supportPictureCache.put(cameraId, result);
                }
                return result;
            } else {
                if (needReleaseCamera) {
                    camera.release();
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        // Same pattern as getSupportPreviewSize, but it reads video sizes and falls back to
        // preview sizes when the camera reports none.
        if (supportVideoSizeCache != null && supportVideoSizeCache.get(cameraId) != null) {
            return supportVideoSizeCache.get(cameraId);
        }

        boolean needReleaseCamera = false;
        Camera camera = null;
        if (cameraId == null) {
            camera = mCamera;
        } else {
            camera = Camera.open(Integer.valueOf(cameraId));
            needReleaseCamera = true;
        }
        if (camera != null) {
            List<Size> sizes = camera.getParameters().getSupportedVideoSizes();
            if (sizes == null) {
                sizes = camera.getParameters().getSupportedPreviewSizes();
            }
            if (sizes != null) {
                List<Rect> result = new ArrayList<>(sizes.size());
                for (Size size : sizes) {
                    if (size.width * size.height < mFilterWidth * mFilterHeight) {
                        continue;
                    }
                    result.add(new Rect(0, 0, size.width, size.height));
                }
                if (needReleaseCamera) {
                    camera.release();
                }
                if (supportVideoSizeCache != null) {
                    supportVideoSizeCache.put(cameraId, result);
                }
                return result;
            } else {
                if (needReleaseCamera) {
                    camera.release();
                }
            }
        }
        return null;
    }

    @Override
    public void openCamera(final String cameraId, ICameraStatusCallback callback) {
        mCameraStatusCallback = callback;

        if (TextUtils.isEmpty(cameraId)) {
            if (mCameraStatusCallback != null) {
                mCameraStatusCallback.onCameraError(new RuntimeException("CameraId is empty or null"));
            }
            return;
        }

        checkThread();
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any previously open camera is released first, because the legacy API lets
                    // one process hold a camera only once.
                    if (mCamera != null) {
                        mCamera.release();
                        mCamera = null;
                    }
                    Integer id = Integer.valueOf(cameraId);
                    try {
                        mCamera = Camera.open(id);
                        // The id is recorded only after a successful open, so orientation and
                        // flash checks keep pointing at the last camera that actually opened.
                        mCameraId = id;
                        if (mCameraStatusCallback != null) {
                            mCameraStatusCallback.onCameraOpened();
                        }
                    } catch (RuntimeException e) {
                        if (mCameraStatusCallback != null) {
                            mCameraStatusCallback.onCameraError(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void releaseCamera() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void destroy() {
        mCameraStatusCallback = null;
        releaseCamera();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mBackgroundThread != null) {
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    mBackgroundThread.quitSafely();
                } else {
                    mBackgroundThread.quit();
                }
            } catch (Exception e) {
            }
            mBackgroundThread.interrupt();
            mBackgroundThread = null;
        }
        mPictureCallback = null;
        mBackgroundHandler = null;
        mRecordConfig = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    @Override
    public void setPictureSize(int width, int height) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (mVideoWidth == width && mVideoHeight == height) {
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            initMediaRecorder(mRecordConfig);
        }
    }

    @Override
    public void setGpsInfo(Location location) {
        mLocation = location;
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        mWindowOrientation = windowOrientation;
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        int degrees = mWindowOrientation;
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {  // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        try {
            mCamera.setDisplayOrientation(result);
        } catch (Exception e) {
            e.printStackTrace();
            // If setting the orientation throws, it is tried once more 200 ms later on the view's
            // thread, with the same value.
            if (textureView != null) {
                final int finalResult = result;
                textureView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCamera.setDisplayOrientation(finalResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public int getCameraOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    @Override
    public void setCameraOrientation(int cameraOrientation) {
        if (mCamera != null) {
            mCameraOrientation = cameraOrientation;
            mCamera.setDisplayOrientation(cameraOrientation);
        }
    }

    @Override
    public void zoomIn() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (params.isZoomSupported()) {
                int maxZoom = params.getMaxZoom();
                int curZoom = params.getZoom();
                if (curZoom < maxZoom) {
                    params.setZoom(curZoom + 1);
                }
                setCameraParams(params);
            } else {
                Log.i("CameraApi", "zoom not supported");
            }
        }
    }

    @Override
    public void zoomOut() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (params.isZoomSupported()) {
                int curZoom = params.getZoom();
                if (curZoom > 0) {
                    params.setZoom(curZoom - 1);
                }
                setCameraParams(params);
            } else {
                Log.i("CameraApi", "zoom not supported");
            }
        }
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        mTextureView = textureView;
    }


    @Override
    public void startPreview() {
        if (mCameraMode == CAMERA_MODE.MODE_NONE) {
            mCameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
        if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
            startVideoRecorderPreview();
            return;
        }
        if (mCamera != null && mTextureView != null && mTextureView.getSurfaceTexture() != null) {
            mSurfaceTexture = mTextureView.getSurfaceTexture();
            // The texture buffer is sized to match the preview size so frames are not rescaled.
            // The width and height are 0 if setPreviewSize was never called.
            mSurfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            parameters.setPictureSize(mPictureWidth, mPictureHeight);
            List<Integer> supportedPictureFormats = parameters
                    .getSupportedPictureFormats();
            // GPS data is written only when JPEG output is supported, since the tags go into the
            // JPEG. Without a location any old tags are removed.
            if (supportedPictureFormats != null && supportedPictureFormats.contains(ImageFormat.JPEG)) {
                parameters.setPictureFormat(ImageFormat.JPEG);
                if (mLocation != null) {
                    parameters.setGpsAltitude(mLocation.getAltitude());
                    parameters.setGpsLatitude(mLocation.getLatitude());
                    parameters.setGpsLongitude(mLocation.getLongitude());
                    // Location.getTime is in milliseconds, while the camera's GPS timestamp is in
                    // seconds, hence the division by 1000.
                    parameters.setGpsTimestamp(mLocation.getTime() / 1000);
                    parameters.setGpsProcessingMethod(mLocation.getProvider().toUpperCase());
                } else {
                    parameters.removeGpsData();
                }
            }
            // The remembered flash mode is applied only on a back-facing camera and only if that
            // camera lists the mode.
            if (mFlashMode != null) {
                if (isBackCamera(String.valueOf(mCameraId))) {
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    if (flashModes != null) {
                        if (flashModes.contains(mFlashMode)) {
                            parameters.setFlashMode(mFlashMode);
                        }
                    }
                }
            }
            List<String> antibandings = parameters.getSupportedAntibanding();
            if (antibandings != null) {
                if (!antibandings.isEmpty()) {
                    // Auto antibanding is chosen only when the camera offers it.
                    if(antibandings.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                        parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                    }
                }
            }
            List<String> supportedFocusMode = parameters.getSupportedFocusModes();
            if (supportedFocusMode != null) {
                // A remembered mode wins. Without one, continuous picture focus is preferred,
                // falling back to auto focus.
                if (mFocusMode != null){
                    parameters.setFocusMode(mFocusMode);
                } else {
                    if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
                        if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    } else {
                        if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        } else if (supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    }
                }
            }
            setCameraParams(parameters);
            mCamera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeToCaptureMode() {
        if (mCamera == null) {
            throw new RuntimeException("Please open Camera first");
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e) {
            }
            mMediaRecorder = null;
            try {
                mCamera.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCameraMode != CAMERA_MODE.MODE_CAPTURE) {
            mCameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig recorderConfig) {
        if (mCamera == null) {
            throw new RuntimeException("Please open Camera first");
        }
        initMediaRecorder(recorderConfig);
        mRecordConfig = recorderConfig;
        if (mCameraMode != CAMERA_MODE.MODE_RECORDER) {
            mCameraMode = CAMERA_MODE.MODE_RECORDER;
        }
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
        mMediaRecorderErrorListener = errorListener;
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean apply) {
        if (mCamera == null) {
            mFlashMode = null;
            return;
        }
        String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        switch (mode) {
            case FLASH_MODE_OFF :
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case FLASH_MODE_ON :
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case FLASH_MODE_TORCH :
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            case FLASH_MODE_RED_EYE :
                flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                break;
            default:
                break;
        }
        if (apply) {
            Camera.Parameters params = mCamera.getParameters();
            if (params != null) {
                if (params.getSupportedFlashModes() != null) {
                    mFlashMode = flashMode;
                    params.setFlashMode(flashMode);
                    setCameraParams(params);
                }
            }
        }
    }

    @Nullable
    @Override
    public List<FocusMode> getSupportFocusMode(@Nullable String cameraId) {
        boolean needReleaseCamera = false;
        Camera camera = null;
        if (cameraId == null) {
            camera = mCamera;
        } else {
            camera = Camera.open(Integer.valueOf(cameraId));
            needReleaseCamera = true;
        }
        if (camera != null) {
            List<String> focusModes = camera.getParameters()
                    .getSupportedFocusModes();
            if (needReleaseCamera) {
                camera.release();
            }
            List<FocusMode> focusModeList = null;
            if (focusModes != null && !focusModes.isEmpty()) {
                focusModeList = new ArrayList<>();
                for (String focusMode : focusModes) {
                    FocusMode value = null;
                    // Mode strings with no FocusMode value are dropped. The result is null when
                    // the camera is unavailable or reports no modes.
                    if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                        value = FocusMode.AUTO;
                    } else if (Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                        value = FocusMode.MACRO;
                    } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                        value = FocusMode.CONTINUES_PICTURE;
                    } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode)) {
                        value = FocusMode.CONTINUES_VIDEO;
                    } else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode)) {
                        value = FocusMode.FIXED;
                    } else if (Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusMode)) {
                        value = FocusMode.INFINITY;
                    }
                    if (value != null) {
                        focusModeList.add(value);
                    }
                }
            }
            return focusModeList;
        }
        return null;
    }

    @Override
    public void setFocusMode(FocusMode mode) {
        if (mCamera == null || mode == null) {
            mFocusMode = null;
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        String wantMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        switch (mode) {
            case AUTO:
                wantMode = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            case MACRO:
                wantMode = Camera.Parameters.FOCUS_MODE_MACRO;
                break;
            case CONTINUES_VIDEO:
                wantMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
            case FIXED:
                wantMode = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case INFINITY:
                wantMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                break;
            // Reached for CONTINUES_PICTURE and any other unmapped value.
            default:
                // Pick the continuous mode that fits the current camera mode, falling back to auto
                List<String> supportedFocusMode = params.getSupportedFocusModes();
                if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
                    if (supportedFocusMode != null && supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        wantMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    } else {
                        wantMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    }
                } else {
                    if (supportedFocusMode != null && supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        wantMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                    } else {
                        wantMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    }
                }
                break;
        }
        // An unsupported choice clears the stored mode and leaves the camera's parameters alone,
        // so later focus code uses the mode-based defaults.
        if (modes.contains(wantMode)) {
            mFocusMode = wantMode;
            params.setFocusMode(wantMode);
            setCameraParams(params);
        } else {
            mFocusMode = null;
        }
    }

    @Override
    public void setFocusArea(float x, float y, float rectSize, int AreaWidth, int AreaHeight, final IFocusCallback callback) {
        if (mCamera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFocusFail();
                }
                return;
            }
            // Devices report 0 when they do not take focus areas, so in that case only metering
            // and the plain autoFocus apply.
            boolean autoFocusAreaSupported = parameters.getMaxNumFocusAreas() > 0;
            if (callback != null) {
                callback.onStartFocus();
            }
            int cameraOrientation = getCameraOrientation();
            Rect focusRect = calculateTapArea(x, y, rectSize, 1f, AreaWidth, AreaHeight, cameraOrientation);
            Rect meteringRect = null;
            boolean meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
            if (meteringAreaSupported) {
                meteringRect = calculateTapArea(x, y, rectSize, 1.5f, AreaWidth, AreaHeight, cameraOrientation);
            }
            if (autoFocusAreaSupported) {
                List<String> supportedFocusMode = parameters.getSupportedFocusModes();
                if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
                    if (supportedFocusMode != null && supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                } else {
                    if (supportedFocusMode != null && supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                // 1000 is the highest weight a Camera.Area accepts; with a single area the weight
                // only needs to be valid.
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(focusRect, 1000)));
            }
            if (meteringRect != null) {
                parameters.setMeteringAreas(Collections.singletonList(
                        new Camera.Area(meteringRect, 1000)));
            }
            setCameraParams(parameters);
            if (!autoFocusAreaSupported) {
                if (callback != null) {
                    callback.onFocusFail();
                }
            }
            try {
                // After the result, the focus lock is cancelled and the stored or default
                // continuous mode is restored, so tap focus is temporary. This restore runs only
                // when a callback was given.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (callback != null) {
                            if (success) {
                                callback.onFocusSuccess();
                            } else {
                                callback.onFocusFail();
                            }
                            if (mCamera != null) {
                                Camera.Parameters params = mCamera.getParameters();
                                mCamera.cancelAutoFocus();
                                if (mFocusMode != null) {
                                    params.setFocusMode(mFocusMode);
                                } else {
                                    List<String> modes = params.getSupportedFocusModes();
                                    if (mCameraMode == CAMERA_MODE.MODE_RECORDER) {
                                        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                        }
                                    } else {
                                        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                        }
                                    }
                                }
                                setCameraParams(params);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFocusFail();
                }
            }
        }
    }

    @Override
    public void autoFocus() {
        if (mCamera == null) {
            return;
        }
        if (mFocusMode != null && (mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) ) {
            return;
        }
        try {
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void takePicture(ICaptureCallback callback) {
        if (mCamera != null) {
            checkThread();
            mCaptureCallback = callback;
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        mCamera.takePicture(new Camera.ShutterCallback() {
                            @Override
                            public void onShutter() {
                            }
                        }, null, mPictureCallback);
                    } catch (Exception e) {
                        if (mCaptureCallback != null) {
                            mCaptureCallback.onCaptureFail(e);
                            mCaptureCallback = null;
                        }
                    }
                }
            });
       }
    }

    @Override
    public void startRecord(int orientation, String savePath, IRecordCallback callback) {
        if (mCamera == null || mMediaRecorder == null) {
            return;
        }
        mRecordCallback = callback;
        try {
            mMediaRecorder.setOrientationHint(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOutputFile(savePath);
        try {
            // The camera is unlocked again because stopRecord's reconnect relocks it after
            // rebuilding the recorder, and MediaRecorder cannot use a locked camera.
            mCamera.unlock();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            if (mRecordCallback != null) {
                mRecordCallback.onError(e);
            }
            mRecordCallback = null;
        }
    }

    @Override
    public void stopRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                // The recorder that failed to stop is released by initMediaRecorder below.
                if (mRecordCallback != null) {
                    mRecordCallback.onError(e);
                }
                mRecordCallback = null;
            }
            try {
                initMediaRecorder(mRecordConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mCamera.reconnect();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void setCameraParams(Camera.Parameters params) {
        // A rejected parameter set only prints a stack trace, so callers carry on with the
        // camera's previous settings; a null camera is ignored.
        try {
            if (mCamera != null) {
                mCamera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a tap in view coordinates to the camera's -1000..1000 area space, rotated by the given orientation
    private static Rect calculateTapArea(float x, float y, float size, float coefficient, int viewWidth, int viewHeight, int cameraOrientation) {
        // Example: size 200, coefficient 1.5, tap (540, 0) in a 1080x1920 view gives areaSize 300
        // and centre (0, -1000). After Util.clamp the rectangle is (-150, -1000, 150, -850). At
        // orientation 90 it becomes (-1000, -150, -850, 150).
        int areaSize = Float.valueOf(size * coefficient).intValue();
        int centerX = (int) (x / viewWidth * 2000 - 1000);
        int centerY = (int) (y / viewHeight * 2000 - 1000);
        RectF rectF = new RectF(Util.clamp(centerX - areaSize / 2, -1000, 1000),
                Util.clamp(centerY - areaSize / 2, -1000, 1000),
                Util.clamp(centerX + areaSize / 2, -1000, 1000),
                Util.clamp(centerY + areaSize / 2, -1000, 1000));
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
        // Orientations other than 0, 90, 180 and 270 fall through and return the unrotated
        // rectangle.
        if (cameraOrientation == 0) {
            return rect;
        }
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        if (cameraOrientation == 90) {
            rect.left = top;
            rect.top = -right;
            rect.right = bottom;
            rect.bottom = -left;
        }  else if (cameraOrientation == 180) {
            rect.left = -right;
            rect.top = -bottom;
            rect.right = -left;
            rect.bottom = -top;
        }  else if (cameraOrientation == 270) {
            rect.left = -bottom;
            rect.top = left;
            rect.right = -top;
            rect.bottom = right;
        }
        return rect;
    }


    private void checkThread() {
        // Runs before posting work so a dead or missing thread is replaced along with
        // mBackgroundHandler; the replacement thread is named differently from the first one.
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

    private void initMediaRecorder(RecorderConfig recorderConfig) {
        // Any earlier recorder is released before a new one is built. Unlocking hands the camera
        // to MediaRecorder, and a failed unlock is ignored.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mCamera.unlock();
        } catch (Exception e) {

        }
        mMediaRecorder.setCamera(mCamera);
        // A null config or missing profile falls back to a new RecorderConfig with the 720p
        // CamcorderProfile, and the caller's config object is changed in place.
        if (recorderConfig == null) {
            recorderConfig = new RecorderConfig();
        }
        if (recorderConfig.baseProfile == null) {
            recorderConfig.baseProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        // A positive profile frame size wins and overwrites mVideoWidth/mVideoHeight; 720p, for
        // instance, sets them to the profile's width and height. Only a profile without a size
        // takes the stored values.
        if (recorderConfig.baseProfile.videoFrameWidth > 0 && recorderConfig.baseProfile.videoFrameHeight > 0) {
            mVideoWidth = recorderConfig.baseProfile.videoFrameWidth;
            mVideoHeight = recorderConfig.baseProfile.videoFrameHeight;
        } else {
            recorderConfig.baseProfile.videoFrameWidth = mVideoWidth;
            recorderConfig.baseProfile.videoFrameHeight = mVideoHeight;
        }
        // Audio and video sources must be set before setProfile, which applies the profile's
        // format, encoders and size in one call.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setProfile(recorderConfig.baseProfile);
        if (recorderConfig.latitude != null && recorderConfig.longitude != null) {
            mMediaRecorder.setLocation(recorderConfig.latitude, recorderConfig.longitude);
        }
        if (recorderConfig.video_orientation != null) {
            mMediaRecorder.setOrientationHint(recorderConfig.video_orientation);
        } else {
            mMediaRecorder.setOrientationHint(mCameraOrientation);
        }
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // On a recorder error the current recorder is reset before the listener from
                // setMediaRecorderErrorListener is told.
                if (mMediaRecorder != null) {
                    mMediaRecorder.reset();
                }
                if (mMediaRecorderErrorListener != null) {
                    mMediaRecorderErrorListener.onError(mr, what, extra);
                }
            }
        });

    }

    private void startVideoRecorderPreview() {
        // Video preview path: reconnect takes back the lock that initMediaRecorder released, so
        // parameters and the preview texture can be set. Flash is forced off, and continuous video
        // focus is used when offered; the remembered flash and focus modes are ignored here.
        if (mCamera != null && mTextureView != null && mTextureView.getSurfaceTexture() != null) {
            mSurfaceTexture = mTextureView.getSurfaceTexture();
            mSurfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
            try {
                mCamera.reconnect();
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            setCameraParams(parameters);
            mCamera.startPreview();
        }
    }
}
