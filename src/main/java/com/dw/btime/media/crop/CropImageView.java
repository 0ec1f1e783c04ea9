/*
 * Each load runs on a thread that reads the picture's EXIF turn and file size, then decodes it
 * subsampled and upright. The result is posted to the main thread, where it is kept only if its
 * uri is still the latest one requested. The crop window lives in the coordinates of that display
 * bitmap. Drawing and touch map it to the screen through one matrix that fits the bitmap, centred,
 * in the padded area. A save snapshots the window as fractions of the picture and decodes the file
 * again, on its own thread, as large as the requested output needs. It then cuts, scales and
 * compresses, and posts a CropResult back to the main thread.
 */
package com.dw.btime.media.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture with a crop window the user moves (drag inside) and resizes (drag a corner),
 * optionally held to an aspect ratio, and writes the part inside the window to a file at a
 * requested size. Loading and saving run off the main thread; the save's outcome comes to the
 * OnCropImageCompleteListener on the main thread.
 */
public class CropImageView extends View {
    /** Longest side of the picture kept for display; the save reads the file again at full size. */
    private static final int MAX_DISPLAY_SIDE = 2048;

    /**
     * Hands the results of the load and save threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Corner grab distance in screen pixels, 24 dp, e.g. 48 px at density 2; touch code divides it
     * by the draw scale.
     */
    private final float mTouchSlop;
    /**
     * Smallest window side in screen pixels, 48 dp, converted to bitmap pixels the same way when a
     * corner is dragged.
     */
    private final float mMinCropSide;

