/*
 * Shows one video full screen through BTVideoPlayer, with a play button, a seek bar, a loading
 * spinner, an error view and a bottom bar that hides itself. onCreate runs initViews, initData and
 * initPlayer in that order, because the player needs the texture view and the cache mode read from
 * the intent. When no playable URL is known, getRealVideoUrl asks CommonMgr for one, and the
 * "/auc/geturl" listener turns the reply into a signed URL that it passes to setVideoUrl. The
 * statusCallback player events update views on the UI thread and post SHOW_BOTTOM or HIDE_BOTTOM
 * to SafeHandler. The code shares state through mRequestId, mNeedAuc and mRealVideoUrl.
 */
package com.dw.edu.maths.baselibrary.video;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.auc.AucRes;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.RSAEncrypt;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.lang.ref.WeakReference;

public class SimpleVideoActivity extends BaseActivity {

    /**
     * Message codes for SafeHandler; HIDE_BOTTOM takes effect only while the video is playing (see
     * hideBottomView).
     */
    private static final int HIDE_BOTTOM = 1;
    private static final int SHOW_BOTTOM = 2;
    private static final String EXTRA_VIDEO_URL = "extra_video_url";
    private static final String EXTRA_AUTO_PLAY = "extra_auto_play";
    private static final String EXTRA_NEED_DECODE = "extra_need_decode";
    /**
     * Of these keys, EXTRA_PLAY_POSITION and EXTRA_REAL_VIDEO_URL appear only in the saved-state
     * Bundle, never in the launch intent.
     */
    private static final String EXTRA_PLAY_POSITION = "extra_play_position";
    private static final String EXTRA_REAL_VIDEO_URL = "extra_real_video_url";
    private static final String EXTRA_CACHE_MODE = "extra_cache_mode";
    private static final String EXTRA_LOG_TRACK_INFO = "extra_log_track_info";
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Created in initPlayer, then released and set to null in onDestroy; lifecycle callbacks check
     * for null for that reason.
     */
    public BTVideoPlayer mBtVideoPlay;
    public TextView mCurrentPosTv;
    public TextView mDurationTv;
    /**
     * Last position from onProgress, in ms; onSaveInstanceState stores it and a recreated activity
     * seeks to it in onCreate.
     */
    public long mLastPlayPosition = 0;
    public ImageView mPlayStatusImg;
    public SeekBar mSeekBar;
    /**
     * True while the user holds the seek bar thumb; onProgress and onBufferProgress then skip
     * their updates so the bar does not jump under the finger.
     */
    public boolean isDrag;
    /**
     * The address exactly as given in the intent (not decoded); this form is what getAucUrl
     * receives.
     */
    public String mVideoUrl;
    /**
     * The URL handed to the player; empty means a signed URL must still be fetched.
     */
    public String mRealVideoUrl;
    public TextureView mTextureView;
    public SafeHandler mHandler;
    public AspectRatioFrameLayout mAspectRatioFrameLayout;
    public View mMaskView;
    public boolean mAutoPlay;
    /**
     * When true, a tap on play or on the error view requests a new signed URL instead of playing;
     * set in onCreate, on an early 403 and on a signing failure, cleared on a successful reply.
     */
    public boolean mNeedAuc;
    /**
     * When false, no SHOW_BOTTOM or HIDE_BOTTOM message is ever sent, so the bottom bar keeps
     * whatever visibility it has.
     */
    public boolean mAutoDismiss = true;
    public View mErrorView;
    public View mBottomView;
    /**
     * 0 means no URL request is pending; otherwise it is the id from getAucUrl, used to match the
     * reply and to cancel in onDestroy.
     */
    public int mRequestId = 0;
    /**
     * Makes the mobile-network toast appear at most once per activity instance.
     */
    public boolean hasRemind4G = false;
    /**
     * The player's cache mode (PlayerParams): 1, the ExoPlayer cache, unless the intent says
     * otherwise.
     */
    public int mCacheMode = 1;

