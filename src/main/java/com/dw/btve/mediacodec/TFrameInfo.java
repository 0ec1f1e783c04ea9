package com.dw.btve.mediacodec;

import android.media.MediaCodec;

/**
 * One frame passed between the engine and the codecs: presentation time and span (the engine's
 * time units), MediaCodec flags and where its bytes lie (offset, size). Besides real frames there
 * are marks: end of stream, not ready yet (size -1) and codec config data.
 */
public final class TFrameInfo {
    public long mStamp;
    public long mSpan;
    public int mFlag;
    public int mOffset;
    public int mSize;

    public static TFrameInfo mutableInfo() {
        return new TFrameInfo();
    }

    public static TFrameInfo endInfo() {
        TFrameInfo info = new TFrameInfo();
        info.mFlag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        return info;
    }

    public static TFrameInfo notReadyInfo() {
        TFrameInfo info = new TFrameInfo();
        info.mSize = -1;
        return info;
    }

    public static TFrameInfo configInfo(int size) {
        TFrameInfo info = new TFrameInfo();
        info.mFlag = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
        info.mSize = size;
        return info;
    }

    @Override
    public String toString() {
        return "TFrameInfo(stamp=" + mStamp + ", span=" + mSpan + ", flag=" + mFlag + ", offset=" + mOffset
                + ", size=" + mSize + ")";
    }
}
