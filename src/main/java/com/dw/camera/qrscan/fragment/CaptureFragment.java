/*
 * Shows a camera preview and scans it for a QR code once a second, with album pictures as a second
 * source. onCreateView applies the optional title and pictures from the arguments. onResume opens
 * the camera, and on the main thread the open callback sets the picture size, starts the preview
 * and then startScan. Each scan takes a picture, decodes and parses it on a background thread,
 * then posts the result back: a code goes to found, no code schedules the next try. mScanning and
 * mDone are read and written on the main thread; found sets mDone once, which ends scanning and
 * stops later resumes from reopening the camera.
 */
package com.dw.camera.qrscan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dw.camera.qrscan.R;
import com.dw.camera.qrscan.utils.CodeUtils;
import com.dw.edu.maths.qbb_camera.ICameraStatusCallback;
import com.dw.edu.maths.qbb_camera.ICaptureCallback;
import com.dw.edu.maths.qbb_camera.compat.CameraCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The QR scanner: the camera preview inside the scan frame (border and moving line pictures given
 * by the caller, else the default ones) under the title. While shown it takes a picture every
 * second and looks for a QR code in it; a picture can also be picked from the album. A code found
 * goes to the callback's onAnalyzeSuccess; an album picture without one to onAnalyzeFailed.
 */
