/*
 * Picks one camera back end when constructed and then forwards every ICamera call to it unchanged,
 * so the screens hold one object whatever the device offers. The choice is made once and kept in a
 * final field. A device for which the old api reports no camera gets StandInCamera, AUTO on
 * Lollipop or later gets Camera2Api, and every other case gets CameraApi. This class adds no
 * checks of its own, so whatever call order the chosen back end requires applies unchanged.
 */
package com.dw.edu.maths.qbb_camera.compat;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.edu.maths.qbb_camera.ICamera;
import com.dw.edu.maths.qbb_camera.ICameraStatusCallback;
import com.dw.edu.maths.qbb_camera.ICaptureCallback;
import com.dw.edu.maths.qbb_camera.IFocusCallback;
import com.dw.edu.maths.qbb_camera.IRecordCallback;
import com.dw.edu.maths.qbb_camera.config.FlashMode;
import com.dw.edu.maths.qbb_camera.config.FocusMode;
import com.dw.edu.maths.qbb_camera.config.RecorderConfig;
import com.dw.edu.maths.qbb_camera.config.SupportSizesResult;
import com.dw.edu.maths.qbb_camera.standin.StandInCamera;

import java.util.List;

/**
 * The camera the screens use: the camera2 api (AUTO on Lollipop and later) or the old Camera api
 * (FORCE_OLD, or before Lollipop). Every call goes to that implementation. A device that reports
 * no camera at all gets the camera device stand-in.
 */
public class CameraCompat implements ICamera {

    /**
     * Requested by the caller but consulted only when at least one camera exists; FORCE_OLD picks
     * the old api on every version.
     */
    public enum CompatMode {
        AUTO,
        FORCE_OLD
    }

    /**
     * Fixed for the object's lifetime; switching api means building a new CameraCompat.
     */
    private final ICamera mCamera;

    public CameraCompat(Context context, CompatMode mode) {
        // Checked first, so the mode is ignored on a device with zero cameras, where AUTO and
        // FORCE_OLD both get StandInCamera. Camera.getNumberOfCameras belongs to the old api,
        // which exists on every version.
        if (Camera.getNumberOfCameras() <= 0) {
            mCamera = new StandInCamera(context);
        } else if (mode == CompatMode.AUTO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCamera = new Camera2Api(context);
        } else {
            mCamera = new CameraApi(context);
        }
    }

    /** True when the camera2 api is in use. */
    public boolean isNewApi() {
        // StandInCamera and CameraApi both give false, so false does not by itself mean a working
        // old-api camera.
        return mCamera instanceof Camera2Api;
    }

    @Nullable
    @Override
    public String[] getCameraIds() {
        // May be null, as ICamera declares, so callers must handle a back end with no ids.
        return mCamera.getCameraIds();
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        return mCamera.isBackCamera(cameraId);
    }

    @Override
    public void setFilterSize(int width, int height) {
        mCamera.setFilterSize(width, height);
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        return mCamera.getAllSupportSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        return mCamera.getSupportPreviewSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        return mCamera.getSupportPictureSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        return mCamera.getSupportVideoSize(cameraId);
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        // Returns at once; whether the device opened is known only from callback.
        mCamera.openCamera(cameraId, callback);
    }

    @Override
    public void releaseCamera() {
        // releaseCamera and destroy are forwarded separately; this class never calls one from the
        // other.
        mCamera.releaseCamera();
    }

    @Override
    public void destroy() {
        mCamera.destroy();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Preview, picture and video sizes are passed on as given, with no check here against the
        // supported lists.
        mCamera.setPreviewSize(width, height);
    }

    @Override
    public void setPictureSize(int width, int height) {
        mCamera.setPictureSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        mCamera.setVideoSize(width, height);
    }

    @Override
    public void setGpsInfo(Location location) {
        mCamera.setGpsInfo(location);
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        mCamera.setWindowOrientation(windowOrientation);
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        mCamera.correctDisplayOrientation(textureView);
    }

    @Override
    public int getCameraOrientation() {
        return mCamera.getCameraOrientation();
    }

    @Override
    public void setCameraOrientation(int cameraOrientation) {
        mCamera.setCameraOrientation(cameraOrientation);
    }

    @Override
    public void zoomIn() {
        mCamera.zoomIn();
    }

    @Override
    public void zoomOut() {
        mCamera.zoomOut();
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        mCamera.setSurfaceView(textureView);
    }

    @Override
    public void startPreview() {
        mCamera.startPreview();
    }

    @Override
    public void stopPreview() {
        mCamera.stopPreview();
    }

    @Override
    public void resumePreview() {
        mCamera.resumePreview();
    }

    @Override
    public void changeToCaptureMode() {
        mCamera.changeToCaptureMode();
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig recorderConfig) {
        // A null config is forwarded as null; the back end decides how to record without one.
        mCamera.changeToVideoRecordMode(recorderConfig);
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
        mCamera.setMediaRecorderErrorListener(errorListener);
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean apply) {
        // apply is forwarded unchanged; its meaning belongs to the back end.
        mCamera.setFlashMode(mode, apply);
    }

    @Nullable
    @Override
    public List<FocusMode> getSupportFocusMode(@Nullable String cameraId) {
        return mCamera.getSupportFocusMode(cameraId);
    }

    @Override
    public void setFocusMode(FocusMode mode) {
        mCamera.setFocusMode(mode);
    }

    @Override
    public void setFocusArea(float x, float y, float rectSize, int areaWidth, int areaHeight, IFocusCallback callback) {
        // All coordinates and sizes go through as given, and focus progress comes back through
        // callback.
        mCamera.setFocusArea(x, y, rectSize, areaWidth, areaHeight, callback);
    }

    @Override
    public void autoFocus() {
        mCamera.autoFocus();
    }

    @Override
    public void takePicture(ICaptureCallback callback) {
        // The JPEG bytes or the failure reach callback rather than a return value.
        mCamera.takePicture(callback);
    }

    @Override
    public void startRecord(int orientation, String savePath, IRecordCallback callback) {
        // Recording failures reach callback; stopRecord ends the recording through the same back
        // end.
        mCamera.startRecord(orientation, savePath, callback);
    }

    @Override
    public void stopRecord() {
        mCamera.stopRecord();
    }
}
