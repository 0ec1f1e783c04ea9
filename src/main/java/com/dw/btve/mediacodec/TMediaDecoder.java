/*
 * Decodes the first video track of a file with MediaCodec into an OpenGL texture via a
 * SurfaceTexture. A background DecodeThread pulls compressed samples from the input delegate into
 * codec input buffers and records each sample's TFrameInfo in a list kept sorted by timestamp.
 * readVideoFrame, on the caller's thread, pops the head of that list, waits for one codec output
 * buffer and renders it into the texture, using the onFrameAvailable callback to know when the
 * image can be latched. mDecoderMutex keeps the input step apart from flush, seek and stop.
 * mInputMutex is where the thread sleeps after input ends or while paused, and resume, seek and
 * stop wake it.
 */
package com.dw.btve.mediacodec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Video decoder class. decode video file to texture<br/ >
 * Elementary stream data is read from TInputDelegate on a decode thread<br/ >
 * Usage:<br/ >
 * <br/ >
 * 1, open, and allocate resource "open" <br/ >
 * <br/ >
 * 2, start, starts the MediaCodec instance.<br/ >
 * <br/ >
 * 3, readVideoFrame. The first call starts the decode thread, which calls
 * "readInputData(ByteBuffer buffer, TFrameInfo frame)" on the input delegate.<br/ >
 * <br/ >
 * 4, flush<br/ >
 * <br/ >
 * 5, seek<br/ >
 * <br/ >
 * 6, stop<br/ >
 * <br/ >
 * 7, close<br/ >
 */
public final class TMediaDecoder {
    private final static String LOG_TAG = "TMediaDecoder";
    public static boolean DEBUG;

    /**
     * Info for samples queued to the codec but not yet paired with an output buffer, kept
     * ascending by mStamp so the head matches the next output, which MediaCodec delivers in
     * presentation order; guarded by mListMutex.
     */
    private List<TFrameInfo> mFrameInfoList = new ArrayList<TFrameInfo>();
    private Object mListMutex = new Object();

    private Object mDecoderMutex = new Object();
    private Object mInputMutex = new Object();

    /**
     * Set true only when the private open receives a non-null surface; render shows frames only
     * when this is set.
     */
    private boolean mRender; // 是否渲染到 surface
    private Surface mRenderSurface;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Set by the onFrameAvailable callback on another thread and cleared by render after it
     * latches the image, so it is volatile for render's polling loop.
     */
    private volatile boolean mFrameReady; // 是否收到了新的一帧
    /**
     * Once set, readVideoFrame returns end info at once until seek clears it.
     */
    private volatile boolean mVideoEnd;
    private volatile boolean mThreadStarted;
    private volatile boolean mDecoderPaused;

    private TInputDelegate mInputDelegate;
    // \brief  编解码器
    private MediaCodec mDecoder;
    /**
     * Created by start, started by the first readVideoFrame, and dropped by stop.
     */
    private DecodeThread mDecodeThread;

    /** 当前是否可以 flush */
    private volatile boolean mDecoderCanFlush = false;

    /**
     * Frames whose end (mStamp + mSpan) falls before this position are decoded but not shown; it
     * starts at 0.
     */
    private long mLastSeekPos;

    /**
     * Construtor
     *
     * @param delegate
     */
    public TMediaDecoder(TInputDelegate delegate) {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter media decoder constructor");
        TUtils.check(delegate);

        mInputDelegate = delegate;
    }

