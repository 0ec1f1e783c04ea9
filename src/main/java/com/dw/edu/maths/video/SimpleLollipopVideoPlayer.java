/*
 * Drives an ExoPlayer that draws onto a texture view and reports its state to one status listener.
 * The constructor builds the player and binds the view. initVideo then either plays a file or URL
 * directly, or enters save-while-playing mode: it opens a loopback server socket, starts the
 * inherited proxy on a thread and fetches the remote size, and handleVideoMessage later prepares
 * whatever location arrives in message 4. onPause, onResume and onDestroy store and restore the
 * position and cancel the handler checkers. The flags mError, mHasPaused, pauseManual,
 * mDataChanged and mSeekComplete coordinate retries, resumes and seeks across these paths.
 */
package com.dw.edu.maths.video;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.dw.btime.core.utils.StorageUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.util.BTLog;
import com.dw.edu.maths.util.CommonUI;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

public class SimpleLollipopVideoPlayer extends SimpleBaseVideoPlayer {
    /**
     * Read by the load control built in initPlayer each time the player asks to load more; false
     * halts buffering without pausing playback.
     */
    public boolean mAllowBuffer = true;

    /**
     * Set by pauseVideo and cleared by playVideo and startVideo; when set, onResume restores the
     * position but does not start playing.
     */
    public boolean pauseManual;

    /**
     * Set by onPause, or by initVideo when it restores saved state; onResume restores the position
     * only when this is set.
     */
    public boolean mHasPaused;

    /**
     * Created in the constructor through initPlayer and released in onDestroy; most methods use it
     * without a null check.
     */
    public SimpleExoPlayer mExoPlayer;

    public OnPlayerStatusChangeListener statusChangeListener;

    public AutoFixedTextureView textureView;

    /**
     * Set by onPlayerError and cleared by prepare; while set, onResume does nothing and
     * playOrPause retries instead of toggling.
     */
    public boolean mError;

    /**
     * Position captured when the error happened; playOrPause seeks back to it after re-preparing,
     * and 0 means no seek.
     */
    public long mErrorPos;

    /**
     * An existing local file replaces the network uri, so a finished download is played from disk.
     * Without a local file there is nowhere to save, so save-while-playing is forced off.
     */
    public SimpleLollipopVideoPlayer(Context context, Uri uri, String localFile, boolean save, AutoFixedTextureView textureView) {
        super();
        mContext = context;
        mUri = uri;
        mTotalSize = -1;
        mLocalFile = localFile;
        mSaveWhilePlaying = save;
        if (mLocalFile == null) {
            mSaveWhilePlaying = false;
        } else {
            File tmpFile = new File(mLocalFile);
            if (tmpFile.exists()) {
                mUri = Uri.fromFile(tmpFile);
            }
        }

        if (textureView == null) {
            // The field has no initializer, so during construction this check passes and a
            // match-parent view is created.
            if (this.textureView == null) {
                this.textureView = new AutoFixedTextureView(mContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.textureView.setLayoutParams(layoutParams);
            }
        } else {
            this.textureView = textureView;
        }
        // The player has to exist before the view can be bound to it.
        initPlayer();
        mExoPlayer.setVideoTextureView(this.textureView);

    }

    /**
     * curTotalSize, when positive, is a known size that skips the HTTP length request;
     * savedInstanceState, when present, leaves the video paused at its stored position instead of
     * starting it.
     */
    public void initVideo(Bundle savedInstanceState, long curTotalSize) {
        if (mUri == null) {
            return;
        }

        boolean streaming = false;

        // A file URI is prepared here, and streaming=true only records that, so the later branch
        // does not prepare a second time.
        if ("file".equals(mUri.getScheme())) {
            prepare();
            mSaveWhilePlaying = false;
            streaming = true;
        } else {
            if (mSaveWhilePlaying) {
                String localFile = getSavedTmpFile(mLocalFile);
                // need at least 100 MB free unless a partial download already exists
                if (!new File(localFile).exists() && StorageUtils.getSDAvailableStore() < 104857600L) {
                    mSaveWhilePlaying = false;
                }
                // mManualCloseSocket only changes how the inherited proxy code behaves; it is set
                // on API levels above 20.
                if (Build.VERSION.SDK_INT > 20) {
                    mManualCloseSocket = true;
                }
                if (mSaveWhilePlaying) {
                    try {
                        mLocalHost = "127.0.0.1";
                        // Port 0 lets the system pick a free port, the backlog is 1, and binding
                        // to loopback keeps the proxy reachable only from this device.
                        mLocalServer = new ServerSocket(0, 1, InetAddress.getByName(mLocalHost));
                        mLocalPort = mLocalServer.getLocalPort();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSaveWhilePlaying = false;
                    }
                }
            }
        }
        mExit = false;
        // The UI is put into its preparing state at once, and mPlayingChecker polls every 250 ms
        // until playback is requested.
        if (mSaveWhilePlaying) {
            Thread thread = new Thread("Socket monitor") {
                public void run() {
                    startProxy();
                }
            };
            thread.start();

            callbackOnPrepare();
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);
            if (curTotalSize > 0) {
                getContentLengthFinish(0, (int) curTotalSize);
            } else {
                // The length request blocks on network I/O, so it runs on a worker thread, and its
                // result comes back through getContentLengthFinish.
                new Thread() {
                    public void run() {
                        getContentLength();
                    }
                }.start();
            }

        } else {
            if (!streaming) {
                prepare();
            }
            // The stored position and resume deadline are restored, and mHasPaused is set, so the
            // next onResume seeks and decides whether to play.
            if (savedInstanceState != null) {
                mVideoPosition = savedInstanceState.getLong("video-position", 0);
                mResumeableTime = savedInstanceState.getLong("resumeable-timeout", Long.MAX_VALUE);
                mExoPlayer.setPlayWhenReady(false);
                mHasPaused = true;
            } else {
                startVideo();
            }
        }
    }