    /**
     * @param videoUrl 视频播放地址
     * @param needDecodeUrl 播放地址是否需要解密
     * @param autoPlay 是否自动播放
     */
    public static Intent buildIntent(Context context, String videoUrl, boolean needDecodeUrl, boolean autoPlay) {
        // The short form leaves out cache mode, log info and title, so initData falls back to
        // cache mode 1, no log info, and the layout's own title.
        Intent intent = new Intent(context, SimpleVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        intent.putExtra(EXTRA_NEED_DECODE, needDecodeUrl);
        return intent;
    }

    /**
     * @param cacheMode    播放器缓存方式 (PlayerParams)
     * @param logTrackInfo 页面日志信息
     * @param title        标题
     */
    public static Intent buildIntent(Context context, String videoUrl, boolean needDecodeUrl, boolean autoPlay,
                                     int cacheMode, String logTrackInfo, String title) {
        // Builds on the short form and adds the three extra values.
        Intent intent = buildIntent(context, videoUrl, needDecodeUrl, autoPlay);
        intent.putExtra(EXTRA_CACHE_MODE, cacheMode);
        intent.putExtra(EXTRA_LOG_TRACK_INFO, logTrackInfo);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    public final void hideStatusBar(){
        // Runs from onResume, so the window is made full screen again each time the screen comes
        // back to the front.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //布局位于状态栏下方
        //全屏
        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void hideBottomUIMenu() {
        // API 12 to 18 get hide-navigation plus fullscreen; API 19 and up also get the sticky
        // immersive flag; earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first, because initViews creates mLoadingImg, mTextureView and mHandler, which the
        // later steps use.
        setContentView(R.layout.activity_simple_video_play);
        initViews();
        initData();
        // Falls back to saved state only when the intent yields no playable URL; auto play then
        // defaults to true.
        if (TextUtils.isEmpty(mRealVideoUrl) && savedInstanceState != null) {
            mRealVideoUrl = savedInstanceState.getString(EXTRA_REAL_VIDEO_URL);
            mAutoPlay = savedInstanceState.getBoolean(EXTRA_AUTO_PLAY, true);
            mVideoUrl = savedInstanceState.getString(EXTRA_VIDEO_URL);

        }
        // Must follow initData and the restore above so the player gets the right cache mode and,
        // when one is known, the URL.
        initPlayer();
        if (savedInstanceState != null) {
            // Restores the position saved by onSaveInstanceState and seeks the new player there.
            mLastPlayPosition = savedInstanceState.getLong(EXTRA_PLAY_POSITION, 0);
            mBtVideoPlay.seek(mLastPlayPosition);
        }
        // Still no URL: mark it as needing a signed URL and start the request, which also shows
        // the spinner.
        if (TextUtils.isEmpty(mRealVideoUrl)) {
            mNeedAuc = true;
            getRealVideoUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBtVideoPlay != null) {
            mBtVideoPlay.onResume();
        }
        hideStatusBar();
        hideBottomUIMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBtVideoPlay != null) {
            mBtVideoPlay.onStop();
            // The player has stopped, so the button shows the play icon again.
            mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtVideoPlay != null) {
            mBtVideoPlay.release();
            mBtVideoPlay = null;
        }
        // Cancels a request that is still pending; its reply would otherwise reach a destroyed
        // screen.
        if (mRequestId != 0) {
            BTEngine.singleton().getCommonMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both URL forms and auto play so onCreate can rebuild the screen without the
        // intent's decode step.
        outState.putLong(EXTRA_PLAY_POSITION, this.mLastPlayPosition);
        outState.putString(EXTRA_REAL_VIDEO_URL, mRealVideoUrl);
        outState.putString(EXTRA_VIDEO_URL, mVideoUrl);
        outState.putBoolean(EXTRA_AUTO_PLAY, mAutoPlay);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already read the same keys; it only resets these fields and
        // neither seeks nor sets the player's URL.
        mLastPlayPosition = savedInstanceState.getLong(EXTRA_PLAY_POSITION);
        mRealVideoUrl = savedInstanceState.getString(EXTRA_REAL_VIDEO_URL);
        mVideoUrl = savedInstanceState.getString(EXTRA_VIDEO_URL);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles replies to getAucUrl and builds the playable URL from them.
        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Drops replies that carry no id or belong to another request; for example, with
                // mRequestId 5, a reply for 3 is ignored.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Cleared before either branch so a later tap can start a new request.
                mRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    mNeedAuc = false;
                    AucRes aucRes = (AucRes) msg.obj;
                    if (aucRes == null) {
                        return;
                    }
                    Long id = new BTUrlHelper(SimpleVideoActivity.this).getUserId();
                    // A missing user id is signed as -1.
                    long uid = id == null ? -1 : id;
                    String url = aucRes.getUrl();
                    // Tries PwdMaker.decode first and keeps the raw URL when that yields an empty
                    // string.
                    url = PwdMaker.decode(url);
                    if (TextUtils.isEmpty(url)) {
                        url = aucRes.getUrl();
                    }
                    // Cuts off everything from the last '?', e.g. "a/v.mp4?x=1" becomes "a/v.mp4",
                    // before sign and token are appended.
                    if (!TextUtils.isEmpty(url) && -1 != url.lastIndexOf("?")) {
                        url = url.substring(0, url.lastIndexOf("?"));
                    }
                    String key = aucRes.getKey();
                    String token = aucRes.getToken();
                    try {
                        // The signed text is the user id and the token joined by '_', e.g. uid 42
                        // and token "t" give "42_t". If encryption throws, the error view is shown
                        // and the next tap asks for a new signed URL.
                        String sign = RSAEncrypt.encrypt(uid + "_" + token, key);
                        mRealVideoUrl = url + "?sign=" + sign + "&token=" + token;
                        // Uses the current mAutoPlay; a tap that started the request set it to
                        // true, so the video starts at once.
                        setVideoUrl(mRealVideoUrl, mAutoPlay);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mNeedAuc = true;
                        hideLoading();
                        mErrorView.setVisibility(View.VISIBLE);
                        mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                        if (mAutoDismiss && mHandler != null) {
                            mHandler.sendEmptyMessage(SHOW_BOTTOM);
                        }
                    }

                } else {
                    // Request failed: show the error view, the play icon and the bottom bar;
                    // mNeedAuc is left unchanged here.
                    hideLoading();
                    mErrorView.setVisibility(View.VISIBLE);
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_BOTTOM);
                    }

                    // Prefers the server's error text; without one, arg1 is passed to showError.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(SimpleVideoActivity.this, getErrorInfo(msg));
                    }else {
                        CommonUI.showError(SimpleVideoActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    public final void initViews() {
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.getLeftImage().setImageResource(R.drawable.ic_nav_back_white);
        // Back arrow in white over a transparent bar so the bar sits on top of the video.
        titleBarV1.setTitleBarBackgroundColor(android.R.color.transparent);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleBarV1.setTitleText(title);
        }
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mTextureView = findViewById(R.id.texture_view);
        mAspectRatioFrameLayout = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        mMaskView = findViewById(R.id.img_surface_mask);
        mBottomView = findViewById(R.id.layout_bottom_bar);
        // A full-screen touch overlay: each touch shows the bar and, while playing, schedules a
        // hide after 3 s. Removing pending HIDE_BOTTOM first stops an earlier touch's timer from
        // hiding the bar too soon. Returning false leaves the event unconsumed.
        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAutoDismiss && mHandler != null) {
                    mHandler.removeMessages(HIDE_BOTTOM);//防止底部条重复弹出
                    mHandler.sendEmptyMessage(SHOW_BOTTOM);
                    if (mBtVideoPlay.isPlaying()) {
                        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);
                    }
                }
                return false;
            }
        });
        // Must be assigned before showLoading at the end of this method uses it.
        mLoadingImg = findViewById(R.id.img_loading);
        mErrorView = findViewById(R.id.tv_video_error);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                mErrorView.setVisibility(View.GONE);
                // Retry: fetch a signed URL if one is needed or a request is pending. While a
                // request is pending, getRealVideoUrl sends no new one, but setting mAutoPlay
                // makes the pending reply start playback.
                if(mNeedAuc || mRequestId != 0) {
                    mAutoPlay = true;
                    getRealVideoUrl();
                } else {
                    mBtVideoPlay.play();
                }

            }
        });
        mPlayStatusImg = (ImageView) findViewById(R.id.img_play_status);
        mPlayStatusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // Same choice as the error view; once a URL is in place the button toggles between
                // play and pause.
                if (mNeedAuc || mRequestId != 0) {
                    mAutoPlay = true;
                    getRealVideoUrl();
                } else {
                    mBtVideoPlay.playOrPause();
                }
            }
        });

        mCurrentPosTv = (TextView) findViewById(R.id.tv_current_pos);
        mDurationTv = (TextView) findViewById(R.id.tv_total_pos);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The bar works in thousandths of the duration; a change the user makes maps back to a
        // time, e.g. duration 120000 ms and progress 250 give a seek to 30000 ms.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user seek, so setProgress calls from onProgress do not
                // feed back into the player.
                if (fromUser) {
                    long pos = mBtVideoPlay.getVideoDuration() * progress / 1000;
                    mBtVideoPlay.seek(pos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDrag = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDrag = false;
            }
        });
        // The spinner stays up until the first frame renders or an error hides it.
        showLoading();
        // Created last; handlers and callbacks test mHandler for null in case they run before this
        // line.
        mHandler = new SafeHandler(this);
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
            boolean needDecode = intent.getBooleanExtra(EXTRA_NEED_DECODE, false);
            String videoUrl = mVideoUrl;
            // Only the local copy is decoded, so mVideoUrl keeps the form that getAucUrl expects.
            if (needDecode) {
                videoUrl = PwdMaker.decode(mVideoUrl);
            }
            // A URL that CommonMgr.needAuc does not flag plays directly; otherwise mRealVideoUrl
            // stays unset and onCreate requests a signed one.
            if (!CommonMgr.needAuc(videoUrl)) {
                mRealVideoUrl = videoUrl;
            }
            // Defaults: auto play on, cache mode 1; mLogTrack is inherited.
            mAutoPlay = intent.getBooleanExtra(EXTRA_AUTO_PLAY, true);
            mCacheMode = intent.getIntExtra(EXTRA_CACHE_MODE, 1);
            mLogTrack = intent.getStringExtra(EXTRA_LOG_TRACK_INFO);
        }
    }

    public final void initPlayer() {
        PlayerParams params = new PlayerParams();
        params.setCacheMode(mCacheMode);
        params.setTextureView(mTextureView);
        mBtVideoPlay = new BTVideoPlayer(this, params);
        // The callback is attached before any URL is set so the first status events reach it.
        mBtVideoPlay.setOnPlayStatusCallback(statusCallback);
        if (!TextUtils.isEmpty(mRealVideoUrl)) {
            try {
                // Any exception while setting the URL closes the screen.
                setVideoUrl(mRealVideoUrl, mAutoPlay);
            }catch (Exception e) {
                finish();
            }
        }
    }

    public final void setVideoUrl(String videoUrl, boolean autoPlay) {
        // Every URL is given together with FileConfig's ExoPlayer cache path.
        String cacheFile = FileConfig.getExoCachePath(this);
        mBtVideoPlay.setVideoUrl(videoUrl, cacheFile);
        // With autoPlay false the media is only prepared and waits for a tap on play.
        if (autoPlay) {
            mBtVideoPlay.play();
        }
    }

    /**
     * Each view change is wrapped in runOnUiThread, so the views are updated on the UI thread
     * whichever thread the player calls from.
     */
    public SimpleOnPlayStatusCallback statusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mMaskView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException httpDataSourceException = (HttpDataSource.InvalidResponseCodeException) e;
                // A 403 at or before byte 5000 marks the signed URL as needing renewal, so the
                // next tap fetches a new one; a 403 at byte 10000, for example, leaves mNeedAuc
                // alone and the retry simply plays again.
                if (httpDataSourceException.responseCode == 403 && httpDataSourceException.dataSpec.position <= 5000) {
                    mNeedAuc = true;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mErrorView.setVisibility(View.VISIBLE);
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_BOTTOM);
                    }
                }
            });
            // Adds a network-unavailable message on top of the error view when the device is
            // offline.
            if (!NetWorkUtils.networkIsAvailable(SimpleVideoActivity.this)) {
                CommonUI.showError(SimpleVideoActivity.this, R.string.err_network_unavaliable);
            }
        }

        @Override
        public void onReady() {
            super.onReady();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mErrorView.setVisibility(View.GONE);
                    // The total length can be shown before playback starts.
                    long allLen = mBtVideoPlay.getVideoDuration();
                    mDurationTv.setText(transformTime(allLen));
                }
            });
        }

        @Override
        public void onLoading() {
            super.onLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mErrorView.setVisibility(View.GONE);
                    showLoading();
                }
            });
        }

        @Override
        public void onPlay() {
            super.onPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_pause);
                    hideLoading();
                    // The first play on a mobile network shows a toast once; later plays stay
                    // silent.
                    if (!hasRemind4G && NetWorkUtils.isMobileNetwork(SimpleVideoActivity.this)) {
                        hasRemind4G = true;
                        ToastUtils.show(SimpleVideoActivity.this, R.string.str_4g_play_video_2);
                    }
                }
            });
            // Schedules the bar to hide 3 s after playback starts; SafeHandler was created on the
            // UI thread, so it runs there.
            if (mAutoDismiss && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_BOTTOM);
                    }
                }
            });
        }

        @Override
        public void onProgress(final long current, final long duration) {
            super.onProgress(current, duration);
            // Skipped while dragging; mLastPlayPosition then also keeps its last value.
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLastPlayPosition = current;
                    // Same thousandths scale as the seek bar, e.g. 30000 of 120000 ms gives 250.
                    int seekProgress = (int) (current * 1000 / duration);
                    mSeekBar.setProgress(seekProgress);
                    String currentTime = transformTime(current);
                    mCurrentPosTv.setText(currentTime);
                    String durationTime = transformTime(duration);
                    mDurationTv.setText(durationTime);
                }
            });
        }

        @Override
        public void onBufferProgress(final long current, final long duration) {
            super.onBufferProgress(current, duration);
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Buffered amount on the same scale, drawn as the bar's secondary progress.
                    int seekProgress = (int) (current * 1000 / duration);
                    mSeekBar.setSecondaryProgress(seekProgress);
                }
            });
        }

        @Override
        public boolean onVideoSizeChanged(final int width, final int height, int unAppliedRotationDegrees) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    // Fits the frame to the video's ratio, e.g. 1920 by 1080 gives about 1.78;
                    // returning true reports the size change as handled.
                    mAspectRatioFrameLayout.setAspectRatio(width * 1.0f / height);
                }
            });
            return true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Sends the local broadcast "action_video_complete" so other listeners in the app
            // learn that playback finished.
            BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(new Intent("action_video_complete"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_BOTTOM);
                    }
                }
            });
        }

        // Formats ms as mm:ss with no hours field, so minutes keep counting past 59, e.g. 3725000
        // ms gives 3725 s and "62:05".
        public final String transformTime(long ms) {
            long seconds = ms / 1000;
            int allMinute = (int) (seconds / 60);
            int second = (int) (seconds % 60);
            String minuteStr = allMinute < 10 ? "0" + allMinute : allMinute + "";
            String secondStr = second < 10 ? "0" + second : second + "";
            String timeStr = minuteStr + ":" + secondStr;
            return timeStr;
        }
    };

    public final void hideLoading() {
        // Stops the endless rotation started in showLoading and hides the spinner.
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
    }


    /**
     * Holds the activity only weakly, so delayed messages do not keep a finished activity alive;
     * it runs on the thread that created it in initViews.
     */
    private static class SafeHandler extends Handler {

        public WeakReference<SimpleVideoActivity> mActivity;

        public SafeHandler(SimpleVideoActivity activity) {
            this.mActivity = new WeakReference<SimpleVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleVideoActivity activity = mActivity.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_BOTTOM:
                    activity.hideBottomView();
                    break;
                case SHOW_BOTTOM:
                    activity.showBottomView();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * The spinner view, assigned in initViews and driven by showLoading and hideLoading.
     */
    public View mLoadingImg;

    public final void hideBottomView() {
        // Hides only while playing, so a delayed HIDE_BOTTOM that arrives after a pause or an
        // error leaves the bar showing.
        if (mBtVideoPlay != null && mBtVideoPlay.isPlaying()) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    public final void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
    }


    public final void showLoading() {
        // Clearing first keeps repeated calls from stacking animations.
        this.mLoadingImg.clearAnimation();
        this.mLoadingImg.setVisibility(View.VISIBLE);
        // The spinner turns about its own center.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // One full turn every 1.5 s at constant speed.
        rotateAnimation.setDuration(1500L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The animation repeats until clearAnimation is called in hideLoading or showLoading.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillEnabled(true);
        // Keeps the last rotation frame applied when the animation stops.
        rotateAnimation.setFillAfter(true);
        this.mLoadingImg.startAnimation(rotateAnimation);
    }

    public void getRealVideoUrl() {
        // At most one request is in flight; calls made while it is pending do nothing, which keeps
        // the reply matched by mRequestId.
        if (mRequestId == 0) {
            showLoading();
            mRequestId = BTEngine.singleton().getCommonMgr().getAucUrl(mVideoUrl);
        }
    }

    @Override
    public String getPageName() {
        // Page name this screen reports to BaseActivity.
        return "Math_VideoPlay";
    }
}