    /**
     * Inserts before the first entry with a strictly greater stamp, so equal stamps keep arrival
     * order; for example, adding stamp 33 to stamps [0, 66] gives [0, 33, 66].
     */
    private void addFrame(TFrameInfo frameInfo) {
        synchronized (mListMutex) {
            int count = mFrameInfoList.size();

            TUtils.logI(
                LOG_TAG,
                DEBUG,
                "[VEAIO]add frame(" + frameInfo.mStamp + ","
                    + frameInfo.mSpan + "). count="
                    + (count + 1));

            for (int iIndex = 0; iIndex < count; ++iIndex) {
                if (mFrameInfoList.get(iIndex).mStamp > frameInfo.mStamp) {
                    mFrameInfoList.add(iIndex, frameInfo);

                    // Nulling the argument marks it as inserted, so the append below is skipped.
                    frameInfo = null;

                    break;
                }
            }

            if (frameInfo != null) {
                mFrameInfoList.add(frameInfo);
            }
        }
    }

    private void clearFrameList() {
        synchronized (mListMutex) {
            TUtils
                .logI(
                    LOG_TAG,
                    DEBUG,
                    "[VEAIO]clear frame list. count="
                        + mFrameInfoList.size());
            mFrameInfoList.clear();
        }
    }

    private int listCount() {
        synchronized (mListMutex) {
            return mFrameInfoList.size();
        }
    }

    /**
     * Reads the track format with a temporary extractor and configures the codec to output into
     * renderSurface.
     */
    private void open(String dataSource, Surface renderSurface)
        throws IOException {
        if (renderSurface != null) {
            mRender = true;
        }

        MediaExtractor extractor;
        int videoTrackIndex;
        MediaFormat format;

        extractor = TUtils.createMediaExtractor(dataSource);
        try {
            videoTrackIndex = TUtils.getMediaTrack(extractor, true);
            TUtils.check(videoTrackIndex == -1);

            format = extractor.getTrackFormat(videoTrackIndex);
            TUtils.logI(LOG_TAG, DEBUG,
                "[veaio] media format:"+format.getString(MediaFormat.KEY_MIME));

            // An existing codec is reused, but it is configured again either way.
            if (mDecoder == null) {
                mDecoder = TUtils.createCodec(
                    format.getString(MediaFormat.KEY_MIME), true);
            }
            mDecoder.configure(format, renderSurface, null, 0);
            extractor.unselectTrack(videoTrackIndex);
        } finally {
            // The extractor is only needed for the format, so it is released even if configure
            // throws.
            extractor.release();
        }
    }