    /**
     * The latest requested uri; a load result is dropped unless its uri is this same reference.
     */
    private Uri mImageUri;
    /**
     * Display copy, already turned upright and subsampled to about MAX_DISPLAY_SIDE on its longer
     * side.
     */
    private Bitmap mBitmap;
    /** Upright size of the picture in the file (px). */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * One of 0, 90, 180 or 270, reused when the save decodes the file again.
     */
    private int mExifDegrees;
    /** Crop window in display-bitmap coordinates. */
    private final RectF mCropRect = new RectF();
    private boolean mFixAspectRatio;
    /**
     * Ratio parts start at 1:1 and are only replaced by positive values.
     */
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    /** 0 none, 1 move, 2..5 corner: left-top, right-top, right-bottom, left-bottom. */
    private int mTouchMode;
    /**
     * Last touch point in bitmap coordinates, used for the move deltas.
     */
    private float mLastX;
    private float mLastY;

    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = 24 * density;
        mMinCropSide = 48 * density;
        mDimPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // Resetting discards the user's window; before a picture is loaded the reset does nothing
        // and the setting takes effect at load.
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Zero or negative parts are ignored, which keeps the ratio division free of zero.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            resetCropRect();
        }
    }

    /** Loads the picture at uri (file or content) in the background; a null uri shows nothing. */
    public void setImageUriAsync(final Uri uri) {
        mImageUri = uri;
        // The old picture is cleared at once, so the view draws nothing until the new one arrives.
        mBitmap = null;
        invalidate();
        if (uri == null) {
            return;
        }
        // Each call starts its own thread; an earlier thread keeps running but its result is
        // dropped on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int degrees = readExifDegrees(uri);
                // Bounds come from the file as stored, before any EXIF turn.
                final int[] size = readSize(uri);
                // E.g. a 4000x3000 file gets sample 2 and a display bitmap of about 2000x1500;
                // unreadable bounds give no bitmap, and the load ends silently.
                final Bitmap bitmap = size == null ? null
                        : decode(uri, sampleSizeFor(Math.max(size[0], size[1]), MAX_DISPLAY_SIDE), degrees);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so comparing with mImageUri sees the value from
                        // the latest setImageUriAsync call.
                        if (uri != mImageUri || bitmap == null) {
                            return;
                        }
                        mBitmap = bitmap;
                        mExifDegrees = degrees;
                        // A quarter turn swaps the sides, e.g. a 4000x3000 file at 90 degrees is
                        // 3000 wide and 4000 high upright.
                        boolean turned = degrees == 90 || degrees == 270;
                        mImageWidth = turned ? size[1] : size[0];
                        mImageHeight = turned ? size[0] : size[1];
                        resetCropRect();
                    }
                });
            }
        }, "CropImageLoad").start();
    }

    /**
     * Cuts the window's part out of the full-size picture, scales it to reqWidth x reqHeight (each
     * <= 0 keeps that side at its cut size) and writes it to saveUri in the given format. The
     * listener then gets a successful result, or a failed one (nothing loaded yet, unreadable
     * source, unwritable destination).
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight) {
        // Snapshots state on the calling thread so later loads or window changes do not affect
        // this save.
        final Uri source = mImageUri;
        // These failures reach the listener directly on the calling thread, not through the
        // handler.
        if (mBitmap == null || source == null || saveUri == null) {
            deliver(new CropResult(saveUri, new IllegalStateException("no image loaded")));
            return;
        }
        // The window as fractions of the picture, so it maps onto the full-size decode.
        final RectF part = new RectF(mCropRect.left / mBitmap.getWidth(), mCropRect.top / mBitmap.getHeight(),
                mCropRect.right / mBitmap.getWidth(), mCropRect.bottom / mBitmap.getHeight());
        final int degrees = mExifDegrees;
        final int imageWidth = mImageWidth;
        final int imageHeight = mImageHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    // Window size in full upright pixels, e.g. 0.5 of 3000 gives 1500.
                    int cutW = Math.round(part.width() * imageWidth);
                    int cutH = Math.round(part.height() * imageHeight);
                    int wantW = reqWidth > 0 ? reqWidth : cutW;
                    int wantH = reqHeight > 0 ? reqHeight : cutH;
                    // Decode only as large as needed for the requested output.
                    int sample = 1;
                    // Doubles while halving again still meets the wanted size on both sides; e.g.
                    // a 1500x1500 cut wanted at 300x300 gives 750, then 375, both enough, then
                    // 187, too small, so sample stays 4.
                    while (cutW / (sample * 2) >= wantW && cutH / (sample * 2) >= wantH) {
                        sample *= 2;
                    }
                    Bitmap full = decode(source, sample, degrees);
                    if (full == null) {
                        throw new IOException("cannot read " + source);
                    }
                    // Clamping keeps createBitmap inside the decoded bitmap despite rounding:
                    // start inside it, size at least 1 and not past the right or bottom edge.
                    int left = clamp(Math.round(part.left * full.getWidth()), 0, full.getWidth() - 1);
                    int top = clamp(Math.round(part.top * full.getHeight()), 0, full.getHeight() - 1);
                    int width = clamp(Math.round(part.width() * full.getWidth()), 1, full.getWidth() - left);
                    int height = clamp(Math.round(part.height() * full.getHeight()), 1, full.getHeight() - top);
                    Bitmap cut = Bitmap.createBitmap(full, left, top, width, height);
                    // A cut that already has the wanted size is written as is; otherwise it is
                    // scaled with filtering, which can stretch it if the requested sides differ in
                    // ratio from the cut.
                    Bitmap out = cut.getWidth() == wantW && cut.getHeight() == wantH
                            ? cut : Bitmap.createScaledBitmap(cut, wantW, wantH, true);
                    OutputStream os = openOutput(saveUri);
                    try {
                        if (!out.compress(format, quality, os)) {
                            throw new IOException("cannot write " + saveUri);
                        }
                    } finally {
                        // Closed whether or not compress succeeds.
                        os.close();
                    }
                    result = new CropResult(saveUri, null);
                } catch (Exception | OutOfMemoryError e) {
                    result = new CropResult(saveUri, e);
                }
                final CropResult r = result;
                // The outcome always goes back through the main handler.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(r);
                    }
                });
            }
        }, "CropImageSave").start();
    }

    private void deliver(CropResult result) {
        // Without a listener the result is dropped.
        if (mOnCropImageCompleteListener != null) {
            mOnCropImageCompleteListener.onCropImageComplete(this, result);
        }
    }

    /** The largest window of the ratio (or the whole picture when the ratio is free), centred. */
    private void resetCropRect() {
        // Before a picture is loaded there is nothing to size the window against.
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            // The side that is too long for the ratio is shortened; e.g. a 2000x1500 bitmap at 1:1
            // gets a 1500x1500 window at left 250, top 0.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (mBitmap.getWidth() - w) / 2;
        float top = (mBitmap.getHeight() - h) / 2;
        mCropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Recomputed on each draw, so size or padding changes since the last frame are picked up.
        updateDrawMatrix();
        canvas.drawBitmap(mBitmap, mDrawMatrix, mBitmapPaint);
        // Copies, so mapRect does not overwrite the window kept in bitmap coordinates.
        RectF window = new RectF(mCropRect);
        mDrawMatrix.mapRect(window);
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mDrawMatrix.mapRect(image);
        Path dim = new Path();
        // With even-odd filling, the window inside the image rectangle is left clear, so only the
        // area outside the window is dimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(image, Path.Direction.CW);
        dim.addRect(window, Path.Direction.CW);
        canvas.drawPath(dim, mDimPaint);
        canvas.drawRect(window, mBorderPaint);
    }

    private void updateDrawMatrix() {
        // CENTER scales both axes by one factor and centres the result; e.g. 2000x1500 into
        // 1000x1000 gives scale 0.5, a 1000x750 image and 125 px above and below.
        mDrawMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) {
            return false;
        }
        // Rebuilt here too, so touch maps through the same fit as the last draw even if no draw
        // has happened since a resize.
        updateDrawMatrix();
        float[] values = new float[9];
        mDrawMatrix.getValues(values);
        // With CENTER the x and y scales are equal, so one factor undoes both.
        float scale = values[Matrix.MSCALE_X];
        // Touch point in bitmap coordinates.
        float x = (event.getX() - values[Matrix.MTRANS_X]) / scale;
        float y = (event.getY() - values[Matrix.MTRANS_Y]) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // E.g. at scale 0.5 a 48 px slop becomes 96 bitmap pixels.
                mTouchMode = hitTest(x, y, mTouchSlop / scale);
                mLastX = x;
                mLastY = y;
                // A down outside the window returns false, so the rest of that gesture is not
                // delivered here.
                return mTouchMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == 1) {
                    moveBy(x - mLastX, y - mLastY);
                } else if (mTouchMode >= 2) {
                    // Corner drags use the absolute point, while moves use the delta from the last
                    // point.
                    dragCorner(x, y, mMinCropSide / scale);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = 0;
                return true;
            // Other actions, such as extra pointers, are consumed without changing the window.
            default:
                return true;
        }
    }

    private int hitTest(float x, float y, float slop) {
        RectF r = mCropRect;
        // Corners are tested before the inside and in a fixed order, so when grab boxes overlap on
        // a small window the earlier corner wins.
        if (near(x, y, r.left, r.top, slop)) {
            return 2;
        }
        if (near(x, y, r.right, r.top, slop)) {
            return 3;
        }
        if (near(x, y, r.right, r.bottom, slop)) {
            return 4;
        }
        if (near(x, y, r.left, r.bottom, slop)) {
            return 5;
        }
        return r.contains(x, y) ? 1 : 0;
    }

    /**
     * The grab area is a square of side 2 * slop around the corner.
     */
    private static boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    private void moveBy(float dx, float dy) {
        // The delta is clamped so the window stays inside the bitmap; e.g. left 10 with dx -30
        // moves by only -10.
        dx = Math.max(-mCropRect.left, Math.min(mBitmap.getWidth() - mCropRect.right, dx));
        dy = Math.max(-mCropRect.top, Math.min(mBitmap.getHeight() - mCropRect.bottom, dy));
        mCropRect.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays, the ratio holds if fixed. */
    private void dragCorner(float x, float y, float minSide) {
        boolean left = mTouchMode == 2 || mTouchMode == 5;
        boolean top = mTouchMode == 2 || mTouchMode == 3;
        // The corner opposite the dragged one is the anchor and stays put.
        float anchorX = left ? mCropRect.right : mCropRect.left;
        float anchorY = top ? mCropRect.bottom : mCropRect.top;
        // Room from the anchor to the bitmap edge on the dragged side.
        float maxW = left ? anchorX : mBitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : mBitmap.getHeight() - anchorY;
        // Uses the distance from the anchor, so a finger crossing the anchor does not flip the
        // window to the other side.
        float w = Math.max(minSide, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(minSide, Math.min(maxH, Math.abs(y - anchorY)));
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            // Shortens the longer side to fit the ratio; e.g. at 1:1 with w 500 and h 300, w
            // becomes 300.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            // If the ratio pushed a side past the edge, that side is cut to the edge and the other
            // side is derived from it.
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // A last clamp to the room available, which also caps a minimum side larger than that
        // room.
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        mCropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Smallest power of two that brings side down to maxSide or less, using integer division; e.g.
     * side 4000 and max 2048 give 2.
     */
    private static int sampleSizeFor(int side, int maxSide) {
        int sample = 1;
        while (side / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private int[] readSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills in the size without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = openInput(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // A stream that is not a decodable image leaves the size unset, giving null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The picture at uri, subsampled by sample and turned upright by degrees; null if unreadable. */
    private Bitmap decode(Uri uri, int sample, int degrees) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = openInput(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // Without a turn, the decoded bitmap is returned as is.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy swaps width and height for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int readExifDegrees(Uri uri) {
        try (InputStream in = openInput(uri)) {
            // Orientations other than the three plain turns, such as mirrored ones, give 0.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // Any read or parse failure also gives 0.
        return 0;
    }

    private InputStream openInput(Uri uri) throws IOException {
        // A uri without a scheme is treated as a plain file path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        // ContentResolver can return null instead of throwing, so it is turned into an IOException
        // here.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileOutputStream(uri.getPath());
        }
        // Same null handling as openInput.
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }

    /**
     * Called on the main thread for results from the save thread; the early failures in
     * saveCroppedImageAsync arrive on the caller's thread.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Outcome of saveCroppedImageAsync: the destination and, on failure, the error. */
    public static class CropResult {
        private final Uri mUri;
        private final Throwable mError;

        /**
         * Package-private, so results are only created here; a null error means success.
         */
        CropResult(Uri uri, Throwable error) {
            mUri = uri;
            mError = error;
        }

        public boolean isSuccessful() {
            return mError == null;
        }

        public Uri getUri() {
            return mUri;
        }

        public Throwable getError() {
            return mError;
        }
    }
}
