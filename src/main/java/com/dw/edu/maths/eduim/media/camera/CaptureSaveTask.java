package com.dw.edu.maths.eduim.media.camera;

import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;

import com.dw.core.utils.BitmapUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;

/**
 * Saves one camera shot into the capture folder off the main thread, turned upright for the
 * device orientation (front shots mirrored, as in SimpleCameraActivity's save task), and hands the
 * result to the callback on the main thread: what 1 with the BitmapSaveResult (path and a preview
 * bitmap) or what 254 when it could not be saved.
 */
public class CaptureSaveTask extends AsyncTask<Object, Object, BTBitmapUtils.BitmapSaveResult> {

    public interface CaptureResultMsgCallback {
        void handleMsg(Message message);
    }

    private static final int PREVIEW_WIDTH = 720;
    private static final int PREVIEW_HEIGHT = 1280;

    private final byte[] mData;
    private final RectF mCropRect;
    private final int mOrientation;
    private final boolean mIsBackCamera;
    private final CaptureResultMsgCallback mCallback;

    public CaptureSaveTask(byte[] data, RectF cropRect, int orientation, boolean isBackCamera,
                           CaptureResultMsgCallback callback) {
        mData = data;
        mCropRect = cropRect;
        mOrientation = orientation;
        mIsBackCamera = isBackCamera;
        mCallback = callback;
    }

    @Override
    protected BTBitmapUtils.BitmapSaveResult doInBackground(Object... params) {
        int rotate = (mOrientation + 90) % 360;
        BitmapUtils.Direction direction = BitmapUtils.Direction.NONE;
        if (!mIsBackCamera) {
            rotate = (mOrientation - 270) % 360;
            if (mOrientation == 90 || mOrientation == 270) {
                direction = BitmapUtils.Direction.HORIZONTAL;
            } else {
                direction = BitmapUtils.Direction.VERTICAL;
            }
        }
        return BTBitmapUtils.saveJPGForClass(mData, rotate, direction, mCropRect, 0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    @Override
    protected void onPostExecute(BTBitmapUtils.BitmapSaveResult result) {
        if (mCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        if (result != null && result.path != null) {
            msg.what = 1;
            msg.obj = result;
        } else {
            msg.what = 254;
        }
        mCallback.handleMsg(msg);
    }
}