    @Override
    public void handleVideoMessage(Message msg) {
        // Message 1 carries the proxy's buffered byte count as a Long and is reported against
        // mTotalSize. Message 4 carries a location string to prepare. startVideo runs even if
        // prepare threw.
        switch (msg.what) {
            case 1:
                callbackOnProxyBuffer((Long) msg.obj, mTotalSize);
                break;
            case 4:
                String localFile = (String) msg.obj;
                try {
                    prepare(Uri.parse(localFile));
                }catch (Exception e){
                    e.printStackTrace();
                }
                startVideo();
                break;
        }
    }

    /**
     * Adaptive track selection is driven by a bandwidth meter. The anonymous load control returns
     * false whenever mAllowBuffer is off and otherwise defers to the default buffering rules.
     */
    public final void initPlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        mExoPlayer =
                ExoPlayerFactory.newSimpleInstance(mContext, new DefaultRenderersFactory(mContext),
                        trackSelector, new DefaultLoadControl() {
                            @Override
                            public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
                                if (!mAllowBuffer) {
                                    return false;
                                }
                                return super.shouldContinueLoading(bufferedDurationUs, playbackSpeed);
                            }
                        });

        mExoPlayer.addVideoListener(videoListener);
        mExoPlayer.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        // 视频加载中
                        break;
                    case Player.STATE_READY:
                        // 视频已经就绪, 可以被播放
                        callbackOnReady();
                        break;
                    // The final progress is sent as duration/duration, so a progress bar shows
                    // full before onPlayComplete fires.
                    case Player.STATE_ENDED:
                        // 视频播放结束
                        long duration = mExoPlayer.getDuration();
                        callbackOnProgress(duration, duration);
                        callbackOnComplete();
                        break;
                    case Player.STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // 播放出错
                BTLog.d("VideoPlayer", "onPlayerError: " + error.getMessage());
                mError = true;
                mExit = true;
                mErrorPos = mExoPlayer.getCurrentPosition();

                if (mLocalFile != null) {
                    File file = new File(mLocalFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                callbackOnError();
            }

            @Override
            public void onSeekProcessed() {
                mSeekComplete = true;
            }
        });
    }

    public final void prepare(Uri localFile) {
        prepare(localFile, true);
    }

    /**
     * Builds a fresh extractor source for each call. Load errors are delivered on
     * MyApplication.mHandler, and only canceled loads show the file-error tip, posted to mHandler.
     * autoPlay=false lets playOrPause seek before playback starts. The method does nothing if the
     * player is missing.
     */
    public final void prepare(Uri localFile, boolean autoPlay) {
        if (mExoPlayer == null) {
            return;
        }
        mError = false;

        MediaSource mediaSource = new ExtractorMediaSource.Factory(buildDataSourceFactory()).createMediaSource(localFile);
        mediaSource.addEventListener(MyApplication.mHandler, new DefaultMediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                if (wasCanceled && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showTipInfo(mContext, R.string.err_video_file);
                        }
                    });
                }
            }
        });
        mExoPlayer.prepare(mediaSource);
        if (autoPlay) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    public final void prepare() {
        prepare(mUri);
    }

    public long getCurPos() {
        if (mExoPlayer != null) {
            return mExoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * A current position of 0 keeps the earlier mVideoPosition. The resume deadline is 180000 ms
     * (three minutes) ahead. Clearing the handler stops the progress loop, and onResume posts it
     * again.
     */
    public void onPause() {
        mHasPaused = true;
        if (mExoPlayer != null) {
            long curPos = mExoPlayer.getCurrentPosition();
            if (curPos > 0) {
                mVideoPosition = curPos;
            }
            mExoPlayer.setPlayWhenReady(false);
        }
        mResumeableTime = System.currentTimeMillis() + 180000;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * If a new source was set while paused (mDataChanged), the old position is not restored; the
     * flag is just cleared. Otherwise the video seeks back. Example: resumed four minutes after
     * onPause, it is past the deadline and stays paused; resumed after one minute, it plays unless
     * the user paused it. Exceptions are only printed.
     */
    public void onResume() {
        try {
            if (!mError) {
                if (mHasPaused) {
                    if (!mDataChanged) {
                        mExoPlayer.setPlayWhenReady(false);
                        mExoPlayer.seekTo(mVideoPosition);

                        mVideoPosition = 0;
                        if (System.currentTimeMillis() > mResumeableTime) {
                            pauseVideo();
                        } else {
                            if (!pauseManual) {
                                playVideo();
                            }
                        }
                    } else {
                        mDataChanged = false;
                    }
                }
                mHandler.post(mProgressChecker);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * mExit is set before the socket is closed and the player is released. Only messages 1 and 4
     * and the progress checker are removed from the handler, and the listener is dropped so later
     * callbacks reach nobody.
     */
    public void onDestroy() {
        mExit = true;
        try {
            if (mLocalServer != null) {
                mLocalServer.close();
            }
            mExoPlayer.removeVideoListener(videoListener);
            mExoPlayer.stop();
            mExoPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.removeMessages(1);
        mHandler.removeMessages(4);
        mHandler.removeCallbacks(mProgressChecker);

        statusChangeListener = null;

    }

    /**
     * Returns 0 without a callback when paused or when the duration is negative (unknown). For
     * clips under 20000 ms, the reported position snaps to the end once a ratio threshold is
     * passed, and that threshold rises with the duration. Example: a 3500 ms clip at 2500 ms has a
     * ratio of 0.714, which is at least 0.7, so it reports 3500/3500. A duration of 0 falls in no
     * band and is reported unchanged.
     */
    public final long setProgress() {
        if (!mExoPlayer.getPlayWhenReady()) {
            return 0;
        }
        long position = mExoPlayer.getCurrentPosition();
        long duration = mExoPlayer.getDuration();
        if (duration < 0) {
            return 0;
        }
        float curPlayRatio = (float) position / (float) duration;
        if (duration > 0 && duration <= 2000) {
            if (curPlayRatio >= 0.45f) {
                position = duration;
            }
        } else if (duration > 2000 && duration <= 3000) {
            if (curPlayRatio >= 0.6f) {
                position = duration;
            }
        } else if (duration > 3000 && duration <= 4000) {
            if (curPlayRatio >= 0.7f) {
                position = duration;
            }
        } else if (duration > 4000 && duration <= 5000) {
            if (curPlayRatio >= 0.75f) {
                position = duration;
            }
        } else if (duration > 5000 && duration <= 6000) {
            if (curPlayRatio >= 0.8f) {
                position = duration;
            }
        } else if (duration > 6000 && duration < 20000) {
            if (curPlayRatio >= 0.92f) {
                position = duration;
            }
        }
        callbackOnProgress(position, duration);
        return position;
    }

    /**
     * Aligns the next tick with the next whole second of position. At 2300 ms the delay is 700 ms.
     * A returned 0 gives 1000 ms, so the loop keeps running while paused until the handler is
     * cleared.
     */
    public final void setVideoProgress() {
        long next = setProgress();
        mHandler.postDelayed(mProgressChecker,
                1000 - (next % 1000));
    }

    /**
     * For network schemes the UI shows the preparing state and mPlayingChecker fires onVideoPlay
     * once playback is requested; for other schemes onVideoPlay is reported at once. mUri must not
     * be null.
     */
    public final void startVideo() {
        String scheme = mUri.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            callbackOnPrepare();
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);
        } else {
            callbackOnPlay();
        }

        setProgress();

        pauseManual = false;
    }

    /**
     * After an error this retries mUri without the proxy: it prepares paused, seeks to mErrorPos,
     * then plays. It reposts the progress checker because onPlayerError cleared the handler.
     */
    public void playOrPause() {
        if (mError) {
            mError = false;
            mSaveWhilePlaying = false;

            prepare(mUri, false);
            if (mErrorPos > 0) {
                mExoPlayer.seekTo(mErrorPos);
            }

            mExoPlayer.setPlayWhenReady(true);
            startVideo();

            mHandler.post(mProgressChecker);
        } else if (mExoPlayer.getPlayWhenReady()) {
            pauseVideo();
            pauseManual = true;
        } else {
            playVideo();
        }
    }

    public void playVideo() {
        mExoPlayer.setPlayWhenReady(true);
        callbackOnPlay();
        setProgress();

        pauseManual = false;
    }

    public void pauseVideo() {
        mExoPlayer.setPlayWhenReady(false);
        callbackOnPause();
        pauseManual = true;
    }

    public boolean mSeekComplete = true;

    /**
     * While a seek is pending, new requests are dropped rather than queued. In save mode the
     * target is clamped to the downloaded part.
     */
    public void seekManual(long pos) {
        if (mSeekComplete) {
            mSeekComplete = false;
            if (mExoPlayer != null) {
                if (mSaveWhilePlaying) {
                    long assumeTime = getMaxSeekTime(pos);
                    mExoPlayer.seekTo(assumeTime);
                } else {
                    mExoPlayer.seekTo(pos);
                }
            }
        }
    }


    /**
     * Maps written bytes to time linearly. Returns 0 when the duration or total size is unknown,
     * and the request unchanged when the file is complete. Example: 4,000,000 of 10,000,000 bytes
     * written and 600000 ms long gives maxPos 240000, so a request for 300000 becomes 235000. The
     * 5000 ms backoff also applies to requests below maxPos, and 3000 becomes 0.
     */
    public long getMaxSeekTime(long assumePos) {
        long duration = mExoPlayer.getDuration();
        if (duration <= 0 || mTotalSize <= 0) {
            return 0;
        }

        long writeFileSize = 0;
        if (mSavedFile != null) {
            try {
                writeFileSize = mSavedFile.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File f = new File(mLocalFile);
            if (f.exists()) {
                writeFileSize = f.length();
            }
        }

        if (writeFileSize == mTotalSize) {
            return assumePos;
        }
        // only seek inside the part already downloaded, 5 seconds before its end
        long maxPos = (int) (writeFileSize * duration / mTotalSize);
        if (assumePos > maxPos) {
            assumePos = maxPos;
        }

        assumePos -= 5000;
        if (assumePos < 0) {
            assumePos = 0;
        }

        return assumePos;
    }

    /**
     * Posts to mHandler, so a worker thread can call this and the result is applied on the
     * handler's thread. Code 1 is ignored, and any code other than 0 or 1 clears the handler and
     * reports an error.
     */
    public final void getContentLengthFinish(final int res, final int size) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (res == 0) {
                    mTotalSize = size;
                    String fileName = getSavedTmpFile(mLocalFile);
                    File f = new File(fileName);
                    // A temp file of exactly the expected size is complete. It is renamed to the
                    // final name and played from disk; if the rename fails, mUri is unchanged and
                    // the earlier source is prepared.
                    if (f.exists() && f.length() == mTotalSize) {
                        File dest = new File(mLocalFile);
                        if (f.renameTo(dest)) {
                            mUri = Uri.fromFile(dest);
                        }
                        prepare();

                        startVideo();
                    } else {
                        // A temp file larger than the remote size cannot belong to it, so it is
                        // deleted before the local URL is requested.
                        if (f.exists() && f.length() > mTotalSize) {
                            f.delete();
                        }
                        getLocalURL();
                    }
                } else if (res != 1) {
                    mHandler.removeCallbacksAndMessages(null);
                    callbackOnError();
                }
            }
        });
    }

    /**
     * Sends a RANGE header of bytes=0-. getContentLength returns -1 when the size is unknown,
     * which leads to another try. Failed connections are closed in the loop and the last one in
     * finally. Result code 0 means success and 3 means failure.
     */
    public final void getContentLength() {
        HttpURLConnection conn = null;
        int length = 0;
        // up to 3 attempts; an exception ends the attempts
        try {
            for (int i = 0; i < 3 && length <= 0; i++) {
                URL url = new URL(mUri.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("RANGE", "bytes=0-");

                length = conn.getContentLength();
                if (length <= 0) {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        int res = length > 0 ? 0 : 3;
        getContentLengthFinish(res, length);
    }

    /**
     * Switches to a finished local file. Save mode is turned off and the socket closed, and
     * mDataChanged stops onResume from restoring the old position. If the file is missing, mUri
     * keeps its old value and that source is re-prepared. An empty or null argument is ignored.
     */
    public void setLocalFile(String localFile) {
        if (!TextUtils.isEmpty(localFile)) {
            mSaveWhilePlaying = false;
            try {
                if (mLocalServer != null) {
                    mLocalServer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mDataChanged = true;
            mLocalFile = localFile;
            File tmpFile = new File(mLocalFile);
            if (tmpFile.exists()) {
                mUri = Uri.fromFile(tmpFile);
            }
            mExoPlayer.setPlayWhenReady(false);

            prepare();
            startVideo();
            mExoPlayer.seekTo(0);
        }
    }

    public void setAllowBuffer(boolean allowBuffer) {
        mAllowBuffer = allowBuffer;
    }

    /**
     * Switches to a new URL the same way as setLocalFile. cacheFile is only stored as mLocalFile.
     */
    public void setVideoUri(String cacheFile, String url) {
        if (!TextUtils.isEmpty(url)) {
            mSaveWhilePlaying = false;
            try {
                if (mLocalServer != null) {
                    mLocalServer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDataChanged = true;
            mLocalFile = cacheFile;
            mUri = Uri.parse(url);
            mExoPlayer.setPlayWhenReady(false);

            prepare();
            startVideo();
            mExoPlayer.seekTo(0);
        }
    }

    /**
     * Stops rescheduling itself once playback is requested, so onVideoPlay fires once per arming.
     */
    public final Runnable mPlayingChecker = new Runnable() {
        public void run() {
            if (mExoPlayer.getPlayWhenReady()) {
                callbackOnPlay();
            } else {
                mHandler.postDelayed(mPlayingChecker, 250);
            }
        }
    };

    /**
     * A new bandwidth meter is used for each factory, and the user agent is built from the
     * application context.
     */
    public final DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "btime.math"), new DefaultBandwidthMeter());
    }

    public void setStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public final void callbackOnPrepare() {
        if (null != statusChangeListener) {
            statusChangeListener.onPrepare();
        }
    }

    public final void callbackOnReady() {
        if (null != statusChangeListener) {
            statusChangeListener.onReady();
        }
    }

    public final void callbackOnError() {
        if (null != statusChangeListener) {
            statusChangeListener.onError();
        }
    }

    public final void callbackOnPlay() {
        if (null != statusChangeListener) {
            statusChangeListener.onVideoPlay();
        }
    }

    public final void callbackOnPause() {
        if (null != statusChangeListener) {
            statusChangeListener.onVideoPause();
        }
    }

    public final void callbackOnComplete() {
        if (null != statusChangeListener) {
            statusChangeListener.onPlayComplete();
        }
    }

    public final void callbackOnProxyBuffer(long cur, long total) {
        if (null != statusChangeListener) {
            statusChangeListener.onProxyBuffer(cur, total);
        }
    }

    public final void callbackOnProgress(long cur, long total) {
        if (null != statusChangeListener) {
            statusChangeListener.onProgress(cur, total);
        }

    }

    public final Runnable mProgressChecker = new Runnable() {
        public void run() {
            setVideoProgress();
        }
    };

    public boolean isError() {
        return mError;
    }

    public boolean isPlayWhenReady() {
        if (mExoPlayer != null) {
            return mExoPlayer.getPlayWhenReady();
        }
        return false;
    }

    public AutoFixedTextureView getVideoView() {
        return textureView;
    }

    /**
     * Sets the aspect ratio from the reported size; for example, 1280x720 gives 1.777. A height of
     * 0 is skipped to avoid dividing by zero.
     */
    public VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (textureView != null && height != 0) {
                float ratio = 1.0f * width / height;
                textureView.setAspectRatio(ratio);
            }

        }

        @Override
        public void onRenderedFirstFrame() {

        }

    };

    /**
     * Volume 0 mutes the audio output only; playback continues.
     */
    public void setSilent() {
        if (mExoPlayer != null) {
            mExoPlayer.setVolume(0);
        }
    }

    /**
     * With repeat-all the player never reaches STATE_ENDED, so onPlayComplete is not fired while
     * this mode is set.
     */
    public void setRepeat() {
        if (mExoPlayer != null) {
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
    }
}
