package com.dw.ffwrapper;

import android.media.MediaExtractor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Plain stand-in for the native media engine's (ffmpeg wrapper) media probe, which is not
 * available. It reads what the callers use: the duration in ms and the video size and rotation
 * from an MP4 file's movie headers (mvhd, the first video track's tkhd), and key frame positions
 * through the platform's MediaExtractor. A file that holds several movies one after another, as
 * {@link TFFWrapper#concat} joins them, lasts as long as all of them together.
 */
public class TMediaInfo {
    public int mDuration;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoRotation;

    /** Returns null when the file cannot be read or holds no movie. */
    public static TMediaInfo getMediaInfo(String path) {
        if (path == null) {
            return null;
        }
        TMediaInfo info = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long pos = 0;
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                long size = file.readInt() & 0xffffffffL;
                boolean moov = file.readInt() == 0x6d6f6f76;
                int header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = file.length() - pos;
                }
                if (size < header) {
                    break;
                }
                if (moov) {
                    byte[] body = new byte[(int) (size - header)];
                    file.readFully(body);
                    info = info == null ? new TMediaInfo() : info;
                    info.readMovie(ByteBuffer.wrap(body));
                }
                pos += size;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return info;
    }

    /** Adds the movie's length (mvhd); the first video track (tkhd) gives the size and rotation. */
    private void readMovie(ByteBuffer moov) {
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            int type = moov.getInt();
            if (size < 8 || size > moov.limit() - start) {
                return;
            }
            if (type == 0x7472616b) { // trak: its boxes are read in turn
                continue;
            }
            boolean v1 = size > 8 && moov.get() == 1;
            if (type == 0x6d766864) { // mvhd
                moov.position(start + (v1 ? 28 : 20));
                long timescale = moov.getInt() & 0xffffffffL;
                long duration = v1 ? moov.getLong() : moov.getInt() & 0xffffffffL;
                mDuration += timescale > 0 ? (int) (duration * 1000 / timescale) : 0;
            } else if (type == 0x746b6864 && mVideoWidth == 0) { // tkhd
                moov.position(start + (v1 ? 60 : 48));
                int a = moov.getInt();
                int b = moov.getInt();
                moov.position(moov.position() + 28);
                mVideoWidth = moov.getInt() >>> 16;
                mVideoHeight = moov.getInt() >>> 16;
                mVideoRotation = a == 0 ? (b > 0 ? 90 : 270) : (a < 0 ? 180 : 0);
            }
            moov.position(start + size);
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
}
