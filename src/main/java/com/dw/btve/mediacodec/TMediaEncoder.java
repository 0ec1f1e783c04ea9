/*
 * Encodes video drawn into an input Surface with a MediaCodec encoder and hands back the encoded
 * bytes one buffer at a time. open creates and configures the encoder and returns its input
 * surface, start begins encoding, and readVideoFrame polls for one output buffer, copies its bytes
 * into a reusable array read through getVideoBuffer, and returns a TFrameInfo describing it.
 * signalInputEnd ends input so an end-of-stream buffer eventually arrives, after which
 * readVideoFrame keeps returning end info; stop and close follow.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Video Encoder class
 */
public final class TMediaEncoder {
    private static String LOG_TAG = "TMediaEncoder";
    public static boolean DEBUG;

    /** Encoder instance */
    private MediaCodec mEncoder;

    /**
     * Latched when the end-of-stream buffer arrives; nothing resets it.
     */
    private boolean mEnded;
    /**
     * Grown to the largest output buffer capacity seen and overwritten by each readVideoFrame
     * call, so the caller must use the data before reading again.
     */
    private byte[] mBuffer;
    private Surface mInputSurface;

    /**
     * Construtor
     */
    public TMediaEncoder() {
        TUtils.logI(LOG_TAG, DEBUG, "media encoder constructor");
    }

    /**
     * Close
     */
    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");
        TUtils.check(mEncoder);

        mEncoder.release();
        mEncoder = null;

        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }

        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }

    /**
     * Returns the shared array itself; the valid bytes start at index 0 and their count is the
     * size in the last returned frame info.
     */
    public byte[] getVideoBuffer() {
        return mBuffer;
    }

    /**
     * open video encoder
     *
     * @param mime
     * @param width
     * @param height
     * @param bitrate
     * @param frameRate
     * @param intraInterval
     * @param width2
     * @param height2
     * @return input surface of the encoder
     * @throws IOException
     */
    public
        Surface
        open(
            String mime,
            int width,
            int height,
            int bitrate,
            int frameRate,
            int intraInterval,
            int width2,
            int height2)
            throws IOException {
        TUtils.check(mime);

        mEncoder = TUtils.createCodec(mime, false);
        TUtils.check(mEncoder);

        TUtils.getCodecInfo(mEncoder);

        MediaFormat format;

        format = TUtils.createVideoFormat(
            mime,
            width,
            height,
            bitrate,
            frameRate,
            intraInterval,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // With the Surface color format the encoder takes frames from a surface, which is why the
        // input surface is fetched right after configure and before start.
        mEncoder.configure(format, null, null,
            MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = TUtils.getInputSurface(mEncoder);
        TUtils.check(mInputSurface);

        return mInputSurface;
    }

    /**
     * Get video frame sync
     *
     * @return frame info, not-ready info, or end info
     */
    public TFrameInfo readVideoFrame() {
        TUtils.check(mEncoder);

        if (mEnded) {
            TUtils.logI(LOG_TAG, DEBUG, "encoder already end");
            return TFrameInfo.endInfo();
        }

        TFrameInfo outInfo = null;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus;
        // Up to 10 tries, each waiting up to 10 ms in dequeue plus 1 ms, so about 110 ms can pass
        // before not-ready info is returned.
        int trytimes = 0;
        do {
            encoderStatus = mEncoder
                .dequeueOutputBuffer(bufferInfo, 10 * 1000);
            if (encoderStatus < 0) {
                trytimes++;
                if (trytimes == 10) {
                    TUtils.logI(LOG_TAG, DEBUG, "encoder not ready");
                    return TFrameInfo.notReadyInfo();
                }
                try {
                    synchronized (this) {
                        wait(1);
                    }
                } catch (InterruptedException e) {
                    return TFrameInfo.notReadyInfo();
                }

                continue;
            }

            ByteBuffer[] buffers = mEncoder.getOutputBuffers();
            ByteBuffer buffer = buffers[encoderStatus];

            // The array only grows, so later smaller buffers reuse it.
            if (mBuffer == null || mBuffer.length < buffer.capacity()) {
                mBuffer = new byte[buffer.capacity()];
            }

            buffer.get(mBuffer, 0, bufferInfo.size);
            // The bytes are already copied, so the codec buffer goes straight back for reuse.
            mEncoder.releaseOutputBuffer(encoderStatus, false);

            // Codec-specific data is reported as config info carrying its size and offset.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                outInfo = TFrameInfo.configInfo(bufferInfo.size);
                outInfo.mOffset = bufferInfo.offset;
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                outInfo = TFrameInfo.endInfo();
                mEnded = true;

                TUtils.logI(LOG_TAG, DEBUG, "encoder end");
            } else {
                outInfo = TFrameInfo.mutableInfo();

                // Only the key-frame flag is passed on; all other flags become 0.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    outInfo.mFlag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                } else {
                    outInfo.mFlag = 0;
                }

                outInfo.mSize = bufferInfo.size;
                outInfo.mOffset = bufferInfo.offset;
            }
            break;
        } while (true);

        TUtils.logI(LOG_TAG, DEBUG, "out: " + outInfo);
        return outInfo;
    }

    /**
     * signal input end
     */
    public void signalInputEnd() {
        TUtils.logI(LOG_TAG, DEBUG, "enter signalInputEnd");
        TUtils.check(mEncoder);

        // Input comes through a Surface, so end of input must be signalled to the codec rather
        // than queued as an empty buffer.
        TUtils.signalInputEnd(mEncoder);

        TUtils.logI(LOG_TAG, DEBUG, "exit signalInputEnd");
    }

    /**
     * Start
     */
    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "enter start");
        TUtils.check(mEncoder);

        mEncoder.start();
        TUtils.logI(LOG_TAG, DEBUG, "exit start");
    }

    /**
     * Stop
     */
    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "enter stop");
        TUtils.check(mEncoder);
        // Stops encoding but keeps the encoder and surface until close.
        mEncoder.stop();
        TUtils.logI(LOG_TAG, DEBUG, "exit stop");
    }
}
