package com.dw.ffwrapper;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

/**
 * Plain stand-in for the native media engine's (ffmpeg wrapper) media probe, which is not
 * available. It reads what the callers use (duration in ms, video size and rotation, key frame
 * positions) through the platform's MediaMetadataRetriever and MediaExtractor.
 */
public class TMediaInfo {
    public int mDuration;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoRotation;

    /** Returns null when the file cannot be read. */
    public static TMediaInfo getMediaInfo(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            TMediaInfo info = new TMediaInfo();
            info.mDuration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.mVideoWidth = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.mVideoHeight = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.mVideoRotation = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Position (ms) of the key frame at or after pos (forward) or at or before pos (backward);
     * pos itself when the file cannot be read.
     */
    public static int getKeyFramePos(String url, int pos, boolean forward) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(url);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            extractor.seekTo(pos * 1000L, forward ? MediaExtractor.SEEK_TO_NEXT_SYNC : MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long time = extractor.getSampleTime();
            return time < 0 ? pos : (int) (time / 1000L);
        } catch (Exception e) {
            return pos;
        } finally {
            extractor.release();
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
