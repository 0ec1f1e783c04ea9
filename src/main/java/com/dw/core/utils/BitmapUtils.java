package com.dw.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dw.core.imageloader.OutOfMemoryException;

import java.lang.reflect.Field;

/**
 * Decoding and sizing of bitmaps for the image loader. "Fit in" scales the image to lie inside
 * width x height, "fit out" scales it to cover width x height and cuts off what sticks out, "fit
 * top" covers the width and keeps the top part. A decode or copy that runs out of memory throws
 * OutOfMemoryException, which also frees half the memory cache.
 */
public class BitmapUtils {

    /**
     * Mirror direction of a photo (front camera shots).
     */
    public enum Direction {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * Decode options in ARGB_8888. allocNative sets the platform's hidden inNativeAlloc flag
     * where it still exists (old releases); elsewhere it has no effect.
     */
    public static BitmapFactory.Options createNativeAllocOptions(boolean allocNative) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, allocNative);
        } catch (Exception e) {
            // not on this platform
        }
        return options;
    }

    /**
     * Cache-key part for a crop rect: "" for none, else "_left_top_right_bottom".
     */
    public static String getRectFStr(RectF rect) {
        if (rect == null) {
            return "";
        }
        return "_" + rect.left + "_" + rect.top + "_" + rect.right + "_" + rect.bottom;
    }

    public static Bitmap loadBitmap(String filePath) throws OutOfMemoryException {
        return decode(filePath, 1);
    }

    public static Bitmap loadFitInBitmap(String filePath, int width, int height) throws OutOfMemoryException {
        int[] size = getImageSize(filePath);
        if (size == null) {
            return null;
        }
        Bitmap bitmap = decode(filePath, sampleSize(size[0], size[1], width, height, false));
        Bitmap ret = loadFitInBitmap(bitmap, width, height);
        if (ret != bitmap && bitmap != null) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Scales bitmap down to lie inside width x height, keeping its ratio. A bitmap that fits
     * already, or a size <= 0, gives the bitmap itself.
     */
    public static Bitmap loadFitInBitmap(Bitmap bitmap, int width, int height) throws OutOfMemoryException {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio >= 1.0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, ratio, true);
    }

    public static Bitmap loadFitOutBitmap(String filePath, int width, int height, boolean filter, RectF rect) throws OutOfMemoryException {
        int[] size = getImageSize(filePath);
        if (size == null) {
            return null;
        }
        Bitmap bitmap = decode(filePath, sampleSize(size[0], size[1], width, height, true));
        Bitmap ret = getFitOutBitmap(bitmap, width, height, rect);
        if (ret != bitmap && bitmap != null) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Cuts the part rect (fractions 0..1 of the image; null = centred) with the ratio of width x
     * height and scales it to width x height. A size <= 0 gives the bitmap itself.
     */
    public static Bitmap getFitOutBitmap(Bitmap bitmap, int width, int height, RectF rect) throws OutOfMemoryException {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect src;
        if (rect != null) {
            src = new Rect((int) (rect.left * bw), (int) (rect.top * bh), (int) (rect.right * bw), (int) (rect.bottom * bh));
            if (src.width() <= 0 || src.height() <= 0) {
                return bitmap;
            }
        } else {
            float target = (float) width / height;
            int cw = bw;
            int ch = bh;
            if ((float) bw / bh > target) {
                cw = Math.max(1, Math.round(bh * target));
            } else {
                ch = Math.max(1, Math.round(bw / target));
            }
            int left = (bw - cw) / 2;
            int top = (bh - ch) / 2;
            src = new Rect(left, top, left + cw, top + ch);
        }
        // never scale up: a small image keeps its own pixels in the target ratio
        float ratio = Math.min(1.0f, Math.max((float) width / src.width(), (float) height / src.height()));
        int outW = Math.max(1, Math.round(src.width() * ratio));
        int outH = Math.max(1, Math.round(src.height() * ratio));
        return drawPart(bitmap, src, outW, outH);
    }

    public static Bitmap loadFitTopBitmap(String filePath, int width, int height) throws OutOfMemoryException {
        int[] size = getImageSize(filePath);
        if (size == null) {
            return null;
        }
        Bitmap bitmap = decode(filePath, sampleSize(size[0], size[1], width, height, true));
        Bitmap ret = loadFitTopBitmap(bitmap, width, height);
        if (ret == null) {
            return bitmap;
        }
        if (ret != bitmap && bitmap != null) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * Scales bitmap to width (never up) and keeps its top part in the ratio of width x height.
     * Null for a null bitmap or a size <= 0.
     */
    public static Bitmap loadFitTopBitmap(Bitmap bitmap, int width, int height) throws OutOfMemoryException {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int ch = Math.min(bh, Math.max(1, Math.round((float) bw * height / width)));
        float ratio = Math.min(1.0f, (float) width / bw);
        int outW = Math.max(1, Math.round(bw * ratio));
        int outH = Math.max(1, Math.round(ch * ratio));
        return drawPart(bitmap, new Rect(0, 0, bw, ch), outW, outH);
    }

    public static Bitmap doScale(String filePath, float scale, boolean filter) throws OutOfMemoryException {
        int[] size = getImageSize(filePath);
        if (size == null) {
            return null;
        }
        int sample = 1;
        while (scale > 0 && scale * sample * 2 <= 1.0f) {
            sample *= 2;
        }
        Bitmap bitmap = decode(filePath, sample);
        if (bitmap == null) {
            return null;
        }
        // what the sample size left of the scale
        float rest = scale * sample;
        Bitmap ret = doScale(bitmap, rest, filter);
        if (ret != bitmap) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * A copy of bitmap scaled by scale (e.g. 0.3 gives 30% width and height); a scale of 1 or
     * <= 0 gives the bitmap itself. filter smooths the scaled pixels.
     */
    public static Bitmap doScale(Bitmap bitmap, float scale, boolean filter) throws OutOfMemoryException {
        if (bitmap == null || scale <= 0 || scale == 1.0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, scale, filter);
    }

    /**
     * bitmap turned clockwise by degree; 0 (or a multiple of 360) gives the bitmap itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) throws OutOfMemoryException {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException("rotate: " + e.getMessage());
        }
    }

    /**
     * A round copy of bitmap: a circle of the given radius (0 = half the shorter side) cut from
     * its centre, outside transparent. Null when there is no memory for it.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int r = radius > 0 ? Math.min(radius, Math.min(bw, bh) / 2) : Math.min(bw, bh) / 2;
        if (r <= 0) {
            return bitmap;
        }
        int d = r * 2;
        try {
            Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(r, r, r, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            int left = (bw - d) / 2;
            int top = (bh - d) / 2;
            canvas.drawBitmap(bitmap, new Rect(left, top, left + d, top + d), new Rect(0, 0, d, d), paint);
            return out;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The thumbnail stored in the EXIF data of a JPEG (a path or file:// uri), or null.
     */
    public static Bitmap getExifThumbnail(String pathOrUri) {
        String path = toPath(pathOrUri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            if (exif.hasThumbnail()) {
                return exif.getThumbnailBitmap();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toPath(String pathOrUri) {
        if (pathOrUri != null && pathOrUri.startsWith("file://")) {
            return android.net.Uri.parse(pathOrUri).getPath();
        }
        return pathOrUri;
    }

    /**
     * {width, height} read from the file header, or null when it is no image.
     */
    private static int[] getImageSize(String filePath) {
        String path = toPath(filePath);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The largest power of two that keeps the decoded image at least width x height (cover) or at
     * least one side at its target (fit in).
     */
    private static int sampleSize(int srcW, int srcH, int width, int height, boolean cover) {
        if (width <= 0 || height <= 0) {
            return 1;
        }
        int sample = 1;
        while (true) {
            int w = srcW / (sample * 2);
            int h = srcH / (sample * 2);
            boolean enough = cover ? (w >= width && h >= height) : (w >= width || h >= height);
            if (!enough) {
                return sample;
            }
            sample *= 2;
        }
    }

    private static Bitmap decode(String filePath, int sampleSize) throws OutOfMemoryException {
        String path = toPath(filePath);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = createNativeAllocOptions(false);
        options.inSampleSize = Math.max(1, sampleSize);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException("decode " + path + ": " + e.getMessage());
        }
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, float ratio, boolean filter) throws OutOfMemoryException {
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        try {
            return Bitmap.createScaledBitmap(bitmap, w, h, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException("scale: " + e.getMessage());
        }
    }

    private static Bitmap drawPart(Bitmap bitmap, Rect src, int outW, int outH) throws OutOfMemoryException {
        if (src.left == 0 && src.top == 0 && src.width() == bitmap.getWidth() && src.height() == bitmap.getHeight()
                && outW == bitmap.getWidth() && outH == bitmap.getHeight()) {
            return bitmap;
        }
        try {
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(bitmap, src, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException("crop: " + e.getMessage());
        }
    }
}
