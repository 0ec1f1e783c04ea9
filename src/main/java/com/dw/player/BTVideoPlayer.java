/*
 * Wraps an ExoPlayer SimpleExoPlayer with Android lifecycle handling, a media source built per
 * cache mode, surface and rotation handling, and status callbacks. The constructor restores a
 * persisted decoder-blacklist flag, builds the player in initPlayer and attaches a surface and
 * network listener in dealWithParams. setVideoUrl stops the current media, may swap the URI for an
 * existing local cache file, builds a MediaSource and prepares it without starting. Two listeners
 * turn ExoPlayer events into OnPlayStatusCallback calls, most of them posted to a main-looper
 * Handler, and start or stop a 150 ms progress timer. The cache helpers work on BTSimpleCache
 * instances that BTCacheManager registers by directory path, and pre-cache tasks are shared
 * through a static map.
 */
package com.dw.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.player.cache.BTCachedContent;
import com.dw.player.cache.BTSimpleCache;
import com.dw.player.cache.BTSimpleCacheSpan;
import com.dw.player.component.BTCacheManager;
import com.dw.player.component.BTCacheUtil;
import com.dw.player.component.BTDefaultRenderersFactory;
import com.dw.player.component.BTExtractorMediaSource;
import com.dw.player.component.BTHttpDataSourceFactory;
import com.dw.player.component.BTLoadControl;
import com.dw.player.component.NetworkChangeListen;
import com.dw.player.component.PreCacheRunnable;
import com.dw.player.component.TrackUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.BTHlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Title: BTVideoPlayer
 * @Description: 封装的播放器
 */
public class BTVideoPlayer {

    /**
     * Kept so the player can be rebuilt on resume. It also supplies SharedPreferences, external
     * cache directories and data source factories.
     */
    private final Context mContext;
    /**
     * Configuration read by most methods. Only initPlayer and preCache check it for null.
     */
    private PlayerParams mPlayerParam;
    /**
     * Current video. checkLocalFile may replace it with the cache file path, and saveMp4 and
     * getCacheLength use its string form as the cache key.
     */
    private Uri mVideoUri;
    /**
     * Copied into the HTTP factory only when buildMediaSource runs, so it must be set before
     * setVideoUrl to take effect.
     */
    private Map<String, String> mHeaders;
    /**
     * Cache path given to the last setVideoUrl, reused when onResume rebuilds the player.
     */
    private String mCacheFile;//缓存路径
    /**
     * Assigned in initPlayer and set to null by release. Every public method checks it before use.
     */
    private SimpleExoPlayer mPlayer;
    private DefaultTrackSelector mDefaultTrackSelector;//选择指定素材，识别轨道信息
    private BTLoadControl mLoadControl;
    /**
     * Last built source. play re-prepares with it after STATE_ENDED, and releaseMedia clears it.
     */
    private MediaSource mMediaSource;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Display aspect ratio including the pixel aspect ratio, computed in onVideoSizeChanged.
     */
    private float mVideoRatio;

    /**
     * Held weakly so the player does not keep a view alive. dealWithParams reattaches it after a
     * rebuild.
     */
    private WeakReference<View> mSurface;
    /**
     * Recorded by onStop and consulted by onResume when no explicit autoPlay is given.
     */
    private boolean resumeToPlay;
    /**
     * True while a rotation is waiting for the TextureView to report its new size.
     * onSurfaceSizeChanged consumes it once.
     */
    private boolean needTransformTexture;
    /**
     * Rotation in degrees (0, 90, 180 or 270) that adjustTextureView applies to the TextureView
     * matrix.
     */
    private int needTransformRotation;//旋转角度值
    private String userAgent;

    private OnPlayStatusCallback onPlayStatusCallback;
    private OnHlsCallback onHlsStatusCallback;

    /**
     * Main-looper handler used to deliver callbacks. release sets it to null, after which posting
     * stops.
     */
    private Handler mHandler;
    /**
     * Non-null only while progress tracking is running.
     */
    private Timer mProgressTimer;

    /**
     * -1 means no saved position. onResume seeks only for values greater than 0, so a saved
     * position of 0 is never restored.
     */
    private long tempPauseDuration = -1;//退到后台的播放时间点

    /**
     * Static, so the debug flag of the most recently constructed player applies to all instances
     * and to Logger.
     */
    public static boolean isDebug = false;

    /**
     * Created only when buffering must follow the network type, see registerNetListener.
     */
    private NetworkChangeListen networkChangeListen;
    /**
     * Rebuilt whenever the track change belongs to a different URI.
     */
    private TrackUtils mTrackUtils;//轨道信息

    /**
     * Shared by every player instance and keyed by CacheUtil.getKey. The map is also handed to
     * each PreCacheRunnable, and cancelCache looks tasks up here.
     */
    private static ConcurrentHashMap<String, PreCacheRunnable> preCacheTasks = new ConcurrentHashMap<>();
    /**
     * Created lazily by the first preCache call.
     */
    private ExecutorService cacheThreads;

    /**
     * Static and persisted under "inBlackList" in the "decoderBlackList" preferences. Set when a
     * decoder fails to initialise.
     */
    public static boolean inBlackList = false;//是否在硬解黑名单中
    private SharedPreferences sp;

    /**
     * 改用 exoplayer cache时使用的缓存目录
     */
    private static String exoplayerCacheDir;