    /**
     * Only sets the flag; the decode thread checks it at the top of its loop and after each input
     * step, then blocks on mInputMutex until resume, seek or stop notifies it.
     */
    private void pause() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter pause");
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            mDecoderPaused = true;
        }

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit pause");
    }

    private void relaseSurface() {
        if (mRenderSurface != null) {
            mRenderSurface.release();
            mRenderSurface = null;
        }
    }

    /**
     * Returns null when the list is empty, which readVideoFrame treats as no sample pending.
     */
    private TFrameInfo removeHeadFrame() {
        synchronized (mListMutex) {
            TFrameInfo frameInfo = null;
            int count = mFrameInfoList.size();
            if (count > 0) {
                frameInfo = mFrameInfoList.remove(0);
            }

            if (frameInfo != null) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]pop frame("
                    + frameInfo.mStamp + ","
                    + frameInfo.mSpan + "). count="
                    + mFrameInfoList.size());
            } else {
                TUtils.logI(LOG_TAG,
                    DEBUG,
                    "[VEAIO]pop frame(null). count="
                        + mFrameInfoList.size());
            }

            return frameInfo;
        }
    }

    /**
     * Used at end of stream to fold the trailing sample's span into the frame being returned; the
     * log shows the count from before the removal.
     */
    private TFrameInfo removeLastFrame() {
        synchronized (mListMutex) {
            TFrameInfo frameInfo = null;
            int count = mFrameInfoList.size();
            if (count > 0) {
                frameInfo = mFrameInfoList.remove(count - 1);
            }

            if (frameInfo != null) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]remove frame("
                    + frameInfo.mStamp + ","
                    + frameInfo.mSpan + "). count="
                    + count);
            } else {
                TUtils.logI(LOG_TAG, DEBUG,
                    "[VEAIO]remove frame(null). count="
                        + mFrameInfoList.size());
            }

            return frameInfo;
        }
    }

    /**
     * Output index below zero is ignored. With showFrame false the buffer is dropped without
     * display.
     */
    private void render(int outIndex, boolean showFrame, float[] transform) {
        TUtils.check(mDecoder);
        if (outIndex < 0) {
            return;
        }

        // A frame goes to the surface only if a surface was given at open and the caller wants it
        // shown; otherwise the buffer is simply handed back.
        boolean render = (mRender && showFrame);
        mDecoder.releaseOutputBuffer(outIndex, render);

        // After release with rendering, the image reaches the SurfaceTexture asynchronously, so
        // this polls every 1 ms for the callback before updateTexImage latches it into the texture
        // on the calling thread's GL context.
        if (mSurfaceTexture != null && render) {
            while (mFrameReady == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mSurfaceTexture.updateTexImage();
            if (transform != null) {
                mSurfaceTexture.getTransformMatrix(transform);
            }
            // Cleared after latching so the next render waits for its own frame, not this one.
            mFrameReady = false;
        }
    }

    private void resume() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter resume");
        TUtils.check(mDecoder);
        // The flag is cleared before notifying so the woken thread does not go straight back to
        // waiting.
        mDecoderPaused = false;
        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit resume");
    }

    /**
     * Close. release resource
     */
    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");

        // The codec is released directly, then the pending frame info, the Surface and the
        // SurfaceTexture are dropped; the listener is detached first so no callback reaches a
        // released texture.
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }

        clearFrameList();
        relaseSurface();

        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }

    /**
     * Flush
     */
    public void flush() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter flush");
        TUtils.check(mDecoder);

        synchronized (mDecoderMutex) {
            // The codec is flushed only after a buffer has been dequeued since the last flush or
            // stop; the flag is cleared so repeated flushes skip it.
            if (mDecoderCanFlush) {
                TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]do flush");
                mDecoder.flush();
                mDecoderCanFlush = false;
            }

            // Flushing drops every queued sample, so their frame info must go too, or later
            // outputs would pair with stale stamps.
            clearFrameList();

            if (mDecodeThread != null) {
                // An input index dequeued before flush is no longer valid, so the thread must
                // dequeue a fresh one.
                mDecodeThread.mInputIndex = -1;
            }
        }
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit flush");
    }

    /**
     * Open.
     *
     * @param dataSource
     * @param textureId
     * @throws IOException
     */
    public void open(String dataSource, int textureId)
        throws IOException {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter open file = "
            + dataSource + ", texture = " + textureId);
        TUtils.check(!TUtils.fileExist(dataSource));

        // The SurfaceTexture wraps the caller's GL texture, and the Surface made from it becomes
        // the codec's output target.
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture
            .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public
                void onFrameAvailable(SurfaceTexture st)
                {
                    TUtils
                        .logI(LOG_TAG, DEBUG, "[veaio]one frame ready");
                    mFrameReady = true;
                }
            });
        // Releases any Surface from an earlier open before replacing it.
        relaseSurface();
        mRenderSurface = new Surface(mSurfaceTexture);
        open(dataSource, mRenderSurface);

        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit open");
    }

    /**
     * Waits for the next decoded frame and renders it to the texture
     * unless it lies before the last seek position.
     *
     * @param transform receives the texture transform matrix, may be null
     * @return frame info, or end info when decoding has finished
     */
    public TFrameInfo readVideoFrame(float[] transform) {
        TUtils.check(mDecoder);
        TUtils.check(mDecodeThread);

        // The decode thread is started lazily here, so start must have created it first.
        if (!mThreadStarted) {
            mDecodeThread.start();
            mThreadStarted = true;
        }

        if (mVideoEnd) {
            TUtils.logI(LOG_TAG, DEBUG,
                "[VEAIO]decoder already end 1");
            return TFrameInfo.endInfo();
        }

        // Each popped frame info is paired with exactly one output buffer; with the list empty,
        // decoding is over if input has ended, otherwise it sleeps 2 ms and retries.
        while (true) {
            TFrameInfo frameInfo = removeHeadFrame();
            if (frameInfo == null) {
                // EOF 认为已经结束了
                if (mDecodeThread.mInputEnd) {
                    mVideoEnd = true;
                    TUtils.logI(LOG_TAG, DEBUG,
                        "[VEAIO]decoder already end 2");
                    return TFrameInfo.endInfo();
                }

                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                continue;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            int outIndex;
            // Each dequeue waits up to 10 ms (10 * 1000 µs); every negative result, including
            // format or buffer change notices, is just retried.
            while ((outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 10 * 1000)) < 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // An output buffer has been dequeued, so a later flush must really flush the codec.
            mDecoderCanFlush = true;

            // End is reached either on the codec's end-of-stream flag or when input has ended and
            // this was the last listed sample.
            if (((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                ||(mDecodeThread.mInputEnd && listCount() == 0)) {
                mVideoEnd = true;

                TUtils.logI(LOG_TAG, DEBUG,
                    "[VEAIO]decoder end, flag: "
                        + bufferInfo.flags
                        + ", list count: " + listCount());
            }

            // The codec's end buffer is released unshown and end info returned only when the flags
            // equal end-of-stream exactly.
            boolean decoderEnd = mVideoEnd && MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags;

            // For example, after seek(1000) a frame with stamp 900 and span 33 ends at 933 < 1000
            // and is dropped, while stamp 980 span 33 ends at 1013 and is shown.
            boolean showFrame = !(frameInfo.mStamp + frameInfo.mSpan < mLastSeekPos
                || decoderEnd);

            render(outIndex, showFrame, transform);

            if (decoderEnd) {
                TUtils.logI(LOG_TAG, DEBUG,
                    "[VEAIO]decoder just end");
                return TFrameInfo.endInfo();
            }

            // If a sample is still listed at the end, the returned span is stretched to cover it;
            // with stamp 900 and last stamp 966 span 33, the span becomes 66 + 33 = 99.
            if (mVideoEnd) {
                TFrameInfo lastFrameInfo = removeLastFrame();
                if (lastFrameInfo != null) {
                    frameInfo.mSpan = (lastFrameInfo.mStamp - frameInfo.mStamp)
                        + lastFrameInfo.mSpan;
                }
            }

            TUtils.logI(
                LOG_TAG,
                DEBUG,
                "[VEAIO]out: " + frameInfo + ", count = "
                    + listCount());

            return frameInfo;
        }
    }

    /**
     * seek and flush input cache data, wake up input thread
     *
     * @param pos
     */
    public void seek(long pos) {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter seek " + pos
            + ", paused " + mDecoderPaused);
        TUtils.check(mDecoder);

        // Holding mDecoderMutex keeps the thread out of its input step, and flush can take the
        // same monitor again because Java monitors are reentrant.
        synchronized (mDecoderMutex) {
            flush();
            mLastSeekPos = pos;
            mVideoEnd = false;
            if (mDecodeThread != null) {
                // Clearing both end flags and notifying wakes a thread parked after end of input
                // so it resumes feeding samples.
                mDecodeThread.mInputEnd = false;
            }
            synchronized (mInputMutex) {
                mInputMutex.notifyAll();
            }
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit seek ");
    }

    /**
     * create thread for input device and set decoder to enable function
     */
    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter start");
        TUtils.check(mDecoder);

        // The codec must already be configured by open.
        mDecoder.start();
        // The thread is only created here; readVideoFrame starts it.
        mDecodeThread = new DecodeThread();
        mDecodeThread.setName("QBBVideoDecoder");
        mDecodeThread.setPriority(Thread.NORM_PRIORITY);
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit start");
    }

    /**
     * Stop
     */
    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]enter stop");
        if (mDecodeThread != null) {
            // The thread leaves its loop when it next sees this flag while holding mDecoderMutex;
            // the notify below wakes it if it is waiting.
            mDecodeThread.mStopedOuter = true;
            mDecodeThread = null;
        }
        mThreadStarted = false;
        mDecoderPaused = false;
        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }

        if (mDecoder != null) {
            synchronized (mDecoderMutex) {
                // Taken under mDecoderMutex so the codec does not stop in the middle of an input
                // step.
                mDecoder.stop();
            }
        }
        mDecoderCanFlush = false;
        TUtils.logI(LOG_TAG, DEBUG, "[VEAIO]exit stop");
    }

    // \brief 解码线程
    private class DecodeThread
        extends Thread {
        /**
         * Set when the delegate reports end of input; readVideoFrame reads it, and seek resets it.
         */
        private volatile boolean mInputEnd;
        private volatile boolean mStopedOuter;
        /**
         * Index of an input buffer already dequeued but not yet queued, or -1; it is kept when the
         * delegate has no data yet so the same buffer is retried, and flush resets it.
         */
        public int mInputIndex = -1;

        public void run() {
            TFrameInfo inputInfo = null;

            while (true) {

                // While paused the thread waits here before touching the codec.
                if (mDecoderPaused) {
                    synchronized (mInputMutex) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                synchronized (mDecoderMutex) {
                    if (mStopedOuter) {
                        break;
                    }

                    try {
                        if (mInputIndex < 0) {
                            mInputIndex = mDecoder
                                .dequeueInputBuffer(10 * 1000);
                        }

                        if (mInputIndex >= 0) {
                            mDecoderCanFlush = true;
                            if (inputInfo == null) {
                                inputInfo = new TFrameInfo();
                            }
                            ByteBuffer buffer = mDecoder
                                .getInputBuffers()[mInputIndex];
                            // Return 0 means buffer and inputInfo were filled, so the sample is
                            // queued with presentation time 0 and its timing kept in the frame
                            // list; -2 queues an empty end-of-stream buffer; -1 means no data yet,
                            // and other values fall through to the sleep below.
                            int ret = mInputDelegate.readInputData(
                                    buffer, inputInfo);
                            if (ret == 0) {
                                TUtils.logI(LOG_TAG, DEBUG,
                                    "[veaio][decoder]input: "
                                        + inputInfo);
                                mDecoder.queueInputBuffer(mInputIndex, inputInfo.mOffset, inputInfo.mSize, 0,
                                    inputInfo.mFlag);
                                addFrame(inputInfo);
                                inputInfo = null;
                                mInputIndex = -1;
                            } else if (ret == -2) {
                                TUtils.logI(LOG_TAG, DEBUG,
                                    "[veaio][decoder]input end");
                                mDecoder.queueInputBuffer(mInputIndex,
                                    0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                mInputEnd = true;
                                inputInfo = null;
                                mInputIndex = -1;
                            } else if (ret == -1) {
                                // 会循环来等
                                TUtils.logI(LOG_TAG, DEBUG,
                                    "[veaio][decoder]input not ready");
                                try {
                                    // Waiting on mDecoderMutex for 2 ms releases it so flush, seek
                                    // or stop can run; continue then retries with the held buffer
                                    // and skips the end or pause wait.
                                    mDecoderMutex.wait(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the input step is printed and the loop continues.
                        e.printStackTrace();
                    }
                }// synchronized (mDecoderMutex)

                // After end of input or while paused, the thread blocks until seek, resume or stop
                // notifies mInputMutex.
                if (mInputEnd || mDecoderPaused) {
                    synchronized (mInputMutex) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // Sleeps 5 ms when holding no input buffer, 1 ms when one is held.
                    Thread.sleep(mInputIndex < 0 ? 5 : 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
