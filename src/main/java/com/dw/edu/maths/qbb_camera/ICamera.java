/*
 * Declares the operations a camera back end provides so the camera screens can drive any of them
 * the same way. These cover camera ids and supported sizes, opening a device, binding a
 * TextureView for preview, switching between capture and recording modes, and flash, focus and
 * zoom. Results that come later arrive through the four callback interfaces: ICameraStatusCallback
 * for opening and errors, ICaptureCallback for stills, IFocusCallback for focus and
 * IRecordCallback for recording failures.
 */
package com.dw.edu.maths.qbb_camera;

import android.graphics.Rect;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.edu.maths.qbb_camera.config.FlashMode;
import com.dw.edu.maths.qbb_camera.config.FocusMode;
import com.dw.edu.maths.qbb_camera.config.RecorderConfig;
import com.dw.edu.maths.qbb_camera.config.SupportSizesResult;

import java.util.List;

/**
 * One camera device as the camera screens drive it: ids and sizes, open/release, preview on a
 * TextureView, capture and video recording modes, flash, focus and zoom.
 */
public interface ICamera {

    @Nullable
    String[] getCameraIds();

    boolean isBackCamera(@NonNull String cameraId);

    /** Sizes with fewer pixels than width x height are left out of the size lists. */
    void setFilterSize(int width, int height);

    /**
     * Gathers the preview, picture and video lists of one camera into a single SupportSizesResult.
     */
    SupportSizesResult getAllSupportSize(@Nullable String cameraId);

    @Nullable
    List<Rect> getSupportPreviewSize(String cameraId);

    @Nullable
    List<Rect> getSupportPictureSize(String cameraId);

    @Nullable
    List<Rect> getSupportVideoSize(@Nullable String cameraId);

    /**
     * Returns nothing; success, closing and errors are reported to callback.
     */
    void openCamera(String cameraId, ICameraStatusCallback callback);

    void releaseCamera();

    void destroy();

    void setPreviewSize(int width, int height);

    void setPictureSize(int width, int height);

    void setVideoSize(int width, int height);

    void setGpsInfo(Location location);

    void setWindowOrientation(int windowOrientation);

    void correctDisplayOrientation(TextureView textureView);

    int getCameraOrientation();

    void setCameraOrientation(int cameraOrientation);

    void zoomIn();

    void zoomOut();

    void setSurfaceView(TextureView textureView);

    void startPreview();

    void stopPreview();

    void resumePreview();

    void changeToCaptureMode();

    /**
     * The config carries the camcorder profile, an optional location and an optional orientation
     * hint; it may be null.
     */
    void changeToVideoRecordMode(@Nullable RecorderConfig recorderConfig);

    void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener);

    void setFlashMode(FlashMode mode, boolean apply);

    @Nullable
    List<FocusMode> getSupportFocusMode(@Nullable String cameraId);

    void setFocusMode(FocusMode mode);

    /**
     * The tap point, rectangle size and area dimensions describe where to focus; progress comes
     * back through callback.
     */
    void setFocusArea(float x, float y, float rectSize, int areaWidth, int areaHeight, IFocusCallback callback);

    void autoFocus();

    void takePicture(ICaptureCallback callback);

    void startRecord(int orientation, String savePath, IRecordCallback callback);

    void stopRecord();
}
