package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;
import com.dw.edu.maths.baselibrary.config.FileConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap helpers of the app module on top of com.dw.core.utils.BitmapUtils: copying a photo at a
 * bounded size, saving camera shots, blurring, and size/ratio queries.
 */
public class BTBitmapUtils extends BitmapUtils {

    /** A saved photo: its file and, when asked for, a thumbnail bitmap of it. */
    public static class BitmapSaveResult {
        public String path;
        public Bitmap bitmap;
    }

    /**
     * Width and height of an image file in px without decoding it; with exifRotate the two are
     * swapped when the EXIF orientation turns the image by 90 or 270 degrees. {0, 0} when
     * unreadable.
     */
    public static int[] getImageSize(String path, boolean exifRotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = Math.max(options.outWidth, 0);
        int h = Math.max(options.outHeight, 0);
        if (exifRotate) {
            int degree = getExifDegree(path);
            if (degree == 90 || degree == 270) {
                return new int[]{h, w};
            }
        }
        return new int[]{w, h};
    }

    /** Long side over short side, e.g. 3.0 for 300x900; 0 when a side is missing. */
    public static float getRadio(int[] size) {
        if (size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0) {
            return 0;
        }
        return (float) Math.max(size[0], size[1]) / Math.min(size[0], size[1]);
    }

    /** The same for a size packed as (width << 32) | height (FileDataUtils.getFileSize). */
    public static float getRadio(long size) {
        return getRadio(new int[]{(int) (size >>> 32), (int) (size & 0xffffffffL)});
    }

    /**
     * Writes srcPath to dstPath turned upright (EXIF) and scaled down to lie inside maxWidth x
     * maxHeight, but not below minWidth x minHeight where those are > 0; never scaled up. PNG for a
     * ".png" destination, else JPEG at quality. Returns false when the source cannot be read or the
     * file cannot be written.
     */
    public static boolean copyPhoto(String srcPath, String dstPath, int maxWidth, int maxHeight, int quality,
                                    int minWidth, int minHeight) throws OutOfMemoryException {
        int[] size = getImageSize(srcPath, true);
        if (size[0] <= 0 || size[1] <= 0) {
            return false;
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]));
        }
        if (minWidth > 0 && minHeight > 0) {
            scale = Math.min(1f, Math.max(scale, Math.max((float) minWidth / size[0], (float) minHeight / size[1])));
        }
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (scale * sample * 2 <= 1f) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return false;
            }
            Bitmap upright = rotate(bitmap, getExifDegree(srcPath));
            int outW = Math.max(1, Math.round(size[0] * scale));
            int outH = Math.max(1, Math.round(size[1] * scale));
            bitmap = upright.getWidth() == outW && upright.getHeight() == outH
                    ? upright : Bitmap.createScaledBitmap(upright, outW, outH, true);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException("copyPhoto: " + e.getMessage());
        }
        boolean png = dstPath.toLowerCase(Locale.US).endsWith(".png");
        return save(bitmap, new File(dstPath), png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * Saves a camera JPEG into the capture folder: turned by rotate degrees, mirrored by direction,
     * cut to cropRect (fractions 0..1 of the turned image; null keeps it whole) and scaled down to
     * lie inside maxWidth x maxHeight (0 = no limit). With thumbWidth and thumbHeight > 0 the
     * result also carries a thumbnail bitmap fitting inside them. Null when the data cannot be
     * decoded or written.
     */
    public static BitmapSaveResult saveJPGForClass(byte[] data, int rotate, Direction direction, RectF cropRect,
                                                   int maxWidth, int maxHeight, int thumbWidth, int thumbHeight) {
        if (data == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            if (direction == Direction.HORIZONTAL) {
                matrix.postScale(-1, 1);
            } else if (direction == Direction.VERTICAL) {
                matrix.postScale(1, -1);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (cropRect != null) {
                int left = Math.round(cropRect.left * bitmap.getWidth());
                int top = Math.round(cropRect.top * bitmap.getHeight());
                int w = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * bitmap.getWidth())));
                int h = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * bitmap.getHeight())));
                bitmap = Bitmap.createBitmap(bitmap, left, top, w, h);
            }
            bitmap = loadFitInBitmap(bitmap, maxWidth, maxHeight);
            File dir = new File(FileConfig.getCaptureTempPath());
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            if (!save(bitmap, file, Bitmap.CompressFormat.JPEG, 90)) {
                return null;
            }
            BitmapSaveResult result = new BitmapSaveResult();
            result.path = file.getAbsolutePath();
            if (thumbWidth > 0 && thumbHeight > 0) {
                result.bitmap = loadFitInBitmap(bitmap, thumbWidth, thumbHeight);
            }
            return result;
        } catch (OutOfMemoryError | OutOfMemoryException e) {
            return null;
        }
    }

    /**
     * A blurred copy of bitmap (radius 1..25) made with RenderScript; the bitmap itself where
     * RenderScript is not available.
     */
    public static Bitmap blurByRenderScript(Context context, Bitmap bitmap, int radius) {
        if (context == null || bitmap == null) {
            return bitmap;
        }
        RenderScript rs = null;
        try {
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, out);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(input);
            blur.forEach(output);
            output.copyTo(out);
            return out;
        } catch (Throwable e) {
            return bitmap;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }

    private static int getExifDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
