/*
 * Stands in for the camera device (the hardware behind android.hardware.Camera and camera2), which
 * this machine does not have. CameraCompat uses it when the device reports no camera. It is a
 * plain camera: a back ("0") and a front ("1") camera with the usual sizes, opening at once, a
 * picture that is a JPEG of the set picture size filled with one colour per camera, and a
 * recording that is an MP4 file written when the recording stops: its headers carry the recorded
 * length, the video size and the orientation, its media data holds no frames. While it previews it
 * draws a frame into the preview view every 40 ms (its listener's onSurfaceTextureUpdated).
 */
package com.dw.edu.maths.qbb_camera.standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.SystemClock;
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

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInCamera implements ICamera {
    private static final String BACK = "0";
    private static final String FRONT = "1";
    private static final int[][] SIZES = {{1920, 1080}, {1280, 720}, {1440, 1080}, {960, 720}, {640, 480}};

    private int mFilterWidth;
    private int mFilterHeight;
    private String mOpenId;
    private ICameraStatusCallback mStatusCallback;
    private CAMERA_MODE mMode = CAMERA_MODE.MODE_NONE;
    private boolean mPreviewing;
    private TextureView mTextureView;
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            TextureView.SurfaceTextureListener listener = mTextureView.getSurfaceTextureListener();
            if (mPreviewing && listener != null) {
                // The listener is called directly, and nothing is written into the SurfaceTexture
                // first. With a real camera, the platform calls onSurfaceTextureUpdated only after
                // a new camera frame has arrived in the texture.
                listener.onSurfaceTextureUpdated(mTextureView.getSurfaceTexture());
                mTextureView.postDelayed(this, 40);
            }
        }
    };
    private int mPictureWidth = 640;
    private int mPictureHeight = 480;
    private int mVideoWidth = 640;
    private int mVideoHeight = 480;
    private int mCameraOrientation = 90;
    private int mZoom;
    private FlashMode mFlashMode = FlashMode.FLASH_MODE_OFF;
    private FocusMode mFocusMode = FocusMode.AUTO;
    private String mRecordPath;
    private int mRecordOrientation;
    private long mRecordStart;
    private IRecordCallback mRecordCallback;

    public StandInCamera(Context context) {
    }

    @Nullable
    @Override
    public String[] getCameraIds() {
        return new String[]{BACK, FRONT};
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        return BACK.equals(cameraId);
    }

    @Override
    public void setFilterSize(int width, int height) {
        mFilterWidth = width;
        mFilterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        SupportSizesResult result = new SupportSizesResult();
        result.mSupportPreviewSizes = sizes();
        result.mSupportPictureSizes = sizes();
        result.mSupportVideoSizes = sizes();
        return result;
    }

    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        return sizes();
    }

    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        return sizes();
    }

    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        return sizes();
    }

    private List<Rect> sizes() {
        List<Rect> list = new ArrayList<>();
        for (int[] s : SIZES) {
            if (s[0] * s[1] >= mFilterWidth * mFilterHeight) {
                list.add(new Rect(0, 0, s[0], s[1]));
            }
        }
        return list;
    }

    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        mStatusCallback = callback;
        if (!BACK.equals(cameraId) && !FRONT.equals(cameraId)) {
            if (callback != null) {
                callback.onCameraError(new RuntimeException("no camera " + cameraId));
            }
            return;
        }
        mOpenId = cameraId;
        if (callback != null) {
            callback.onCameraOpened();
        }
    }

    @Override
    public void releaseCamera() {
        if (mRecordPath != null) {
            stopRecord();
        }
        boolean wasOpen = mOpenId != null;
        mOpenId = null;
        mPreviewing = false;
        mMode = CAMERA_MODE.MODE_NONE;
        if (wasOpen && mStatusCallback != null) {
            mStatusCallback.onCameraClose();
        }
    }

    @Override
    public void destroy() {
        mStatusCallback = null;
        releaseCamera();
    }

    @Override
    public void setPreviewSize(int width, int height) {
    }

    @Override
    public void setPictureSize(int width, int height) {
        if (width > 0 && height > 0) {
            mPictureWidth = width;
            mPictureHeight = height;
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    @Override
    public void setGpsInfo(Location location) {
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
    }

    @Override
    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    @Override
    public void setCameraOrientation(int cameraOrientation) {
        mCameraOrientation = cameraOrientation;
    }

    @Override
    public void zoomIn() {
        mZoom = Math.min(mZoom + 1, 10);
    }

    @Override
    public void zoomOut() {
        mZoom = Math.max(mZoom - 1, 0);
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        mTextureView = textureView;
    }

    @Override
    public void startPreview() {
        mPreviewing = mOpenId != null;
        if (mPreviewing && mTextureView != null) {
            mTextureView.removeCallbacks(mFrame);
            mTextureView.postDelayed(mFrame, 40);
        }
    }

    @Override
    public void stopPreview() {
        mPreviewing = false;
    }

    @Override
    public void resumePreview() {
        startPreview();
    }

    @Override
    public void changeToCaptureMode() {
        mMode = CAMERA_MODE.MODE_CAPTURE;
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig recorderConfig) {
        mMode = CAMERA_MODE.MODE_RECORDER;
        if (recorderConfig != null && recorderConfig.baseProfile != null) {
            setVideoSize(recorderConfig.baseProfile.videoFrameWidth, recorderConfig.baseProfile.videoFrameHeight);
        }
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean apply) {
        if (mOpenId != null && apply) {
            mFlashMode = mode;
        }
    }

    @Nullable
    @Override
    public List<FocusMode> getSupportFocusMode(@Nullable String cameraId) {
        return Arrays.asList(FocusMode.AUTO, FocusMode.CONTINUES_PICTURE, FocusMode.CONTINUES_VIDEO);
    }

    @Override
    public void setFocusMode(FocusMode mode) {
        mFocusMode = mode;
    }

    @Override
    public void setFocusArea(float x, float y, float rectSize, int areaWidth, int areaHeight, IFocusCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStartFocus();
        if (mOpenId != null) {
            callback.onFocusSuccess();
        } else {
            callback.onFocusFail();
        }
    }

    @Override
    public void autoFocus() {
    }

    @Override
    public void takePicture(ICaptureCallback callback) {
        if (callback == null) {
            return;
        }
        if (mOpenId == null || mMode == CAMERA_MODE.MODE_RECORDER) {
            callback.onCaptureFail(new IllegalStateException("camera not ready for a picture"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(mPictureWidth, mPictureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACK.equals(mOpenId) ? Color.rgb(0x4a, 0x90, 0xd9) : Color.rgb(0xf5, 0xa6, 0x23));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        callback.onCaptureCompleted(out.toByteArray());
    }

    @Override
    public void startRecord(int orientation, String savePath, IRecordCallback callback) {
        if (mOpenId == null || mMode != CAMERA_MODE.MODE_RECORDER) {
            return;
        }
        mRecordCallback = callback;
        mRecordPath = savePath;
        mRecordOrientation = orientation;
        mRecordStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void stopRecord() {
        String path = mRecordPath;
        if (path == null) {
            return;
        }
        mRecordPath = null;
        long length = SystemClock.elapsedRealtime() - mRecordStart;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(mp4(length, mVideoWidth, mVideoHeight, mRecordOrientation));
        } catch (IOException e) {
            if (mRecordCallback != null) {
                mRecordCallback.onError(e);
            }
        }
        mRecordCallback = null;
    }

    /** ftyp, moov (mvhd with the length in ms, one video trak/tkhd with size and rotation), empty mdat. */
    private static byte[] mp4(long lengthMs, int width, int height, int rotation) {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) lengthMs);
        int a = 0x10000, b = 0, c = 0, d = 0x10000;
        if (rotation == 90) {
            a = 0; b = 0x10000; c = -0x10000; d = 0;
        } else if (rotation == 180) {
            a = -0x10000; d = -0x10000;
        } else if (rotation == 270) {
            a = 0; b = -0x10000; c = 0x10000; d = 0;
        }
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(0).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) lengthMs).putLong(0).putLong(0)
                .putInt(a).putInt(b).putInt(0).putInt(c).putInt(d).putInt(0).putInt(0).putInt(0).putInt(0x40000000)
                .putInt(width << 16).putInt(height << 16);
        byte[] moov = box("moov", concat(box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()))));
        byte[] ftyp = box("ftyp", "isom\0\0\0\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        return concat(concat(ftyp, moov), box("mdat", new byte[0]));
    }

    private static byte[] box(String type, byte[] body) {
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length)
                .put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body).array();
    }

    private static byte[] concat(byte[] x, byte[] y) {
        byte[] all = Arrays.copyOf(x, x.length + y.length);
        System.arraycopy(y, 0, all, x.length, y.length);
        return all;
    }
}