public class CaptureFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_BORDER = "borderResId";
    private static final String ARG_LINE = "lineResId";
    /**
     * Matched in onActivityResult to tell the album result apart from others.
     */
    private static final int REQUEST_ALBUM = 1;
    /**
     * Delay before the first capture and between one result and the next capture.
     */
    private static final long SCAN_INTERVAL_MS = 1000;
    /** Pictures are read at most this long on a side. */
    private static final int MAX_DECODE_SIZE = 1024;

    private CodeUtils.AnalyzeCallback mAnalyzeCallback;
    /**
     * Every result and reschedule is posted here, so the scan state and the callback are only
     * touched on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextureView mPreview;
    private CameraCompat mCamera;
    /**
     * True from startScan to stopScan; a capture that returns checks it before scheduling another,
     * so at most one capture loop runs.
     */
    private boolean mScanning;
    /**
     * Once true it stays true for this instance, blocking startScan and the camera reopening in
     * onResume.
     */
    private boolean mDone;

    /**
     * One shared Runnable, so removeCallbacks in stopScan can drop the pending capture.
     */
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            takeAndDecode();
        }
    };

    /**
     * Pass -1 for borderResId or lineResId to keep the layout's own picture.
     */
    public static CaptureFragment newInstance(String title, int borderResId, int lineResId) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_BORDER, borderResId);
        args.putInt(ARG_LINE, lineResId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        mAnalyzeCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qbbqr_capture_fragment, container, false);
        mPreview = view.findViewById(R.id.qbbqr_preview);
        // Without arguments an empty bundle is used, so every view keeps its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.qbbqr_title)).setText(title);
        }
        // -1, the getInt default, marks "not given".
        int border = args.getInt(ARG_BORDER, -1);
        if (border != -1) {
            ((ImageView) view.findViewById(R.id.qbbqr_border)).setImageResource(border);
        }
        int line = args.getInt(ARG_LINE, -1);
        if (line != -1) {
            ((ImageView) view.findViewById(R.id.qbbqr_line)).setImageResource(line);
        }
        view.findViewById(R.id.qbbqr_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked picture comes back in onActivityResult under REQUEST_ALBUM.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a code is found, coming back to the fragment does not reopen the camera.
        if (!mDone) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping first keeps a pending capture from running against the released camera.
        stopScan();
        if (mCamera != null) {
            // Only released, not destroyed: the object is kept and reused by the next onResume.
            mCamera.releaseCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            // Cleared so a later openCamera builds a new instance.
            mCamera.destroy();
            mCamera = null;
        }
    }

    private void openCamera() {
        if (mCamera == null) {
            // Created once and reused across pause and resume.
            mCamera = new CameraCompat(requireContext(), CameraCompat.CompatMode.AUTO);
        }
        String[] ids = mCamera.getCameraIds();
        // With no camera nothing is scanned, but the album button still works.
        if (ids == null || ids.length == 0) {
            return;
        }
        // Falls back to the first id when none is a back camera.
        String cameraId = ids[0];
        for (String id : ids) {
            if (mCamera.isBackCamera(id)) {
                cameraId = id;
                break;
            }
        }
        final String openId = cameraId;
        mCamera.openCamera(openId, new ICameraStatusCallback() {
            @Override
            public void onCameraOpened() {
                // Moved to the main thread, where the views and the scan state live.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have paused or been destroyed while the camera was
                        // opening; then the setup is skipped.
                        if (mCamera == null || !isResumed()) {
                            return;
                        }
                        Rect size = smallestPictureSize(mCamera.getSupportPictureSize(openId));
                        // With no size of 640 or more, the camera keeps its own picture size.
                        if (size != null) {
                            mCamera.setPictureSize(size.width(), size.height());
                        }
                        // Order kept: surface, capture mode, preview, and only then the scan loop.
                        mCamera.setSurfaceView(mPreview);
                        mCamera.changeToCaptureMode();
                        mCamera.startPreview();
                        startScan();
                    }
                });
            }

            @Override
            public void onCameraClose() {
                // Closing or an error ends the loop; the next onResume reopens the camera.
                stopScan();
            }

            @Override
            public void onCameraError(Throwable t) {
                stopScan();
            }
        });
    }

    /** The smallest picture size at least 640 wide (the scan needs no more). */
    private static Rect smallestPictureSize(List<Rect> sizes) {
        // The test uses the longer side. Example: from 320x240, 1280x720 and 640x480, 320x240 is
        // skipped (320 < 640), and 640x480 (area 307200) beats 1280x720 (921600).
        Rect best = null;
        if (sizes != null) {
            for (Rect r : sizes) {
                if (Math.max(r.width(), r.height()) >= 640
                        && (best == null || r.width() * r.height() < best.width() * best.height())) {
                    best = r;
                }
            }
        }
        // Null when the list is null or empty or no size reaches 640.
        return best;
    }

    private void startScan() {
        // Guards against posting mScan twice and against restarting after a code was found.
        if (!mScanning && !mDone) {
            mScanning = true;
            mHandler.postDelayed(mScan, SCAN_INTERVAL_MS);
        }
    }

    private void stopScan() {
        mScanning = false;
        // A capture already in flight still returns: it may still deliver a code, but it does not
        // reschedule.
        mHandler.removeCallbacks(mScan);
    }

    private void takeAndDecode() {
        // Covers an mScan that runs after a stop or after the camera was destroyed.
        if (!mScanning || mCamera == null) {
            return;
        }
        mCamera.takePicture(new ICaptureCallback() {
            @Override
            public void onCaptureCompleted(final byte[] data) {
                // Downsampling and ZXing are slow, so each capture gets its own worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decodePicture(data);
                        final String text = CodeUtils.parseCode(bitmap);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The next capture is posted only after this one's result, so
                                // captures never overlap.
                                if (text != null) {
                                    found(bitmap, text);
                                } else if (mScanning) {
                                    mHandler.postDelayed(mScan, SCAN_INTERVAL_MS);
                                }
                            }
                        });
                    }
                }, "qrscan").start();
            }

            @Override
            public void onCaptureFail(Throwable tr) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScanning) {
                            // A failed capture is retried after the same interval while scanning
                            // lasts.
                            mHandler.postDelayed(mScan, SCAN_INTERVAL_MS);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without a URI.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // The application context lets the worker thread read the URI without using the fragment.
        final android.content.Context context = requireContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodePicture(context, uri);
                final String text = CodeUtils.parseCode(bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            found(bitmap, text);
                        } else if (mAnalyzeCallback != null) {
                            mAnalyzeCallback.onAnalyzeFailed();
                        }
                    }
                });
            }
        }, "qrscan-album").start();
    }

    private void found(Bitmap bitmap, String text) {
        // Only the first code counts, for example when the camera and the album both find one.
        if (mDone) {
            return;
        }
        mDone = true;
        stopScan();
        if (mAnalyzeCallback != null) {
            // The bitmap given is the downsampled picture, not the full-size capture.
            mAnalyzeCallback.onAnalyzeSuccess(bitmap, text);
        }
    }

    private static Bitmap decodePicture(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // Gives null for data that cannot be decoded; parseCode then returns null.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap decodePicture(android.content.Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        // Halves while the next step still leaves the longer side at 1024 or more. Example: for
        // 4000x3000, 4000/2 = 2000 gives 2, then 4000/4 = 1000 stops, so the decode is 2000x1500.
        // Size 0 (bounds unread) gives 1.
        while (Math.max(width, height) / (sample * 2) >= MAX_DECODE_SIZE) {
            // Powers of two, since BitmapFactory rounds inSampleSize down to one.
            sample *= 2;
        }
        return sample;
    }
}
