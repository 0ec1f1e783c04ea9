/*
 * Each helper is a static call that wraps one Android media call or one guard, so callers stay
 * short. Both check overloads throw an unchecked IllegalStateException, which ends the caller's
 * path without a throws clause. logI writes only when the caller's debug flag is set.
 * getMediaTrack has a side effect: it also selects the track it finds on the extractor.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of the codec classes: checks that fail loudly, logging, and making codecs, extractors
 * and formats.
 */
final class TUtils {
    private TUtils() {
    }

    /** Fails when the object is missing. */
    static void check(Object obj) {
        // Unchecked, so callers need not declare or catch it.
        if (obj == null) {
            throw new IllegalStateException("check failed: null");
        }
    }

    /** Fails when the failure condition holds. */
    static void check(boolean failed) {
        // The argument is the failure itself: check(size < 0) throws when size is negative.
        if (failed) {
            throw new IllegalStateException("check failed");
        }
    }

    static void logI(String tag, boolean debug, String msg) {
        // Only the write is skipped; the message string has already been built by the caller.
        if (debug) {
            Log.i(tag, msg);
        }
    }

    static MediaCodec createCodec(String mime, boolean decoder) throws IOException {
        // Throws IOException when no codec can be created for the MIME type.
        return decoder ? MediaCodec.createDecoderByType(mime) : MediaCodec.createEncoderByType(mime);
    }

    static MediaExtractor createMediaExtractor(String dataSource) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(dataSource);
        return extractor;
    }

    static MediaFormat createVideoFormat(String mime, int width, int height, int bitrate, int frameRate,
                                         int iFrameInterval, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // KEY_I_FRAME_INTERVAL is in seconds between key frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        return format;
    }

    static boolean fileExist(String path) {
        // False for null, a missing path or a directory.
        return path != null && new File(path).isFile();
    }

    /** Logs and returns the codec's description. */
    static MediaCodecInfo getCodecInfo(MediaCodec codec) {
        MediaCodecInfo info = codec.getCodecInfo();
        // Logs on every call, unlike logI.
        Log.i("TUtils", "codec: " + info.getName() + (info.isEncoder() ? " (encoder)" : " (decoder)"));
        return info;
    }

    static Surface getInputSurface(MediaCodec codec) {
        // MediaCodec allows this only after configure and before start.
        return codec.createInputSurface();
    }

    /** Index of the first video (or audio) track; -1 when there is none. */
    static int getMediaTrack(MediaExtractor extractor, boolean video) {
        String prefix = video ? "video/" : "audio/";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                // Selecting here means later sample reads come from this track; only the first
                // match is used, and tracks without a MIME are skipped.
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    static void signalInputEnd(MediaCodec codec) {
        // Valid only for an encoder fed through its input surface; it marks the end of input in
        // place of a flagged buffer.
        codec.signalEndOfInputStream();
    }
}