    /**
     * Handles video size, first frame and surface size events. It applies rotation manually on
     * TextureView where the platform does not.
     */
    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            View surface = getSurface();
            // A manual transform is needed only below API 21, only for 90, 180 or 270 degrees, and
            // only when the surface is a TextureView.
            boolean isApi21 = Build.VERSION.SDK_INT >= 21;
            boolean needTransform = !isApi21 && (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 180 || unappliedRotationDegrees == 270);
            if (needTransform && surface instanceof TextureView) {
                //宽高对调
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                }
                // Stored before adjustTextureView because that method reads the field.
                needTransformRotation = unappliedRotationDegrees;
                adjustTextureView();
                //旋转已由TextureView的变换处理
                unappliedRotationDegrees = 0;
            } else {
                // Resetting here keeps a rotation from an earlier video out of later transforms.
                needTransform = false;
                needTransformRotation = 0;
            }
            mVideoWidth = width;
            mVideoHeight = height;
            // Example: width 1080, height 1920, pixel ratio 1.0 gives 0.5625. The division is in
            // float, so a height of 0 yields Infinity or NaN rather than an exception.
            mVideoRatio = width * pixelWidthHeightRatio / height;
            // The rotation stays pending for onSurfaceSizeChanged only when a transform is needed
            // and the callback returns true. A missing callback counts as false.
            if (callOnVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)) {
                if (needTransform) {
                    needTransformTexture = true;
                } else {
                    needTransformTexture = false;
                }
            } else {
                needTransformTexture = false;
            }
            // Resizes the view to letterbox the video when the params ask for it.
            if (mPlayerParam.isAutoAdjustSurface()) {
                adjustVideoViewSize();
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            callOnFirstFrameRender();
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            // One-shot: the flag is cleared before reapplying, so later surface resizes do not
            // rerun the transform.
            if (needTransformTexture) {
                needTransformTexture = false;
                adjustTextureView();
            }
        }
    };

    private final Player.EventListener eventListener = new Player.EventListener() {
        // Previous playback state, used to detect the BUFFERING to READY edge.
        int preState = Player.STATE_IDLE;

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The definition list is reported once per URI. Later track changes on the same video
            // only report the selected index.
            if (mTrackUtils == null || !mTrackUtils.videoEqual(mVideoUri)) {
                mTrackUtils = new TrackUtils(mVideoUri, mDefaultTrackSelector);
                List<Format> videoDefinition = mTrackUtils.getVideoDefinitionList();
                callOnVideoDefinitionList(videoDefinition);
            }
            if (mTrackUtils != null && mDefaultTrackSelector != null) {
                int index = mTrackUtils.getCurrentFormatIndex();
                callOnFormatApply(index);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Logger.i("onPositionDiscontinuity: " + reason);
            //循环播放时切换到下一轮视为一次播放完成
            if (mMediaSource instanceof LoopingMediaSource && reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
                callOnComplete(true);
            }
        }

        /**
         * 播放状态变化
         *
         * @param playWhenReady 是否播放
         * @param state 播放状态
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Logger.i("playWhenReady:" + playWhenReady + "  state=" + state);

            // Checked before the null test on mPlayer, so onReady fires even while the player is
            // being released.
            if (preState == Player.STATE_BUFFERING && state == Player.STATE_READY) {//缓冲结束，进入就绪状态
                callOnReady();
            }
            // Still records the state so the edge detection stays correct if events arrive without
            // a player.
            if (mPlayer == null) {
                preState = state;
                return;
            }
            // READY with playWhenReady means playing. startProgressTrack ignores repeat calls
            // while a timer exists.
            if (playWhenReady && state == Player.STATE_READY) {
                //开始播放
                callOnPlay();
                startProgressTrack();
            } else if (playWhenReady) {
                if (state == Player.STATE_ENDED) {
                    //播放完毕
                    if (mPlayer.getPlaybackError() == null) {
                        stopProgressTrack();
                        long duration = mPlayer.getDuration();
                        // A final tick with position equal to duration lets progress UIs reach the
                        // end before onComplete.
                        callOnProgress(duration, duration);
                        callOnComplete(false);
                    }
                } else if (state == Player.STATE_IDLE) {
                    //停止状态
                    callOnStop();
                    stopProgressTrack();
                } else if (state == Player.STATE_BUFFERING) {
                    //缓冲中
                    callOnLoading();
                    stopProgressTrack();
                }
            } else {
                // Any state with playWhenReady false is reported as a pause, unless a playback
                // error is present.
                if (mPlayer.getPlaybackError() == null) {
                    //暂停
                    callOnPause();
                    stopProgressTrack();
                }
            }

            preState = state;
        }

        //seek()接口执行完毕会回调
        @Override
        public void onSeekProcessed() {
            callOnSeekDone();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.e("onPlayerError:" + error.getMessage());

            // Non-renderer errors such as source or network failures are forwarded without
            // touching the blacklist.
            if (error.type != ExoPlaybackException.TYPE_RENDERER) {
                callOnError(error);
                return;
            }

            // A decoder initialisation failure persists the blacklist flag, which later
            // constructors read back. The error is reported in either case.
            if (error.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException) {
                //解码器初始化失败，加入黑名单
                sp.edit().putBoolean("inBlackList", true).apply();
                inBlackList = true;
            }
            callOnError(error);
        }
    };

    /**
     * The constructor which uses the builtin player.
     *
     * @param context Context
     */
    public BTVideoPlayer(Context context, @NonNull PlayerParams playerParam) {
        // Delegates with debug logging turned off.
        this(context, playerParam, false);
    }

    public BTVideoPlayer(Context context, @NonNull PlayerParams playerParam, boolean debug) {
        mContext = context;
        // The blacklist flag is read before the player is built.
        sp = mContext.getSharedPreferences("decoderBlackList", Context.MODE_PRIVATE);
        inBlackList = sp.getBoolean("inBlackList", false);
        isDebug = debug;
        Logger.enableLog = isDebug;
        mPlayerParam = playerParam;
        // One user agent string shared by every HTTP data source factory built here.
        userAgent = Util.getUserAgent(mContext, "BTPlayer");
        // initPlayer must run before dealWithParams, which attaches surfaces to mPlayer.
        initPlayer(mContext);
        dealWithParams();
    }

    public void onResume() {
        onResume(null);
    }

    /**
     * @param autoPlay 强制是否继续播放
     */
    public void onResume(Boolean autoPlay) {
        // On API 23 and below onStop released the player, so it is rebuilt here with the same URL
        // and cache file. setVideoUrl prepares first, then the saved position is applied.
        if (Build.VERSION.SDK_INT <= 23 && mPlayer == null && mVideoUri != null) {
            initPlayer(mContext);
            dealWithParams();
            setVideoUrl(mVideoUri, mCacheFile);
            if (tempPauseDuration > 0) {
                mPlayer.seekTo(tempPauseDuration);
                tempPauseDuration = -1;
            }
        } else if (mPlayer != null && tempPauseDuration > 0) {
            // On later APIs onStop only called stop(false), so retry re-prepares the kept source
            // before seeking.
            mPlayer.retry();
            mPlayer.seekTo(tempPauseDuration);
            tempPauseDuration = -1;
        }
        if (mPlayer != null && mVideoUri != null) {
            // An explicit autoPlay wins: true plays, false never plays. When it is null, the state
            // recorded in onStop decides.
            if (autoPlay != null) {
                if (autoPlay) {
                    play();
                }
            } else {
                if (resumeToPlay) {
                    play();
                }
            }
        }

    }

    public void onPause(boolean pause) {
        // Pauses only when the caller passes true. Otherwise playback continues in the background.
        if (mPlayer != null && pause) {
            pause();
        }
    }

    public void onStop() {
        // Captured before stopping, because isPlaying is false once the player is stopped.
        resumeToPlay = isPlaying();
        // On API 23 and below the player is released entirely and rebuilt in onResume. On later
        // APIs it is only stopped and keeps its media source.
        if (Build.VERSION.SDK_INT <= 23 && mPlayer != null) {
            tempPauseDuration = mPlayer.getCurrentPosition();
            mPlayer.stop(true);
            release();
        } else if (mPlayer != null) {
            tempPauseDuration = mPlayer.getCurrentPosition();
            mPlayer.stop(false);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Saves the current position under "tempPauseDuration" so onResume can seek to it after
        // recreation.
        if (mPlayer != null && bundle != null) {
            tempPauseDuration = mPlayer.getCurrentPosition();
            bundle.putLong("tempPauseDuration", tempPauseDuration);
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // A missing key yields 0, which onResume treats as nothing to restore.
            tempPauseDuration = bundle.getLong("tempPauseDuration");
        }
    }

    /**
     * 判断是否准备好且在播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        // Buffering or paused states return false even while a video is loaded.
        return mPlayer != null
                && mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public float getVolume() {
        // Returns 0 when no player exists.
        return mPlayer != null ? mPlayer.getVolume() : 0F;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public float getVideoRatio() {
        return mVideoRatio;
    }

    public long getVideoDuration() {
        // Passes through ExoPlayer's duration, which may be C.TIME_UNSET while unknown. Returns 0
        // without a player.
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public long getVideoPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Deprecated
    public void setSurfaceView(SurfaceView surfaceView) {
        // Stored weakly so dealWithParams can reattach it after onResume rebuilds the player.
        mSurface = new WeakReference<View>(surfaceView);
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceView(surfaceView);
        }
    }

    public void setTextureView(TextureView textureView) {
        // Same handling as setSurfaceView. A TextureView also enables the manual rotation path.
        mSurface = new WeakReference<View>(textureView);
        if (mPlayer != null) {
            mPlayer.setVideoTextureView(textureView);
        }
    }

    public void setOnPlayStatusCallback(OnPlayStatusCallback onPlayStatusCallback) {
        this.onPlayStatusCallback = onPlayStatusCallback;
    }

    /**
     * 设置HLS回调
     */
    public void setOnHlsStatusCallback(OnHlsCallback callback) {
        this.onHlsStatusCallback = callback;
    }

    /**
     * 设置视频地址
     *
     * @param url
     */
    public void setVideoUrl(String url) {
        setVideoUrl(url, null);
    }

    /**
     * 设置视频地址
     *
     * @param path
     */
    public void setVideoUrl(String path, String cacheFile) {
        Uri uri = null;
        // An empty path or a parse failure leaves uri null, which stops playback below.
        if (!TextUtils.isEmpty(path)) {
            try {
                uri = Uri.parse(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setVideoUrl(uri, cacheFile);
    }

    /**
     * 设置视频地址
     *
     * @param uri video Uri
     */
    public void setVideoUrl(Uri uri, String cacheFile) {
        // A null URI stops the player but keeps the previous mVideoUri and cache file.
        if (uri == null) {
            stop();
            return;
        }
        // Rotation state is reset so the new video's size callback starts fresh.
        needTransformRotation = 0;
        needTransformTexture = false;
        // The old media is stopped without resetting the player before the new source is prepared.
        releaseMedia(false);
        mVideoUri = uri;
        mCacheFile = cacheFile;
        // May point mVideoUri at the cache file itself. Such a path starts with "/", so isLocalUri
        // routes it to the uncached branch.
        checkLocalFile(cacheFile);
        if (mPlayer != null) {
            // The player is prepared but not started, so callers must call play.
            mPlayer.setPlayWhenReady(false);
            buildMediaSource(mCacheFile);
            mPlayer.prepare(mMediaSource);
        }
    }

    private void checkLocalFile(String cacheFile) {
        // Only an existing regular file replaces the URI. A directory or a missing path leaves the
        // network URI in place.
        if (cacheFile != null) {
            File file = new File(cacheFile);
            if (file.exists() && file.isFile()) {
                try {
                    mVideoUri = Uri.parse(cacheFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setHttpHeaders(Map<String, String> headers) {
        // Entries with an empty key or value are skipped later when the factory is built.
        mHeaders = headers;
    }

    public void setVideoDefinition(Format videoFormat) {
        //控制轨道选择
        if (mDefaultTrackSelector != null) {
            // Caps the selector at the given format. Example: 1280x720 with no frame rate and
            // bitrate 2000000 gives max size 1280x720, unlimited frame rate, and a max bitrate of
            // 2000000. Non-positive values mean no cap.
            if (videoFormat != null) {
                DefaultTrackSelector.Parameters currentParameters = mDefaultTrackSelector.getParameters();
                if (currentParameters == null) {
                    currentParameters = DefaultTrackSelector.Parameters.DEFAULT;
                }
                DefaultTrackSelector.ParametersBuilder parametersBuilder = currentParameters.buildUpon();
                // 设置最大分辨率
                parametersBuilder.setMaxVideoSize(videoFormat.width, videoFormat.height);
                // 设置帧率
                parametersBuilder.setMaxVideoFrameRate(videoFormat.frameRate > 0 ? (int) videoFormat.frameRate : Integer.MAX_VALUE);
                // 设置码率
                parametersBuilder.setMaxVideoBitrate(videoFormat.bitrate > 0 ? videoFormat.bitrate : Integer.MAX_VALUE);
                mDefaultTrackSelector.setParameters(parametersBuilder.build());
            } else {
                // A null format removes all limits.
                mDefaultTrackSelector.setParameters(DefaultTrackSelector.Parameters.DEFAULT);
            }
            if (mPlayer != null) {
                // Stopping without reset and retrying re-prepares the source so the new selection
                // takes effect at the current position.
                mPlayer.stop(false);
                mPlayer.retry();
            }
        }
    }

    public void preCache(Uri uri, String cacheFile) {
        // Pre-caches the first 256000 bytes.
        preCache(uri, 256000, cacheFile);
    }

    public void preCache(Uri uri, long length, String cacheFile) {
        // Allowed only in cache mode 1. An empty cacheFile throws as well, although the global
        // ExoPlayer directory is preferred over it.
        if (mPlayerParam == null || mPlayerParam.getCacheMode() != 1) {
            throw new InvalidParameterException("preCache only supports the exo cache mode");
        }

        if (cacheFile == null || cacheFile.isEmpty()) {
            throw new RuntimeException("preload error: cache dir is null");
        }

        // Null and local URIs are ignored silently.
        if (uri == null || isLocalUri(uri)) return;
        try {
            // Covers bytes 0 to length of the URI. Its cache key is what cancelCache rebuilds to
            // find the task.
            DataSpec dataSpec = new DataSpec(uri, 0, length, null);
            File cacheDir = getExoplayerCacheDir(mContext);
            if (cacheDir == null) {
                cacheDir = new File(cacheFile);
            }
            BTSimpleCache simpleCache = null;
            // A cache registered for this folder is reused only if getCacheSpace still works. An
            // IllegalStateException from it is treated as a released cache, and a new one is
            // created.
            if (BTSimpleCache.isCacheFolderLocked(cacheDir)) {
                simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir.getAbsolutePath());
                if (simpleCache != null) {
                    try {
                        simpleCache.getCacheSpace();
                    } catch (IllegalStateException e) {
                        simpleCache = null;
                    }
                }
            }
            if (simpleCache == null) {
                // The new cache is limited by getExoCacheSize through LRU eviction and registered
                // so players and other calls share it.
                simpleCache = new BTSimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(mPlayerParam.getExoCacheSize()));
                BTCacheManager.getInstance().putSimpleCache(cacheDir.getAbsolutePath(), simpleCache);
            }
            if (cacheThreads == null) {
                cacheThreads = Executors.newCachedThreadPool();
            }
            PreCacheRunnable preCacheRunnable = new PreCacheRunnable(preCacheTasks, dataSpec, simpleCache, userAgent);
            if (preCacheTasks != null) {
                // Registered before execution so cancelCache can reach the task even before it
                // starts running.
                preCacheTasks.put(CacheUtil.getKey(dataSpec), preCacheRunnable);
            }
            cacheThreads.execute(preCacheRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCache(Uri uri, String cacheFile) {
        // Throws on an empty cacheFile even when the global directory would be used.
        if (cacheFile == null || cacheFile.isEmpty()) {
            throw new RuntimeException("preload error: cache dir is null");
        }
        if (uri == null || isLocalUri(uri)) return;
        // As in preCache, the global ExoPlayer directory is used when it is available. A cacheFile
        // path to an existing file is reduced to its parent directory.
        File cacheDir = getExoplayerCacheDir(mContext);
        if (cacheDir == null) {
            cacheDir = new File(cacheFile);
        }
        if (cacheDir.exists() && !cacheDir.isDirectory()) {
            cacheDir = cacheDir.getParentFile();
        }
        // Only a registered, still-usable cache is touched. When none exists nothing is removed,
        // and no new cache is opened.
        if (BTSimpleCache.isCacheFolderLocked(cacheDir)) {
            BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir.getAbsolutePath());
            if (simpleCache != null) {
                try {
                    simpleCache.getCacheSpace();
                } catch (IllegalStateException e) {
                    simpleCache = null;
                }
                if (simpleCache != null) {
                    // Spans are looked up by the URI string, the same key form used by saveMp4 and
                    // getCacheLength.
                    NavigableSet<CacheSpan> cacheSpans = simpleCache.getCachedSpans(uri.toString());
                    if (cacheSpans != null && !cacheSpans.isEmpty()) {
                        Iterator<CacheSpan> iterator = cacheSpans.iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                CacheSpan span = iterator.next();
                                if (span != null) {
                                    simpleCache.removeSpan(span);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void cancelCache(Uri uri) {
        // Rebuilds a DataSpec for the URI only to derive the same key preCache registered.
        // Position and length do not matter for the lookup.
        DataSpec dataSpec = new DataSpec(uri, 0, 0, null);
        if (preCacheTasks != null) {
            PreCacheRunnable preCacheRunnable = preCacheTasks.get(CacheUtil.getKey(dataSpec));
            if (preCacheRunnable != null) {
                preCacheRunnable.cancel();
            }
        }
    }

    public boolean playOrPause() {
        // Returns true when play was requested and false when paused.
        if (isPlaying()) {
            pause();
            return false;
        }
        play();
        return true;

    }

    public void play() {
        if (mPlayer != null) {
            // After an error the player is stopped without reset and retried, so it re-prepares
            // before play resumes.
            if (mPlayer.getPlaybackError() != null) {
                mPlayer.stop(false);
                mPlayer.retry();
                mPlayer.setPlayWhenReady(true);
            } else {
                // After the end the stored source is prepared again. ExoPlayer's
                // prepare(MediaSource) restarts from the default position.
                if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    mPlayer.prepare(mMediaSource);
                } else if (mPlayer.getPlaybackState() == Player.STATE_IDLE) {
                    // IDLE, e.g. after onStop on newer APIs, is left through retry.
                    mPlayer.retry();
                }
                mPlayer.setPlayWhenReady(true);
            }
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            // Resets the player and stops progress ticks. onStop is not reported here, since the
            // listener reports it only while playWhenReady is true.
            mPlayer.stop(true);
            stopProgressTrack();
        }
    }

    public void seek(long position) {
        // Keeps the current play or pause state across the seek.
        seek(position, isPlaying());
    }

    public void seek(long position, boolean autoPlay) {
        // Ignored while idle or in error. Completion is reported via onSeekProcessed.
        if (mPlayer != null && mPlayer.getPlaybackState() != Player.STATE_IDLE) {
            if (mPlayer.getPlaybackError() == null) {
                mPlayer.seekTo(position);
                if (autoPlay) {
                    mPlayer.setPlayWhenReady(true);
                } else {
                    mPlayer.setPlayWhenReady(false);
                }
            }
        }
    }

    public void setVolume(@FloatRange(from = 0, to = 1) float volume) {
        if (mPlayer != null) {
            // Range 0 to 1 is only annotated, not enforced here.
            mPlayer.setVolume(volume);
        }
    }

    public void release() {
        // Order: the media is stopped and cleared, listeners are removed before release so no late
        // events arrive, then the timer, network listener and pending callbacks are torn down.
        needTransformTexture = false;
        releaseMedia(true);
        if (mPlayer != null) {
            mPlayer.removeVideoListener(videoListener);
            mPlayer.removeListener(eventListener);
            mPlayer.release();
            mPlayer = null;
        }
        if (mProgressTimer != null) {
            stopProgressTrack();
        }
        if (networkChangeListen != null) {
            networkChangeListen.unregister();
        }
        if (mHandler != null) {
            // Drops queued callbacks so none run after release.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public static void autoCacheMgr(@NonNull Context context) {
        // Uses the application context so the cache manager holds no Activity.
        Context applicationContext = context.getApplicationContext();
        BTCacheManager.getInstance().autoCacheMgr(applicationContext);
    }

    public static boolean isCached(String url, String cacheFile, long length) {
        // A path to an existing file is reduced to its parent directory. Only caches already
        // registered with BTCacheManager are checked, otherwise the result is false.
        File cacheDir = new File(cacheFile);
        if (cacheDir.exists() && !cacheDir.isDirectory()) {
            cacheDir = cacheDir.getParentFile();
        }
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir.getAbsolutePath());
        if (simpleCache != null) {
            // True when bytes 0 to length are cached under the URL key.
            return simpleCache.isCached(url, 0, length);
        }
        return false;
    }

    public static void releaseSimpleCache(String url, boolean closeCache) {
        // An empty URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            BTCacheManager.getInstance().releaseSimpleCache(url, closeCache);
        }
    }

    private void initPlayer(Context context) {
        // The handler is recreated on every rebuild because release sets it to null.
        mHandler = new Handler(Looper.getMainLooper());
        BTLoadControl.Builder build = new BTLoadControl.Builder();
        // Without params the buffer durations fall back to 15000, 50000, 2500 and 5000 ms.
        int minBufferMs = mPlayerParam == null ? 15000 : mPlayerParam.getMinBufferMs();
        int maxBufferMs = mPlayerParam == null ? 50000 : mPlayerParam.getMaxBufferMs();
        int bufferForPlaybackMs = mPlayerParam == null ? 2500 : mPlayerParam.getBufferToPlayback();
        int bufferForPlaybackAfterRebufferMs = mPlayerParam == null ? 5000 : mPlayerParam.getBufferToPlaybackAfterRebuffer();
        build.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        mLoadControl = build.createDefaultLoadControl();
        mDefaultTrackSelector = new DefaultTrackSelector();
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, new BTDefaultRenderersFactory(context), mDefaultTrackSelector, mLoadControl);
        // Both listeners are attached here and removed in release, keeping them one-to-one with
        // the player.
        mPlayer.addListener(eventListener);
        mPlayer.addVideoListener(videoListener);
    }

    private void buildMediaSource(String cacheFile) {
        // 缓存模式：0 不缓存，1 exoplayer缓存，2 自定义文件缓存
        if (mPlayerParam.getCacheMode() != 0
                && !TextUtils.isEmpty(cacheFile)
                && !isLocalUri(mVideoUri)) {
            File cache = new File(cacheFile);
            if (mPlayerParam.getCacheMode() == 1) {
                // Mode 1 passes the configured timeouts and redirect flag. The cache lives in the
                // global ExoPlayer directory, and cacheFile only enables this branch.
                BTHttpDataSourceFactory btHttpDataSourceFactory = new BTHttpDataSourceFactory(userAgent, mPlayerParam.getConnectTimeoutMillis(), mPlayerParam.getReadTimeoutMillis(), mPlayerParam.isAllowCrossProtocolRedirects());
                if (mHeaders != null) {
                    // Headers with an empty key or value are skipped. The same rule applies in
                    // every branch below.
                    for (String key : mHeaders.keySet()) {
                        if (TextUtils.isEmpty(key)) continue;
                        String headerStr = mHeaders.get(key);
                        if (TextUtils.isEmpty(headerStr)) continue;
                        btHttpDataSourceFactory.setDefaultRequestProperty(key, headerStr);
                    }
                }
                try {
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, btHttpDataSourceFactory);
                    BTSimpleCache simpleCache = null;
                    File cacheDir = getExoplayerCacheDir(mContext);
                    // A registered cache is reused only if getCacheSpace still works. Otherwise a
                    // new LRU cache is created and registered for the directory.
                    if (BTSimpleCache.isCacheFolderLocked(cacheDir)) {
                        simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir.getAbsolutePath());
                        if (simpleCache != null) {
                            try {
                                simpleCache.getCacheSpace();
                            } catch (IllegalStateException e) {
                                simpleCache = null;
                            }
                        }
                    }
                    if (simpleCache == null) {
                        simpleCache = new BTSimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(mPlayerParam.getExoCacheSize()));
                        BTCacheManager.getInstance().putSimpleCache(cacheDir.getAbsolutePath(), simpleCache);
                    }
                    // Reads through the cache first and fetches misses from the network via the
                    // HTTP factory.
                    CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(simpleCache, dataSourceFactory);
                    mMediaSource = buildMediaSource(mVideoUri, cacheDataSourceFactory);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a usable cache, e.g. no external storage, the video streams uncached.
                    mMediaSource = buildMediaSource(mVideoUri, new DefaultDataSourceFactory(mContext, btHttpDataSourceFactory));
                }
            } else if (mPlayerParam.getCacheMode() == 2) {
                int type = Util.inferContentType(mVideoUri, null);
                // DASH, HLS and SmoothStreaming URLs are not handled by mode 2 and play uncached.
                if (type != C.TYPE_OTHER) {
                    Logger.w("current video may be live stream. BTCache-Mode doesn't support this type. Will use NoCache-mode");
                    // This fallback uses the user-agent-only constructor, so the configured
                    // timeouts and redirect flag are not passed.
                    BTHttpDataSourceFactory btHttpDataSourceFactory = new BTHttpDataSourceFactory(userAgent);
                    if (mHeaders != null) {
                        for (String key : mHeaders.keySet()) {
                            if (TextUtils.isEmpty(key)) continue;
                            String headerStr = mHeaders.get(key);
                            if (TextUtils.isEmpty(headerStr)) continue;
                            btHttpDataSourceFactory.setDefaultRequestProperty(key, headerStr);
                        }
                    }
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, btHttpDataSourceFactory);
                    mMediaSource = buildMediaSource(mVideoUri, dataSourceFactory);
                } else {
                    // Any file present at cacheFile is played from disk through a plain extractor
                    // source with no network access.
                    if (cache.exists()) {
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
                        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
                        mMediaSource = factory.createMediaSource(Uri.fromFile(cache));
                        return;
                    }
                    BTHttpDataSourceFactory btHttpDataSourceFactory = new BTHttpDataSourceFactory(userAgent, mPlayerParam.getConnectTimeoutMillis(), mPlayerParam.getReadTimeoutMillis(), mPlayerParam.isAllowCrossProtocolRedirects());
                    if (mHeaders != null) {
                        for (String key : mHeaders.keySet()) {
                            if (TextUtils.isEmpty(key)) continue;
                            String headerStr = mHeaders.get(key);
                            if (TextUtils.isEmpty(headerStr)) continue;
                            btHttpDataSourceFactory.setDefaultRequestProperty(key, headerStr);
                        }
                    }
                    // One BTCacheUtil per cacheFile is kept in the manager. First use registers
                    // and records it, and later uses call checkBi on it.
                    BTCacheUtil btCacheUtil = BTCacheManager.getInstance().getCacheUtil(cacheFile);
                    if (btCacheUtil == null) {
                        btCacheUtil = new BTCacheUtil(cache);
                        BTCacheManager.getInstance().putCacheUtil(cacheFile, btCacheUtil);
                        BTCacheManager.getInstance().recordCache(cacheFile);
                    } else {
                        btCacheUtil.checkBi();
                    }
                    btHttpDataSourceFactory.setBTCacheUtil(btCacheUtil);
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, btHttpDataSourceFactory);
                    // The BT extractor source reads through the HTTP factory that carries the
                    // BTCacheUtil.
                    BTExtractorMediaSource.Factory factory = new BTExtractorMediaSource.Factory(dataSourceFactory);
                    factory.setExtractorsFactory(new DefaultExtractorsFactory());
                    mMediaSource = factory.createMediaSource(mVideoUri);
                }
            }
        } else {
            // Also used for local URIs. DefaultDataSourceFactory serves file and content schemes
            // itself and passes other schemes to the HTTP factory.
            BTHttpDataSourceFactory btHttpDataSourceFactory = new BTHttpDataSourceFactory(userAgent);
            if (mHeaders != null) {
                for (String key : mHeaders.keySet()) {
                    if (TextUtils.isEmpty(key)) continue;
                    String headerStr = mHeaders.get(key);
                    if (TextUtils.isEmpty(headerStr)) continue;
                    btHttpDataSourceFactory.setDefaultRequestProperty(key, headerStr);
                }
            }
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, btHttpDataSourceFactory);
            mMediaSource = buildMediaSource(mVideoUri, dataSourceFactory);
        }
        // Looping wraps the final source. Example: a loop count of 3 plays the video three times,
        // while 0 or less loops without end. onPositionDiscontinuity relies on this wrapper type.
        if (mMediaSource != null && mPlayerParam.isLoop()) {
            int count = mPlayerParam.getLoopCount();
            if (count > 0) {
                mMediaSource = new LoopingMediaSource(mMediaSource, count);
            } else {
                mMediaSource = new LoopingMediaSource(mMediaSource);
            }
        }
    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory) {
        // The type is inferred from the URI, e.g. an ".m3u8" path gives HLS and ".mpd" gives DASH.
        // Unknown types fall back to an extractor source.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new BTHlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                Log.e("BTVideoPlayer", "buildMediaSource: Unsupported type: " + type);
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            }
        }
    }

    private boolean isLocalUri(Uri uri) {
        if (uri == null) return false;
        // Example: "/sdcard/a.mp4" has no scheme but starts with "/", so it counts as local. A
        // null URI is not local.
        return "file".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme()) || "content".equals(uri.getScheme()) || uri.toString().startsWith("/");
    }

    private void dealWithParams() {
        // A surface remembered from a previous player wins, e.g. after onResume rebuilds.
        // Otherwise the params' SurfaceView is tried before its TextureView.
        View view = getSurface();
        if (view != null) {
            if (view instanceof SurfaceView) {
                mPlayer.setVideoSurfaceView((SurfaceView) view);
            } else if (view instanceof TextureView) {
                mPlayer.setVideoTextureView((TextureView) view);
            }
        } else {
            if (mPlayerParam.getSurfaceView() != null) {
                mPlayer.setVideoSurfaceView(mPlayerParam.getSurfaceView());
                view = mPlayerParam.getSurfaceView();
            } else if (mPlayerParam.getTextureView() != null) {
                view = mPlayerParam.getTextureView();
                mPlayer.setVideoTextureView(mPlayerParam.getTextureView());
            }
            if (view != null) {
                mSurface = new WeakReference<View>(view);
            }
        }
        // Registration depends on mVideoUri, which is still null when called from the constructor.
        registerNetListener();
    }

    private void registerNetListener() {
        // Local media, or params allowing mobile buffering, keep loading always on. Otherwise
        // loading is switched on for Wi-Fi and off for mobile networks.
        if (isLocalUri(mVideoUri) || mPlayerParam.isAllow4GBuffer()) {
            if (mLoadControl != null) {
                mLoadControl.setAllowBufferLoading(true);
            }
        } else {
            networkChangeListen = new NetworkChangeListen(mContext);
            networkChangeListen.register(new NetworkChangeListen.OnNetworkChangeListener() {
                @Override
                public void onWifi() {
                    if (mLoadControl != null) {
                        mLoadControl.setAllowBufferLoading(true);
                    }
                }

                @Override
                public void onMobileNet() {
                    if (mLoadControl != null) {
                        mLoadControl.setAllowBufferLoading(false);
                    }
                }
            });
        }
    }

    private void releaseMedia(boolean resetPosition) {
        if (mPlayer != null) {
            mPlayer.stop(resetPosition);
        }
        // The source is dropped, so play cannot re-prepare until setVideoUrl builds a new one.
        mMediaSource = null;
    }

    /**
     * 避免Texture rotate，可以做旋转的纠偏
     *
     * @参考 setVideoSurface、setFixedSize
     **/
    private void adjustTextureView() {
        View view = getSurface();
        // Works only for a TextureView. A SurfaceView has no transform matrix.
        if (!(view instanceof TextureView)) return;
        TextureView textureView = (TextureView) view;
        int prevWidth = textureView.getWidth();
        int prevHeight = textureView.getHeight();

        float pivotX = prevWidth / 2F;
        float pivotY = prevHeight / 2F;
        Matrix matrix = new Matrix();

        // Rotation is about the view center, so the frame stays centred.
        matrix.postRotate(needTransformRotation, pivotX, pivotY);
        //选择转了90或270度，宽高对调
        if (needTransformRotation == 90 || needTransformRotation == 270) {
            // Example: a 1000x500 view gives scale 0.5, so scaleX is 2 and scaleY is 0.5. The
            // rotated 500x1000 content then maps back to 1000x500. A 180-degree rotation needs no
            // scaling. A zero width yields a float Infinity rather than an exception.
            float scale = prevHeight / (prevWidth * 1F);
            float scaleX = 1f / scale;
            float scaleY = scale;
            matrix.postScale(scaleX, scaleY, pivotX, pivotY);
        }
        textureView.setTransform(matrix);
    }

    private void adjustVideoViewSize() {
        View view = getSurface();
        if (view == null) return;
        int width = view.getWidth();
        int height = view.getHeight();
        // Skips views not laid out yet and videos with no known height.
        if (height == 0 || mVideoHeight == 0) return;

        // Example: a 1920x1080 video in a 1080x1080 view gives vRatio 1.78 above 1.0, so the view
        // becomes 1080x607. Equal ratios leave the layout untouched.
        float vRatio = mVideoWidth * 1f / mVideoHeight;
        float sRatio = 1f * width / height;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The view's current size is used, so each call starts from the result of the previous
        // one.
        if (vRatio > sRatio) {
            layoutParams.width = width;
            layoutParams.height = (int) (width / vRatio);
            view.setLayoutParams(layoutParams);
        } else if (vRatio < sRatio) {
            layoutParams.height = height;
            layoutParams.width = (int) (height * vRatio);
            view.setLayoutParams(layoutParams);
        }
    }

    @Nullable
    private View getSurface() {
        if (mSurface == null) return null;
        // Null when no surface is set or the view has been garbage collected.
        return mSurface.get();
    }

    /**
     * Runs on the main thread via mHandler, so player getters are called there. Buffer progress is
     * posted once more.
     */
    private class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (mPlayer != null) {
                long pos = mPlayer.getCurrentPosition();
                long duration = mPlayer.getDuration();
                callOnProgress(pos, duration);
                int percent = mPlayer.getBufferedPercentage();
                long bufferPos = mPlayer.getContentBufferedPosition();
                callOnBufferProgress(bufferPos, duration, percent);
            }
        }
    }

    private void startProgressTrack() {
        // A single timer exists at a time, so repeated READY events do not stack trackers.
        if (mProgressTimer == null) {
            mProgressTimer = new Timer();
            // Ticks every 150 ms from time zero. The timer thread only posts, and the player is
            // never touched off the main thread.
            mProgressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.post(new ProgressRunnable());
                    }
                }
            }, 0, 150);
        }
    }

    private void stopProgressTrack() {
        if (mProgressTimer != null) {
            // A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and a new
            // Timer is made next time.
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    /**
     * Synchronous because its boolean result decides whether a rotation stays pending.
     */
    private boolean callOnVideoSizeChanged(int videoWidth, int videoHeight, int unAppliedRotationDegree, float pixelWidthHeightRatio) {
        if (onPlayStatusCallback != null) {
            return onPlayStatusCallback.onVideoSizeChanged(videoWidth, videoHeight, unAppliedRotationDegree, pixelWidthHeightRatio);
        }
        return false;
    }

    /**
     * Called directly, since both callers already run on the main thread.
     */
    private void callOnProgress(final long pos, final long duration) {
        if (onPlayStatusCallback != null) {
            onPlayStatusCallback.onProgress(pos, duration);
        }
    }
    /**
     * Like the other callOn methods below, nothing is delivered once release has cleared the
     * handler or when no callback is set.
     */
    private void callOnBufferProgress(final long bufferPos, final long duration, final int bufferPercent) {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onBufferProgress(bufferPos, duration, bufferPercent);
                }
            });
        }
    }

    private void callOnReady() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onReady();
                }
            });
        }
    }

    private void callOnPlay() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onPlay();
                }
            });
        }
    }

    private void callOnPause() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onPause();
                }
            });
        }
    }

    private void callOnLoading() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onLoading();
                }
            });
        }
    }

    private void callOnStop() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onStop();
                }
            });
        }
    }

    /**
     * isLoop is true for a loop transition and false for the final end of playback.
     */
    private void callOnComplete(final boolean isLoop) {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onComplete(isLoop);
                }
            });
        }
    }

    private void callOnError(final Exception error) {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onError(error);
                }
            });
        }
    }

    private void callOnSeekDone() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onSeekDone();
                }
            });
        }
    }

    private void callOnFirstFrameRender() {
        if (mHandler != null && onPlayStatusCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStatusCallback.onFirstFrameRender();
                }
            });
        }
    }

    /**
     * HLS callbacks are delivered synchronously on the listener's thread rather than posted.
     */
    private void callOnVideoDefinitionList(List<Format> videoDefinition) {
        if (onHlsStatusCallback != null) {
            onHlsStatusCallback.onVideoDefinitionList(videoDefinition);
        }
    }

    private void callOnFormatApply(int index) {
        if (onHlsStatusCallback != null) {
            onHlsStatusCallback.onFormatSelect(index);
        }
    }

    /**
     * Exoplayer使用的缓存路径
     *
     * @param context 上下文
     * @return 缓存路径
     */
    public static File getExoplayerCacheDir(Context context) {
        File file;
        String path = exoplayerCacheDir;
        // Without a configured path, the external "exoplayer" directory is used. If external
        // storage is unavailable, the app's external files root is returned without creating it,
        // and this can also be null.
        if (TextUtils.isEmpty(path)) {
            file = context.getExternalFilesDir("exoplayer");
            if (file == null) {
                return context.getExternalFilesDir("");
            }
        } else {
            file = new File(path);
        }
        if (!file.exists()) {
            // The mkdirs result is not checked, so the returned directory may not exist.
            file.mkdirs();
        }
        return file;
    }

    /**
     * 设置Exoplayer使用的缓存路径
     *
     * @param exoplayerCacheDir 路径文件夹
     */
    public static void setExoplayerCacheDir(String exoplayerCacheDir) {
        // Static, so it affects every player. It must be set before sources or caches are built to
        // take effect.
        BTVideoPlayer.exoplayerCacheDir = exoplayerCacheDir;
    }

    /**
     * @param path 输出的文件路径
     */
    public void saveMp4(String path) {
        // Reads only from the cache registered for the global ExoPlayer directory, using the
        // current mVideoUri string as key. It returns silently when nothing is cached.
        File file = getExoplayerCacheDir(mContext);
        if (file == null) return;
        String dir = file.getAbsolutePath();
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(dir);
        if (simpleCache != null && mVideoUri != null) {
            BTCachedContent cachedContent = simpleCache.getCahedContent(mVideoUri.toString());
            if (cachedContent == null) return;
            TreeSet<BTSimpleCacheSpan> spans = cachedContent.getSpans();
            if (spans == null || spans.isEmpty()) return;

            mergeMp4(spans, path);
        }
    }

    /**
     * 合并mp4文件
     *
     * @param cacheSpans 目标文件列表
     * @param fileName   输出的完整文件路径
     */
    private void mergeMp4(TreeSet<BTSimpleCacheSpan> cacheSpans, String fileName) {
        try {
            // Copies are done in 1024-byte chunks.
            byte[] tempByte = new byte[1024];
            File file = new File(fileName);
            // Opening with "rw" does not truncate, so an existing output file keeps any bytes that
            // the spans do not overwrite.
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(0);

            // 循环要合并的文件
            List<BTSimpleCacheSpan> list = new ArrayList<>(cacheSpans);
            for (int i = 0; i < list.size(); i++) {
                BTSimpleCacheSpan span = list.get(i);
                // Spans without a backing file are skipped, which leaves gaps at their offsets.
                if (span == null || span.file == null) continue;

                // Each span is written at its own byte offset, so the output mirrors the original
                // file layout rather than being appended.
                randomAccessFile.seek(span.position);
                FileInputStream fs = new FileInputStream(span.file);
                int readLength;
                while ((readLength = fs.read(tempByte)) != -1) {
                    randomAccessFile.write(tempByte, 0, readLength);
                }
                fs.close();
            }
            randomAccessFile.close();
        } catch (FileNotFoundException e) {
            // IO failures are printed and swallowed, which can leave the output partly written.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getCacheLength() {
        // Returns -1 when there is no directory, registered cache, cached content or span.
        File file = getExoplayerCacheDir(mContext);
        if (file == null) return -1;
        String dir = file.getAbsolutePath();
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(dir);
        if (simpleCache != null && mVideoUri != null) {
            BTCachedContent cachedContent = simpleCache.getCahedContent(mVideoUri.toString());
            if (cachedContent == null) return -1;
            TreeSet<BTSimpleCacheSpan> spans = cachedContent.getSpans();
            if (spans == null || spans.isEmpty()) return -1;

            long length = 0;
            List<BTSimpleCacheSpan> list = new ArrayList<>(spans);
            for (int i = 0; i < list.size(); i++) {
                BTSimpleCacheSpan span = list.get(i);
                if (span == null || span.file == null) continue;
                // Sums span lengths rather than the end offset. Example: spans at 0 and 5000 of
                // 1000 bytes each give 2000. A result of 0 means no span had a file.
                length += span.length;
            }
            return length;
        } else {
            return -1;
        }
    }
}
