/*
 * Grabs a frame near a given time from a local video file or a network stream and returns it as a
 * Bitmap. The longer side is limited to 512 pixels. It returns null for an empty path, an
 * unreadable or unsupported source, or when no frame can be read.
 */
package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 代替SDK的ThumbnailUtils，可截取指定time的Bitmap
 */
public class BTThumbnailUtils extends ThumbnailUtils {
    /**
     * Create a video thumbnail for a video. May return null if the video is
     * corrupt or the format is not supported.
     *
     * @param filePathOrUrl   the video to use
     * @param timeUs   in microsecond
     */
    public static Bitmap createVideoThumbnail(String filePathOrUrl, long timeUs) {
        if (TextUtils.isEmpty(filePathOrUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // http, https and widevine sources go through the setDataSource overload that takes a
            // header map, here an empty one. Anything else is treated as a local path.
            if (filePathOrUrl.trim().toLowerCase().startsWith("http://")
                    || filePathOrUrl.trim().toLowerCase().startsWith("https://")
                    || filePathOrUrl.trim().toLowerCase().startsWith("widevine://")) {
                retriever.setDataSource(filePathOrUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePathOrUrl);
            }

            // OPTION_CLOSEST_SYNC returns the sync frame nearest to timeUs, so the frame may come
            // from somewhat before or after the requested time.
            bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException ex) {
            // 视频损坏或格式不支持时返回null
        } finally {
            // The retriever is released on every path, and errors from release are ignored so they
            // cannot hide a frame that was already read.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }

        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The aspect ratio is kept when scaling. For example, 1920x1080 gives a scale of 512/1920,
        // about 0.267, so the thumbnail is 512x288.
        int max = Math.max(width, height);
        if (max > 512) {
            float scale = 512f / max;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }
}
