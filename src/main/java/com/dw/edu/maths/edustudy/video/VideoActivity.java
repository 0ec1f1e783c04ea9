/*
 * Runs a full-screen landscape player for one course video. onCreate reads the launch intent,
 * builds a BTVideoPlayer on the TextureView, and then either plays or pauses behind a
 * continue-or-replay dialog when a resume position is stored. Player events arrive through
 * mStatusCallback, which drives the spinner, seek bar, labels, error view and the
 * ParentInteractExtra hooks, and which on some errors retries once through prepare. SafeHandler
 * queues show and hide requests for the bars, and gestures toggle the bars, play or pause, and
 * seek. The resume position is stored per lesson, course and section on stop and on error.
 */
package com.dw.edu.maths.edustudy.video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.UriUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BtimeSwitcher;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.BTHttpDNS;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.NotchUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTDeviceInfoUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.MD5FileNameGenerator;
import com.dw.edu.maths.baselibrary.utils.NetWorkSpeedUtils;
import com.dw.edu.maths.baselibrary.utils.RSAEncrypt;
import com.dw.edu.maths.baselibrary.view.DoubleTapClickListener;
import com.dw.edu.maths.edubean.auc.AucRes;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.video.extra.ParentInteractExtra;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

/**
 * 播放视频
 */
public class VideoActivity extends BaseActivity {

    /**
     * Lesson, course and section ids from the intent, -1 when absent; together they key the stored
     * resume position and the CourseSection lookup in initData.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    /**
     * When true, dealWithOnComplete closes the activity instead of passing completion to the
     * extra.
     */
    private boolean mIsSimpleVideo = false;//是否需要跳转到完成页
    private TextureView mTextureView;
    /**
     * Remote URL from the intent, or the signed URL after an auc reply; the cache retry in onError
     * only runs when it starts with http.
     */
    private String mVideoUrl;
    /**
     * Resolved source that prepare hands to the player; setting it to null makes prepare resolve
     * again, which is how the onError retries force a fresh lookup.
     */
    private Uri mVideoUri;
    /**
     * Unsigned URL that CommonMgr.needAuc checks on replay and that is sent to getAucUrl to get a
     * signed address.
     */
    private String mOriginVideoUrl;
    /**
     * Path of the on-disk copy named from an MD5 of the URL; prepare prefers it when the file
     * exists, and a source error deletes it before retrying.
     */
    private String mLocalFile;
    /**
     * Analytics context; every event in this class is sent only when it is non-empty.
     */
    private String mLogTrackInfo;
    /**
     * 播放器
     */
    private BTVideoPlayer mBtVideoPlayer;
    /**
     * Set the first time the mobile-network overlay appears, so it shows at most once per
     * activity.
     */
    private boolean mNet4GHasBeenRemind;//是否已经显示过移动网络提醒
    private TextView mCurrentPosTv;
    /**
     * 视频总时长
     */
    private TextView mTotalDurationTv;
    /**
     * Its progress is a 0-100 percentage of mDuration, not milliseconds.
     */
    private AppCompatSeekBar mSeekBar;
    /**
     * True while a bar fade runs; single taps are ignored meanwhile, and onDestroy clears
     * animations only when it is set.
     */
    private boolean isAnimating;
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch; onProgress and onBufferProgress
     * skip updates meanwhile so the thumb does not jump under the finger.
     */
    private boolean isDrag;//拖拽状态中
    /**
     * Set to null in onDestroy, so every use checks for null first.
     */
    private SafeHandler mHandler;
    // 开始时间
    private long mStartTime;
    //结束时间
    private long mEndTime;
    /**
     * 驻留总时间
     */
    private long mStayTotalDuration;
    //记录活动开始驻留的时间
    private long mStayStartTime;

    /**
     * Set by dealWithOnComplete and cleared by dealWithOnStart; while set, onStop stores a resume
     * position of 0.
     */
    private boolean isVideoComplete;//是否视频播放完成

    /**
     * Message codes handled by SafeHandler.
     */
    private static final int HIDE_ALL_BAR = 1;//隐藏所有bar
    private static final int SHOW_ALL_BAR = 0x2;//显示所有bar
    private static final int SHOW_SOME_BAR = 0x3;//显示某些bar
    private static final int SHOW_SPEED = 0x4;//显示网速

    /**
     * Registered with the local broadcast manager for action_change_to_4g and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mNetStatusReceiver;//网络状态广播接收器
    private BroadcastReceiver mWifiStatusReceiver;

    /**
     * initData always creates it, with or without section data; it receives start, pause, progress
     * and completion events and may consume taps and back presses.
     */
    private ParentInteractExtra videoExtra;//特殊View
    private AspectRatioFrameLayout mAspectRatioFrameLayout;//视频容器
    private View mLoadingImg;
    private ImageView mPlayView;
    private String mVideoTitle;//视频标题
    private TextView mBackTv;//视频标题返回
    private FrameLayout mTitleBar;
    private View mErrorView;
    private TextView mErrorTv;
    private ImageView mIvErrorBg;
    private View mMobilePlayView;
    /**
     * Hidden when onFirstFrameRender fires.
     */
    private View mMaskView;//视频划过镂空的遮罩View
    private TextView mTvMobilePlay;
    /**
     * initViews fills these in landscape terms: mScreenWidth comes from getScreenHeight, and
     * mScreenHeight from getScreenWidth plus the status bar height; onVideoSizeChanged uses both
     * to compute side padding.
     */
    private int mScreenWidth, mScreenHeight;//手机屏幕的高度 正方向的高度
    /**
     * Holds the views added by showSpecialView; it is padded to the video width like the bars.
     */
    private FrameLayout mSpecialContainer;//特殊view的父布局
    private LinearLayout mControlLayout;

    private GestureDetector mVideoLayoutGesture;

    /**
     * Both in milliseconds; mCurrentPos follows progress ticks and is moved directly by swipe
     * seeking.
     */
    private long mCurrentPos;//视频当前进度
    private long mDuration;//视频总进度

    /**
     * Once a frame has shown, showErrorView hides the error background and text so the last frame
     * stays visible.
     */
    private boolean mFirstFrameVisible;//第一帧是否显示，影响onError时的显示

    /**
     * Gates every message this class posts to mHandler; nothing here changes it, so the automatic
     * show and hide always run.
     */
    private boolean mAutoDismiss = true;//是否自动消失
    /**
     * Id of the pending auc URL request, 0 when none; the /auc/geturl listener ignores replies
     * with any other id.
     */
    private int mRequestId;
    /**
     * Set by user seeks and cleared by onPlay or by the next onLoading, so the buffering a seek
     * causes is not reported.
     */
    private boolean mUserFastWard;
    private View mGestureView;//手势操作页面
    private TextView mTvGestureCurrentTime, mTvGestureTotalTime;
    private ProgressBar mGestureProgressBar;

    private NetWorkSpeedUtils mNetWorkSpeedUtil;
    /**
     * Latest speed string from SHOW_SPEED messages, sent along in Play_Loading reports.
     */
    private String mNetSpeed;

    /**
     * 是否使用了httpDNS
     */
    private boolean mUseHttpDns;

    /**
     * The first buffering is never reported; onLoading clears this flag after its first call.
     */
    private boolean mFirstLoading = true;//是否首次缓冲，首次缓冲不上报

    /**
     * Window settings come before super.onCreate and setContentView, because requestWindowFeature
     * must precede content. The handler is created before initViews and the speed monitor, which
     * both use it. initData must run before initPlayer so that mVideoUri and the ids are set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature is requested only on screens without a notch.
        if (!NotchUtils.hasNotchInScreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Screen capture is blocked except on the two device brands excluded here.
        if (!BTDeviceInfoUtils.isHuawei() && !BTDeviceInfoUtils.isVivo()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//不允许截屏
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        hideStatusBar();
        mHandler = new SafeHandler(this);
        initViews();

        /* 解析和打开视频 */
        long lastPos = initData();//获取加载参数
        // mStartTime holds the starting playback position in ms, not a clock time; it is reset to
        // 0 if the user picks replay in the dialog.
        mStartTime = lastPos;
        initPlayer();
        // With a saved position the player is paused while the dialog asks whether to continue.
        // Otherwise play starts, which can itself stop at the mobile-network overlay, and Id1 0
        // logs a start from the beginning.
        if (lastPos > 0) {
            pause();
            showLastVideoPosDialog(lastPos);
        } else {
            play();
            if (!TextUtils.isEmpty(mLogTrackInfo)) {
                HashMap<String, String> logEvent = new HashMap<>(2);
                logEvent.put("Type1", "State");
                logEvent.put("Id1", "0");
                AliAnalytics.logStudyEventV3("Math_Interaction_Video_Play", "Manual_Play_Video", mLogTrackInfo, logEvent);
            }
        }

        // A local broadcast about switching to 4G can show the one-time mobile overlay during
        // playback, without the resume check.
        mNetStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showChangeToMobileNetDialog(false);
            }
        };
        IntentFilter mobileFilter = new IntentFilter("action_change_to_4g");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(mNetStatusReceiver, mobileFilter);

        //监听网速
        mNetWorkSpeedUtil = new NetWorkSpeedUtils(this, mHandler);
        // The speed monitor gets mHandler; it is stopped in onDestroy.
        mNetWorkSpeedUtil.startShowNetSpeed();

    }


    /**
     * Restarts the stay timer, so each onResume/onStop pair adds one interval to
     * mStayTotalDuration.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.onResume();
        }
        // Applies the immersive flags again each time the activity returns to the foreground.
        hideBottomUiMenu();
        mStayStartTime = System.currentTimeMillis();
    }

    /**
     * Saves the resume point on leaving. A position over one second in an unfinished video is
     * stored; anything else is stored as 0, so the next launch starts fresh. Example: stopping at
     * 45000 ms stores 45000, while stopping at 800 ms or after completion stores 0.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.onStop();
        }
        mPlayView.setImageResource(R.drawable.ic_video_play);
        if (!isVideoComplete && mCurrentPos > 1000)
            //如果视频没完成，记录当前位置
            StudyEngine.singleton().getStudySpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, mCurrentPos);
        else
            StudyEngine.singleton().getStudySpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
        // Adds the wall-clock time since the last onResume.
        mStayTotalDuration = mStayTotalDuration + (System.currentTimeMillis() - mStayStartTime);
    }

    /**
     * Tears down the player, handler, animations, receivers and speed monitor. Then it sends
     * Play_Video with the start position, the last progress position and the total foreground
     * time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.release();
        }
        // Removing HIDE_ALL_BAR drops the delayed 5-second hide; setting the field to null makes
        // later callbacks skip posting.
        if (mHandler != null) {
            mHandler.removeMessages(HIDE_ALL_BAR);
            mHandler = null;
        }
        if (isAnimating) {
            mTitleBar.clearAnimation();
            mControlLayout.clearAnimation();
        }
        if (mNetStatusReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(mNetStatusReceiver);
            mNetStatusReceiver = null;
        }
        // Errors while unregistering are swallowed so the rest of the teardown still runs.
        if (mWifiStatusReceiver != null) {
            try {
                unregisterReceiver(mWifiStatusReceiver);
            } catch (Exception e) {
            }
            mWifiStatusReceiver = null;
        }
        if (mNetWorkSpeedUtil != null) {
            mNetWorkSpeedUtil.stopShowSpeed();
        }

        if(!TextUtils.isEmpty(mLogTrackInfo)){
            HashMap<String, String> logEvent = new HashMap<>();
            logEvent.put("StarTtime", String.valueOf(mStartTime));
            // EndTime is the last position from onProgress, not a clock time.
            logEvent.put("EndTime", String.valueOf(mEndTime));
            logEvent.put("Duration", String.valueOf(mStayTotalDuration));
            AliAnalytics.logStudyEventV3("Math_Interaction_Video_Play", "Play_Video", mLogTrackInfo, logEvent);
        }

    }


    /**
     * Releases the player as soon as the activity starts finishing and sets it to null. onDestroy
     * therefore does not release it a second time, and posted dialog runnables skip play.
     */
    @Override
    public void finish() {
        super.finish();
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.release();
            mBtVideoPlayer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 隐藏状态栏
     */
    private void hideStatusBar() {
        // The full-screen window flag plus the immersive sticky flags hide both the status bar and
        // the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 隐藏底部虚拟键盘
     */
    private void hideBottomUiMenu() {
        // 隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    /**
     * Resolves mVideoUri and loads it into the current player. It prefers an existing local file,
     * then the remote URL with its host possibly swapped for an HttpDNS address. With openProgress
     * it also seeks to the stored resume position. Only the onError retries call it, after setting
     * mVideoUri to null.
     */
    private void prepare(boolean openProgress) {

        // 此处为进行HttpDNS的请求
        mUseHttpDns = false;
        // Connection: close is sent on every request; checkHttpDns may add a Host header.
        HashMap<String, String> httpHeaders = new HashMap<>(1);
        httpHeaders.put("Connection", "close");
        // A null uri means a fresh resolve, as after an onError retry.
        if (mVideoUri == null) {
            // 如果mVideoUri为空，赋值为url
            // 如果url存在缓存 赋值为缓存的地址
            //先设置本地uri
            if (!TextUtils.isEmpty(mLocalFile) && BTFileUtils.isFileExist(mLocalFile)) {
                // A cached file wins over the network.
                try {
                    mVideoUri = Uri.fromFile(new File(mLocalFile));
                } catch (Exception e) {
                }
            }
            // The remote URL goes through HttpDNS only when no local file was used.
            if (mVideoUri == null && !TextUtils.isEmpty(mVideoUrl)) {
                String defVideoUrl = checkHttpDns(mBtVideoPlayer, mVideoUrl, httpHeaders);
                try {
                    if (TextUtils.isEmpty(defVideoUrl)) {
                        mVideoUri = Uri.parse(mVideoUrl);
                    } else {
                        mVideoUri = Uri.parse(defVideoUrl);
                    }
                } catch (Exception e) {
                }
            }
        } else if (!isLocal(mVideoUri)) {
            // 没有缓存，尝试httpDNS
            String defVideoUrl = checkHttpDns(mBtVideoPlayer, mVideoUri.toString(), httpHeaders);
            // An already-set remote uri also goes through HttpDNS; an empty result falls back to
            // parsing mVideoUrl.
            try {
                if (TextUtils.isEmpty(defVideoUrl)) {
                    mVideoUri = Uri.parse(mVideoUrl);
                } else {
                    mVideoUri = Uri.parse(defVideoUrl);
                }
            } catch (Exception e) {
            }
        }


        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.setHttpHeaders(httpHeaders);

            mBtVideoPlayer.setVideoUrl(mVideoUri, mLocalFile);

            if (openProgress) {
                long lastPos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
                // A stored 0 still takes the seek branch, so any value of 0 or more seeks with
                // autoplay; only a negative value calls play directly.
                if (lastPos >= 0) {
                    mBtVideoPlayer.seek(lastPos, true);
                } else {
                    mBtVideoPlayer.play();
                }
            }
        }
    }

    //判断视频是否在本地
    public static boolean isLocal(Uri contentUri) {
        // Null counts as remote.
        if (contentUri == null) {
            return false;
        }
        return UriUtils.isLocalUri(contentUri) || UriUtils.isFileUri(contentUri);
    }

    /**
     * 做一些异步的httpDNS操作
     */
    private String checkHttpDns(BTVideoPlayer player, String videoUrl, HashMap<String, String> httpHeaders) {
        // Returns null when there is no player or URL, when HttpDNS was turned off by an earlier
        // failure, or when the switch is off; prepare then parses the URL unchanged.
        if (player == null || TextUtils.isEmpty(videoUrl) || !allowDNS || !BtimeSwitcher.isHttpDNSOpen()) {
            return null;
        }
        try {
            Uri uriUrl = Uri.parse(videoUrl);
            String host = uriUrl.getHost();
            String hostIp = BTHttpDNS.getIpByHostAsync(host);
            // If no IP is available, the URL comes back unchanged and mUseHttpDns stays false.
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(hostIp)) {
                mUseHttpDns = true;
                // Every occurrence of the host text in the URL becomes the IP, and the Host header
                // carries the original name. mUseHttpDns tells onError that this address came from
                // HttpDNS.
                videoUrl = videoUrl.replace(host, hostIp);
                httpHeaders.put("Host", host);
            }
            return videoUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turned off by onError after an HTTP or SSL failure on an HttpDNS address, or during some
     * cache retries; nothing turns it back on for this activity.
     */
    private boolean allowDNS = true;//是否允许使用HttpDNS
    /**
     * Count of retries for the current player. Building a new player resets it, and every retry
     * requires it to be 0, so each player retries at most once.
     */
    private int tryTime = 0;

    /**
     * Finds the views and wires the back button, the gesture detector on the video container, the
     * replay and play buttons, and the seek bar. It also records the screen size and starts the
     * spinner, which runs until the first frame, play or an error.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mSpecialContainer = (FrameLayout) findViewById(R.id.layout_special_view_container);
        mTitleBar = (FrameLayout) findViewById(R.id.layout_video_title_bar);
        mControlLayout = (LinearLayout) findViewById(R.id.layout_video_control_bar);
        BTViewUtils.setViewVisible(mControlLayout);
        mBackTv = (TextView) findViewById(R.id.tv_video_back);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // If the extra consumes the press, the activity stays open.
                if (null != videoExtra && videoExtra.onBackPressed()) {
                    return;
                }
                finish();
            }
        });

        DoubleTapClickListener mVideoLayoutGestureListener = new DoubleTapClickListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The extra gets first chance at each gesture; when it returns true, the gesture
                // stops here.
                if (null != videoExtra && videoExtra.onSingleTapConfirmed()) {
                    return true;
                }
                // Taps during a fade are ignored so that bar state and animation stay in step.
                if (!isAnimating) {
                    // With both bars visible, a tap while playing hides them, and a tap while
                    // paused keeps them and only cancels the pending auto-hide. Otherwise the bars
                    // fade in.
                    if (BTViewUtils.isViewVisible(mControlLayout) && BTViewUtils.isViewVisible(mTitleBar)) {
                        if (mBtVideoPlayer != null && mBtVideoPlayer.isPlaying()) {
                            hideTopAndBottomBar();//如果正在播放，不需要弹出，需要隐藏自动隐藏
                            if (mHandler != null)
                                mHandler.removeMessages(HIDE_ALL_BAR);
                        } else {
                            if (mHandler != null)
                                mHandler.removeMessages(HIDE_ALL_BAR);
                        }
                    } else {
                        showTopAndBottomBar(true);
                    }

                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != videoExtra && videoExtra.onDoubleTap()) {
                    return true;
                }
                // A double tap toggles playback.
                playOrPause();
                return true;
            }

            /**
             * 水平滑动时按滑动距离调整播放进度
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Seeks only when the extra shows no special view and the drag is more horizontal
                // than vertical; playback pauses while dragging.
                if (null != videoExtra && !videoExtra.isSpecialViewShow() && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    if (mBtVideoPlayer != null && mBtVideoPlayer.isPlaying()) {
                        mBtVideoPlayer.pause();
                    }
                    //水平手势
                    float scrollPos = (-distanceX) / VideoActivity.this.mScreenHeight;
                    // distanceX is the change since the last event and is positive when the finger
                    // moves left, hence the negation. Example: a 108 px step to the right with
                    // mScreenHeight 1080 gives 0.1, which moves forward 10% of the duration.
                    updateProgressBar(scrollPos);
                    if (null != mBtVideoPlayer) {
                        // Every scroll step seeks with autoplay.
                        mBtVideoPlayer.seek(mCurrentPos, true);
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            /**
             * Notified when a tap occurs with the up {@link MotionEvent}
             * that triggered it. This will be triggered immediately for
             * every up-event received.
             *
             * @param e The up motion event that completed the first tap
             * @return true if the event is consumed, else false
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }


        };
        mVideoLayoutGesture = new GestureDetector(this, mVideoLayoutGestureListener);
        // Registering the listener for double taps lets onSingleTapConfirmed and onDoubleTap fire.
        mVideoLayoutGesture.setOnDoubleTapListener(mVideoLayoutGestureListener);

        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mAspectRatioFrameLayout = (AspectRatioFrameLayout) findViewById(R.id.surface_container);

        mAspectRatioFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true keeps the whole gesture here. When the detector does not consume
                // the final ACTION_UP, the seek overlay is hidden, which ends a swipe seek.
                boolean touchEnd = event.getAction() == MotionEvent.ACTION_UP;
                if (!mVideoLayoutGesture.onTouchEvent(event) && touchEnd) {
                    ViewUtils.setViewGone(mGestureView);
                }
                return true;
            }
        });
        mErrorView = findViewById(R.id.layout_video_error);
        // The error layout swallows touches so the gestures underneath do not fire.
        BTViewUtils.setOnTouchListenerReturnTrue(mErrorView);
        mErrorTv = (TextView) findViewById(R.id.tv_video_error);
        mIvErrorBg = (ImageView) findViewById(R.id.iv_error_bg);
        findViewById(R.id.tv_video_error_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // URLs that need auc signing are requested again asynchronously; others rebuild
                // the player and resume from the stored position.
                if (CommonMgr.needAuc(mOriginVideoUrl)) {
                    getRealVideoUrl();
                } else {
                    initPlayer();
                    long lastPos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
                    mBtVideoPlayer.seek(lastPos, true);
                    mBtVideoPlayer.play();
                }

            }
        });


        mPlayView = (ImageView) findViewById(R.id.img_video_play_status);
        mCurrentPosTv = (TextView) findViewById(R.id.tv_video_current_position);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_video_progress);
        mTotalDurationTv = (TextView) findViewById(R.id.tv_video_total_duration);
        mPlayView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                playOrPause();
            }
        }, 200));
        //拖动事件
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only user drags seek. Example: progress 50 on a 200000 ms video gives 100000 ms.
            // Targets within one second of the end are pulled back to end minus 1000, so progress
            // 100 gives 199000, and a video under one second clamps to 0.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // progress times the long mDuration is computed in long arithmetic.
                    long currentPos = progress * mDuration / 100;
                    if (mDuration - currentPos < 1000) {//判断结束
                        currentPos = mDuration - 1000;
                        if (currentPos < 0) {//如果当前视频总长度小于1秒
                            currentPos = 0;
                        }
                    }
                    BTViewUtils.setViewGone(mErrorView);
                    // Each change seeks at once with autoplay, and the gesture overlay shows the
                    // target time.
                    VideoActivity.this.seekVideoTo(currentPos, true);
                    BTViewUtils.setViewVisible(mGestureView);
                    mCurrentPosTv.setText(getTimeStr(currentPos));
                    mTvGestureCurrentTime.setText(getTimeStr(currentPos) + " ");
                    mTvGestureTotalTime.setText(getString(R.string.edustudy_video_operation_format, getTimeStr(mDuration)));
                    mGestureProgressBar.setProgress(progress);

                    // Marks the next buffering as caused by the user, so onLoading skips its
                    // report.
                    mUserFastWard = true;

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDrag = true;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending the drag lets progress updates through again and hides the overlay.
                isDrag = false;
                BTViewUtils.setViewGone(mGestureView);
            }
        });
        mLoadingImg = findViewById(R.id.img_loading);
        mMaskView = findViewById(R.id.img_surface_mask);
        mMobilePlayView = findViewById(R.id.layout_mobile_net);
        mTvMobilePlay = (TextView) findViewById(R.id.tv_mobile_play);
        // 横屏播放，宽高取屏幕的高和宽
        mScreenWidth = ScreenUtils.getScreenHeight(VideoActivity.this, true);
        mScreenHeight = ScreenUtils.getScreenWidth(this, true) + ScreenUtils.getStatusBarHeight(this);

        initGestureOperationView();
        showLoading();

    }

    /**
     * 拖拽进度条更新进度
     *
     * @param distance 滑动距离占屏幕的比例
     */
    private void updateProgressBar(float distance) {
        // Moves mCurrentPos by a fraction of the duration and shows the result on the labels and
        // both bars; the caller does the seek. Example: mDuration 300000, mCurrentPos 60000 and
        // distance 0.1 give 90000 and progress 30. Reaching the end clamps to end minus 1000.
        ViewUtils.setViewVisible(mGestureView);
        mUserFastWard = true;
        mCurrentPos = mCurrentPos + (long) (mDuration * distance);
        if (mCurrentPos >= mDuration) {
            mCurrentPos = mDuration - 1000;
        }
        // This check runs after the end clamp, so a video under one second ends at 0.
        if (mCurrentPos <= 0) {
            mCurrentPos = 0;
        }
        mCurrentPosTv.setText(getTimeStr(mCurrentPos));
        mTvGestureCurrentTime.setText(getTimeStr(mCurrentPos) + " ");
        mTvGestureTotalTime.setText(getString(R.string.edustudy_video_operation_format, getTimeStr(mDuration)));
        // A zero duration, not yet known, leaves both bars as they are.
        if (mDuration != 0) {
            int progress = (int) ((mCurrentPos * 100.0f) / mDuration);
            mSeekBar.setProgress(progress);
            mGestureProgressBar.setProgress(progress);
        }

    }

    private void initGestureOperationView() {
        mGestureView = findViewById(R.id.gesture_layout);
        mTvGestureCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTvGestureTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mGestureProgressBar = (ProgressBar) findViewById(R.id.video_progressBar);
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        // Clears any running rotation before starting a new endless 1.5-second linear spin around
        // the view centre.
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        mLoadingImg.startAnimation(rotateAnimation);
    }

    /**
     * 播放
     */
    private void dealWithOnStart() {
        // Runs on the UI thread from onPlay: it clears the completion flag, the error view and the
        // spinner, then notifies the extra.
        isVideoComplete = false;
        BTViewUtils.setViewGone(mErrorView);
        BTViewUtils.setViewGone(mLoadingImg);
        setPlayBtnStatus(true);
        if (null != videoExtra) {
            videoExtra.onVideoStart();
        }

    }

    /**
     * 暂停
     */
    private void dealWithOnPause() {
        setPlayBtnStatus(false);
        if (null != videoExtra) {
            videoExtra.onVideoPause();
        }
    }

    private void dealWithOnComplete() {
        isVideoComplete = true;
        // Resetting the position together with isVideoComplete makes onStop store 0.
        mCurrentPos = 0;
        showTopAndBottomBar(true);
        setPlayBtnStatus(false);
        if (null != videoExtra) {
            // initData always creates the extra, so simple videos finish the activity here and
            // others pass completion to the extra.
            if (mIsSimpleVideo) {
                VideoActivity.this.finish();
            } else {
                videoExtra.onVideoComplete();
            }
        }
    }

    private void dealWithOnProgress(long currentPosition, long totalDuration) {
        setCurrentPosition(currentPosition, totalDuration);
        // mEndTime keeps the last played position for the Play_Video report.
        mEndTime = currentPosition;
        //回调到调用者的地方。
        if (null != videoExtra) {
            videoExtra.onVideoProgressUpdate(currentPosition, totalDuration);
        }
    }

    private void setPlayBtnStatus(boolean isPlay) {
        if (isPlay) {
            mPlayView.setImageResource(R.drawable.ic_video_pause);
        } else {
            mPlayView.setImageResource(R.drawable.ic_video_play);
        }
    }

    /**
     * Stores the position, and the duration when it changes. Example: 30000 of 120000 gives
     * progress 25; a duration of zero or less leaves the bar unchanged.
     */
    private void setCurrentPosition(long currentPosition, long totalDuration) {
        if (totalDuration > 0) {
            int progress = (int) ((currentPosition * 100.0f) / totalDuration);
            mSeekBar.setProgress(progress);
        }
        mCurrentPosTv.setText(getTimeStr(currentPosition));
        mCurrentPos = currentPosition;
        if (totalDuration != mDuration) {
            mDuration = totalDuration;
            mTotalDurationTv.setText(getTimeStr(totalDuration));
        }


    }

    /**
     * Formats ms as mm:ss, cutting off fractions of a second. Example: 125000 is 125 s, so 2 min 5
     * s, giving 02:05. 3725000 gives 62:05, because minutes are neither capped at two digits nor
     * split into hours.
     */
    private String getTimeStr(long millis) {
        int totalSecond = (int) (millis / 1000);
        int min = 0;
        int second = 0;
        min = totalSecond / 60;
        second = totalSecond % 60;
        String s = "";
        if (min != 0) {
            if (min < 10) {
                s = s + "0" + min;
            } else {
                s = s + min + "";
            }
        } else {
            s = s + "00";
        }
        s = s + ":";
        if (second != 0) {
            if (second < 10) {
                s = s + "0" + second;
            } else {
                s = s + second + "";
            }
        } else {
            s = s + "00";
        }
        return s;
    }

    private void showErrorView() {
        BTViewUtils.setViewVisible(mErrorView);
        BTViewUtils.setViewGone(mLoadingImg);
        // Shows the network message when offline, otherwise the file message.
        if (!BTNetWorkUtils.networkIsAvailable(VideoActivity.this)) {
            mErrorTv.setText(R.string.base_str_net_error_content);
        } else {
            mErrorTv.setText(R.string.edustudy_err_video_file);
        }
        // After the first frame, only the bare error layout shows over the last frame, with the
        // background image and text hidden.
        if (mFirstFrameVisible) {
            BTViewUtils.setViewGone(mIvErrorBg);
            BTViewUtils.setViewGone(mErrorTv);
        } else {
            BTViewUtils.setViewVisible(mIvErrorBg);
            BTViewUtils.setViewVisible(mErrorTv);
        }
    }

    /**
     * 显示上次播放位置对话框
     *
     * @param lastPos 上次播放位置
     */
    private void showLastVideoPosDialog(long lastPos) {
        // Seeks without autoplay so the saved point is loaded while the dialog is up. Example:
        // 65000 ms gives minute 1 and seconds 05 for the message; minutes are not zero-padded
        // here, unlike getTimeStr.
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.seek(lastPos, false);
        }
        int totalSecond = (int) (lastPos / 1000);
        int min = 0;
        int second = 0;
        min = totalSecond / 60;
        second = totalSecond % 60;
        String minStr, secondStr;
        if (min <= 0) {
            minStr = "0";
        } else {
            minStr = min + "";
        }
        if (second == 0) {
            secondStr = "00";
        } else if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = second + "";
        }
        String contentText = getString(R.string.edustudy_last_video_play_postion, minStr, secondStr);

        // Positive continues from the seek position and negative restarts at 0. Both first set the
        // stored position to 0 and post playback to the main handler.
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt),
                contentText, R.layout.bt_custom_hdialog, false,
                getString(R.string.edustudy_continue_play), getString(R.string.edustudy_replay), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {//继续播放
                        StudyEngine.singleton().getStudySpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
                        // Posted so that play runs after the dialog click handling; it is skipped
                        // if finish already released the player.
                        BaseApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mBtVideoPlayer) {
                                    play();
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(mLogTrackInfo)) {
                            HashMap<String, String> logEvent = new HashMap<>(2);
                            logEvent.put("Type1", "State");
                            // Id1 1 logs continuing from the saved position; 0 logs a start from
                            // the beginning.
                            logEvent.put("Id1", "1");
                            AliAnalytics.logStudyEventV3("Math_Interaction_Video_Play", "Manual_Play_Video", mLogTrackInfo, logEvent);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        StudyEngine.singleton().getStudySpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
                        BaseApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mBtVideoPlayer) {
                                    // Seeks to the start without autoplay; play then applies the
                                    // mobile-network check.
                                    mBtVideoPlayer.seek(0, false);//回到最初的地方
                                }
                                play();
                            }
                        });
                        if (!TextUtils.isEmpty(mLogTrackInfo)) {
                            HashMap<String, String> logEvent = new HashMap<>(2);
                            logEvent.put("Type1", "State");
                            logEvent.put("Id1", "0");
                            AliAnalytics.logStudyEventV3("Math_Interaction_Video_Play", "Manual_Play_Video", mLogTrackInfo, logEvent);
                        }
                        // The Play_Video report then shows a start position of 0.
                        mStartTime = 0;

                    }
                });
    }

    /**
     * Returns true only when it paused playback and showed the mobile-data overlay, which happens
     * the first time a network is present that is not Wi-Fi. play relies on this result to hold
     * back. The overlay button resumes, through showLastVideoPosDialog when checkLastPosition is
     * set and a position is stored.
     */
    private boolean showChangeToMobileNetDialog(final boolean checkLastPosition) {
        if (!mNet4GHasBeenRemind) {
            boolean hasNetwork = BTNetWorkUtils.networkIsAvailable(this);//是否联网
            if (!hasNetwork) {
                return false;
            }
            if (BTNetWorkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {//WIFI网络
                return false;
            }
            // Set before the overlay shows, so later calls, including play from the overlay
            // button, go straight to the player.
            mNet4GHasBeenRemind = true;
            pause();
            BTViewUtils.setViewVisible(mMobilePlayView);
            // The overlay swallows touches so the video gestures underneath stay inactive.
            BTViewUtils.setOnTouchListenerReturnTrue(mMobilePlayView);
            mTvMobilePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // 判断是否需要在播放之前提示弹出对话框
                    BTViewUtils.setViewGone(mMobilePlayView);
                    if (checkLastPosition) {
                        long lastPos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
                        if (lastPos > 0) {
                            showLastVideoPosDialog(lastPos);
                        } else {
                            play();
                        }
                    } else {
                        play();
                    }
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Kept so onError can switch the cache mode to 0 before a retry.
     */
    private PlayerParams videoParams = null;

    /**
     * Builds a new player on the TextureView with cache mode 1 and starts it. If initData left
     * mVideoUri null, only the error view shows and mBtVideoPlayer stays as it was. The player
     * loads the string URL plus the MD5-named local path.
     */
    private void initPlayer() {
        if (mVideoUri == null) {
            showErrorView();
        } else {
            videoParams = new PlayerParams();
            videoParams.setCacheMode(1);
            videoParams.setTextureView(mTextureView);
            mBtVideoPlayer = new BTVideoPlayer(this, videoParams);
            // The local path is derived from the URL each time a player is built.
            mLocalFile = getLocalFile(mVideoUrl);
            mBtVideoPlayer.setVideoUrl(mVideoUrl, mLocalFile);
            // A fresh player gets its single retry back.
            tryTime = 0;
            mBtVideoPlayer.setOnPlayStatusCallback(mStatusCallback);
            mBtVideoPlayer.play();
        }
    }

    /**
     * One callback shared by every player this activity builds; it posts UI work through
     * runOnUiThread.
     */
    private SimpleOnPlayStatusCallback mStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            // Removes the spinner and mask on the first frame; mFirstFrameVisible changes how
            // later errors are shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mMaskView.setVisibility(View.GONE);
                    mFirstFrameVisible = true;
                }
            });
        }

        // Classifies the failure and may retry once per player. HTTP or SSL failures on an HttpDNS
        // address retry at the same position with DNS off. Source, parse and cache failures on an
        // http URL delete the cached file and retry with cache mode 0. Any other failure, or a
        // second one, reports it, saves the position, shows the error UI and releases the player.
        @Override
        public void onError(Exception e) {
            super.onError(e);

            boolean reDownload = false;
            if (e != null) {
                ExoPlaybackException exoPlaybackException = null;
                Throwable cause = null;
                if (e instanceof ExoPlaybackException) {
                    exoPlaybackException = (ExoPlaybackException) e;
                    // Every source error qualifies for a re-download; the cause checks below also
                    // mark parse and cache errors.
                    if (exoPlaybackException.type == ExoPlaybackException.TYPE_SOURCE) {
                        cause = exoPlaybackException.getSourceException();
                        //资源错误
                        reDownload = true;
                    } else if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
                        cause = exoPlaybackException.getRendererException();
                    } else if (exoPlaybackException.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                        cause = exoPlaybackException.getUnexpectedException();
                    }
                }
                // Decoder initialization and network errors keep whatever reDownload the error
                // type set.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    //解码器初始化错误，保持原有的重新下载判断
                } else if (cause instanceof ParserException || cause instanceof Cache.CacheException) {
                    // 本地解析错误，重新下载数据
                    reDownload = true;
                } else if (cause instanceof SocketException
                        || cause instanceof SocketTimeoutException
                        || cause instanceof UnknownHostException) {
                    //网络错误
                } else if (cause instanceof HttpDataSource.HttpDataSourceException || cause instanceof SSLException) {
                    //当然有可能做了httpdns也会有这个问题，
                    if (tryTime == 0 && mUseHttpDns && BTNetWorkUtils.networkIsAvailable(VideoActivity.this)) {
                        // Reads the position before prepare reloads the source, so playback can
                        // resume there.
                        long pos = mBtVideoPlayer.getVideoPosition();
                        // Turning DNS off before prepare makes checkHttpDns return null, so the
                        // plain host is used.
                        allowDNS = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                            }
                        });
                        tryTime++;
                        // A null uri forces prepare to resolve from scratch, preferring a local
                        // file.
                        mVideoUri = null;
                        prepare(true);
                        // prepare already seeks to the stored position; this then moves to where
                        // the failure happened, when that is past 0.
                        if (pos > 0) {
                            mBtVideoPlayer.seek(pos);
                        }
                        return;
                    }
                }

                //如果缓存错误，重新下载
                if (reDownload && tryTime == 0 && !TextUtils.isEmpty(mVideoUrl) && mVideoUrl.startsWith("http")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                    // Counting the retry up front means a failure of the reloaded source falls
                    // through to the error UI.
                    tryTime++;
                    // The cached copy may be the bad data, so it is removed before reloading.
                    if (BTFileUtils.isFileExist(mLocalFile)) {
                        BTFileUtils.deleteFile(mLocalFile);
                    }
                    // SSL failures and unrecognized formats also turn HttpDNS off for the retry.
                    if (cause instanceof SSLException) {
                        allowDNS = false;
                    }
                    if (allowDNS && cause instanceof UnrecognizedInputFormatException) {
                        allowDNS = false;
                    }
                    mVideoUri = null;
                    // Switches the shared params from cache mode 1 to 0 before the reload.
                    if (videoParams != null) {
                        videoParams.setCacheMode(0);
                    }
                    prepare(true);
                    return;
                }
            }
            /*上报错误日志*/
            if (!TextUtils.isEmpty(mLogTrackInfo) && e != null) {
                // monitorId pairs the URL with the exception message.
                HashMap<String, String> eventInfo = new HashMap<>(2);
                eventInfo.put("monitorType", "Play_Error");
                eventInfo.put("monitorId", mVideoUrl + " : " + e.getMessage());
                AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor", mLogTrackInfo, eventInfo);
            }

            // Saved as is, without the one-second rule that onStop applies, so a replay resumes
            // here.
            StudyEngine.singleton().getStudySpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, mCurrentPos);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    BTViewUtils.setViewGone(mGestureView);
                    showErrorView();
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                }
            });
            // SHOW_SOME_BAR keeps only the title bar above the error view.
            if (mAutoDismiss && mHandler != null)
                mHandler.sendEmptyMessage(SHOW_SOME_BAR);
            if (!NetWorkUtils.networkIsAvailable(VideoActivity.this)) {
                CommonUI.showError(VideoActivity.this, R.string.base_err_network_unavaliable);
            }
            // The failed player is released; replay builds a new one through initPlayer or the auc
            // path.
            if (mBtVideoPlayer != null) {
                mBtVideoPlayer.release();
            }

        }


        // On each start, sets the pause icon, hides the overlays and spinner, notifies the extra,
        // and schedules both bars to hide after 5 seconds.
        @Override
        public void onPlay() {
            super.onPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayView.setImageResource(R.drawable.ic_video_pause);
                    BTViewUtils.setViewGone(mGestureView);
                    BTViewUtils.setViewGone(mMobilePlayView);
                    hideLoading();
                    dealWithOnStart();
                }
            });
            if (mAutoDismiss && mHandler != null)
                mHandler.sendEmptyMessageDelayed(HIDE_ALL_BAR, 5000);
            // Buffering after playback starts is reported again.
            mUserFastWard = false;
        }

        // Shows both bars when playback pauses; if they are already visible, showTopAndBottomBar
        // cancels a pending auto-hide instead.
        @Override
        public void onPause() {
            super.onPause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealWithOnPause();
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                    if (mAutoDismiss && mHandler != null)
                        mHandler.sendEmptyMessage(SHOW_ALL_BAR);
                }
            });

        }

        @Override
        public void onProgress(final long current, final long duration) {
            super.onProgress(current, duration);
            // Dropped during a seek-bar drag so the thumb follows the finger.
            if (isDrag) {
                return;

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Percentage of the duration, for example 30000 of 120000 gives 25;
                    // dealWithOnProgress then sets the labels again using getTimeStr.
                    mSeekBar.setProgress((int) (current * 100.0f / duration));
                    mCurrentPosTv.setText(transformTime(current));
                    mTotalDurationTv.setText(transformTime(duration));
                    dealWithOnProgress(current, duration);
                }
            });

        }


        // Same shape as getTimeStr: 125000 gives 02:05, and minutes above 99 keep all their
        // digits.
        private String transformTime(long millis) {
            long seconds = (millis / 1000);  // 秒
            int min = (int) (seconds / 60);
            int second = (int) (seconds % 60);
            String timeStr = min < 10 ? "0" + min : min + "";
            timeStr = timeStr + ":" + (second < 10 ? "0" + second : "" + second);
            return timeStr;
        }

        @Override
        public void onBufferProgress(final long current, final long duration, int percent) {
            super.onBufferProgress(current, duration, percent);
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Buffered position as the secondary percentage, 0 when the duration is
                    // unknown; for example 90000 of 120000 gives 75.
                    int process = duration > 0 ? (int) (100 * current / duration) : 0;
                    mSeekBar.setSecondaryProgress(process);
                }
            });
        }

        // Fits the video at its display aspect ratio and pads the bars and special container to
        // line up with the video's sides. Example: 1920x1080 with square pixels gives a ratio of
        // about 1.78. With mScreenWidth 1080 the video is 1920 wide, so with mScreenHeight 2340
        // each side gets 210 px.
        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置视频的缩放模式。
                    mAspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    float aspectRatio = (width * pixelWidthHeightRatio) / height;
                    mAspectRatioFrameLayout.setAspectRatio(aspectRatio);
                    int videoWidth = (int) (mScreenWidth * aspectRatio);
                    int padding = (int) ((mScreenHeight - videoWidth) / 2.0f);
                    mSpecialContainer.setPadding(padding, 0, padding, 0);
                    mControlLayout.setPadding(padding, 0, padding, 0);
                    mTitleBar.setPadding(padding, 0, padding, 0);
                    //设置使用流量的值
                    int videoSize = getVideoSize();
                    // getVideoSize always returns 0, so the overlay shows the message without a
                    // size.
                    String USE_FLOW_STR = videoSize > 0 ? getString(R.string.edustudy_mobile_tips, videoSize) : getString(R.string.edustudy_mobile_no_flow_tips);
                    mTvMobilePlay.setText(USE_FLOW_STR);

                }
            });
            // Always reports the change as handled.
            return true;
        }

        @Override
        public void onComplete(boolean isLoop) {
            super.onComplete(isLoop);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                    if (mAutoDismiss && mHandler != null)
                        mHandler.sendEmptyMessage(SHOW_ALL_BAR);
                    // The bars are requested through the handler first, then completion handling
                    // runs.
                    dealWithOnComplete();
                }
            });


        }

        // Shows the spinner each time buffering starts. It reports Play_Loading with the network
        // type and last speed, except for the first buffering and the one right after a user seek.
        @Override
        public void onLoading() {
            super.onLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BTViewUtils.setViewGone(mErrorView);
                    showLoading();
                }
            });

            if (!mFirstLoading && !TextUtils.isEmpty(mLogTrackInfo)) {
                if (mUserFastWard) {
                    //用户拖动时，可能会触发多次缓冲，不需要上报。此时点位在拖动事件里
                    mUserFastWard = false;
                } else {
                    //网络类型
                    int netWorkType = BTNetWorkUtils.getNetworkType(VideoActivity.this);
                    HashMap<String, String> logEvent = new HashMap<>(2);
                    logEvent.put("monitorType", "Play_Loading");
                    logEvent.put("monitorId", netWorkType + "," + mNetSpeed);
                    AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor", mLogTrackInfo, logEvent);
                }
            }
            // Cleared after the first call, whether or not a report was sent.
            mFirstLoading = false;
        }
    };


    private void hideLoading() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
    }


    /**
     * Maps a URL to a file in the video directory named by the URL's MD5 plus its file type, so
     * the same URL always gives the same path and signed URLs with other tokens give other paths.
     * Returns null if naming fails.
     */
    private static String getLocalFile(String url) {
        try {
            String localFile = new MD5FileNameGenerator().generator(url);
            String fileType = FileUtils.getFileType(url);
            return new File(FileConfig.getVideoPath(), localFile + fileType).getAbsolutePath();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the intent extras, parses the URL into mVideoUri, and returns the stored resume
     * position, or 0 without an intent. A CourseSection with non-empty data configures the extra;
     * otherwise the extra is built with null.
     */
    private long initData() {
        long lastPos = 0;
        Intent intent = getIntent();
        if (intent != null) {
            mVideoUrl = intent.getStringExtra(KEY_EXTRA_URL);
            try {
                // If parsing fails, mVideoUri stays null and initPlayer shows the error view.
                mVideoUri = Uri.parse(mVideoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLessonId = intent.getLongExtra(KEY_EXTRA_LESSONID, -1);
            mCourseId = intent.getLongExtra(KEY_EXTRA_COURSEID, -1);
            mSectionId = intent.getLongExtra(KEY_EXTRA_SECTIONID, -1);
            //配置视频链接
            mOriginVideoUrl = intent.getStringExtra(KEY_EXTRA_ORIGIN_VIDEO_URL);
            mIsSimpleVideo = intent.getBooleanExtra(KEY_EXTRA_IS_SIMPLE_VIDEO, false);
            mLogTrackInfo = intent.getStringExtra(KEY_EXTRA_LOGTRACKINFO);
            mVideoTitle = intent.getStringExtra(KEY_EXTRA_VIDEO_TITLE);
            if (!TextUtils.isEmpty(mVideoTitle)) {
                mBackTv.setText(mVideoTitle);
            }

            // Read before initPlayer runs; onCreate treats only values above 0 as resumable.
            lastPos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
        }


        CourseSection section = StudyEngine.singleton().getCourseMgr().getCourseSection(mLessonId, mCourseId, mSectionId);
        if (null != section && !TextUtils.isEmpty(section.getData())) {
            videoExtra = new ParentInteractExtra(this, section);
        } else {
            videoExtra = new ParentInteractExtra(this, null);
        }

        return lastPos;
    }


    @Override
    public void onBackPressed() {
        // Same rule as the title back button: the extra may consume the press.
        if (null != videoExtra && videoExtra.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void hideTopAndBottomBar() {
        hideTopView();
        hideBottomView();
    }

    public void hideTopView() {
        hideView(mTitleBar);
    }

    public void hideBottomView() {
        hideView(mControlLayout);
    }

    /**
     * Called from SafeHandler for SHOW_SPEED.
     */
    public void setNetSpeed(String obj) {
        mNetSpeed = obj;
    }

    /**
     * Fades a visible view out and sets it gone when the fade ends; hidden views are left alone,
     * and isAnimating covers the fade.
     */
    private void hideView(final View view) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                BTViewUtils.setViewGone(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.base_alpha_dismiss);
        animation.setAnimationListener(animationListener);
        if (BTViewUtils.isViewVisible(view)) {
            view.startAnimation(animation);
        }
    }

    private boolean isTopAndBottomBarVisible() {
        return BTViewUtils.isViewVisible(mControlLayout) && BTViewUtils.isViewVisible(mTitleBar);
    }

    /**
     * Holds the activity weakly, so queued or delayed messages such as the 5-second HIDE_ALL_BAR
     * are dropped once it is collected.
     */
    private static class SafeHandler extends Handler {
        private WeakReference<VideoActivity> mActivity;

        SafeHandler(VideoActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoActivity videoActivity = mActivity.get();
            if (videoActivity == null) return;
            switch (msg.what) {
                case HIDE_ALL_BAR:
                    videoActivity.hideTopAndBottomBar();
                    break;
                case SHOW_ALL_BAR:
                    videoActivity.showTopAndBottomBar(true);
                    break;
                // Used after errors: the bottom bar is hidden and the title bar fades in.
                case SHOW_SOME_BAR: //隐藏底部栏，只显示顶部栏
                    videoActivity.hideBottomView();
                    videoActivity.showTopView(true);
                    break;
                case SHOW_SPEED://显示网速
                    // msg.obj must be non-null here; its text becomes mNetSpeed.
                    videoActivity.setNetSpeed(msg.obj.toString());
                    break;
            }
        }
    }

    /**
     * Does nothing while a request is pending, so repeated replay taps send no duplicates; the
     * /auc/geturl listener handles the reply.
     */
    private void getRealVideoUrl() {
        if (0 == mRequestId) {
            showLoading();
            mRequestId = BTEngine.singleton().getCommonMgr().getAucUrl(mOriginVideoUrl);//请求auc获取token
        }

    }

    /**
     * Delegates to playOrPause, the same call a double tap makes.
     */
    public void videoPause() {
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.playOrPause();
        }
    }

    /**
     * Handles the auc reply. On success it builds a signed URL and a new player that seeks to the
     * resume point with autoplay. On failure it shows the error view and a toast with the server
     * text, or with arg1.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Stale or foreign replies are ignored; a match clears mRequestId so replay can
                // ask again.
                if (0 == requestId || requestId != mRequestId) {
                    return;
                }
                mRequestId = 0;
                if (isMessageOK(msg)) {
                    AucRes res = (AucRes) msg.obj;
                    if (res == null) {
                        return;
                    }
                    BTUrlHelper urlHelper = new BTUrlHelper(VideoActivity.this);
                    Long id = urlHelper.getUserId();
                    // -1 when no user id is known.
                    long uid = id == null ? -1 : id;
                    String key = res.getKey();
                    String url = null;
                    try {
                        url = URLDecoder.decode(res.getUrl(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Falls back to the raw URL if decoding failed.
                    if (TextUtils.isEmpty(url)) {
                        url = res.getUrl();
                    }
                    // Drops everything from the last question mark, so the old query is replaced
                    // by sign and token.
                    if (!TextUtils.isEmpty(url) && -1 != url.lastIndexOf("?")) {
                        url = url.substring(0, url.lastIndexOf("?"));
                    }
                    String token = res.getToken();
                    String sign = null;
                    try {
                        // sign is uid_token encrypted with the key from the reply; encryption
                        // errors land in the catch and show the error view.
                        sign = RSAEncrypt.encrypt(uid + "_" + token, key);
                        mVideoUrl = url + "?sign=" + sign + "&token=" + token;

                        // Built like initPlayer, except that playback starts through seek with
                        // autoplay rather than play, so the mobile-network check is not applied.
                        videoParams = new PlayerParams();
                        videoParams.setCacheMode(1);
                        videoParams.setTextureView(mTextureView);
                        mBtVideoPlayer = new BTVideoPlayer(VideoActivity.this, videoParams);
                        // The local path is derived from the signed URL.
                        mLocalFile = getLocalFile(mVideoUrl);
                        mBtVideoPlayer.setVideoUrl(mVideoUrl, mLocalFile);
                        tryTime = 0;
                        mBtVideoPlayer.setOnPlayStatusCallback(mStatusCallback);
                        long lastPos = StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
                        // A stored 0 starts from the beginning.
                        mBtVideoPlayer.seek(lastPos, true);


                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorView();
                    }

                } else {
                    hideLoading();
                    mErrorView.setVisibility(View.VISIBLE);
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                    if (mAutoDismiss && mHandler != null)
                        mHandler.sendEmptyMessage(SHOW_ALL_BAR);

                    // The server's message is preferred; otherwise arg1 goes to showError.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(VideoActivity.this, msg.arg1);
                    }
                }

            }
        });
    }

    /**
     * Intent extra keys shared by buildIntent and initData.
     */
    public static final String KEY_EXTRA_URL = "extra_url";
    public static final String KEY_EXTRA_LESSONID = "extra_lessonId";
    public static final String KEY_EXTRA_COURSEID = "extra_courseId";
    public static final String KEY_EXTRA_SECTIONID = "extra_sectionId";
    public static final String KEY_EXTRA_ORIGIN_VIDEO_URL = "extra_origin_video_url";
    public static final String KEY_EXTRA_IS_SIMPLE_VIDEO = "extra_is_simple_video";
    public static final String KEY_EXTRA_LOGTRACKINFO = "extra_logTrackInfo";//日志上传打点信息
    public static final String KEY_EXTRA_VIDEO_TITLE = "extra_video_title";

    /**
     * Packs the launch arguments: url becomes mVideoUrl, and originVideoUrl is the unsigned
     * address used for auc requests on replay.
     */
    public static Intent buildIntent(Context context, String url, long lessonId, long courseId, long sectionId, String originVideoUrl, boolean mIsSimpleVideo,
                                     String videoTitle, String mLogTrackInfo) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(KEY_EXTRA_URL, url);
        intent.putExtra(KEY_EXTRA_LESSONID, lessonId);
        intent.putExtra(KEY_EXTRA_COURSEID, courseId);
        intent.putExtra(KEY_EXTRA_SECTIONID, sectionId);
        intent.putExtra(KEY_EXTRA_ORIGIN_VIDEO_URL, originVideoUrl);
        intent.putExtra(KEY_EXTRA_IS_SIMPLE_VIDEO, mIsSimpleVideo);
        intent.putExtra(KEY_EXTRA_LOGTRACKINFO, mLogTrackInfo);
        intent.putExtra(KEY_EXTRA_VIDEO_TITLE, videoTitle);
        return intent;
    }


    public void seekVideoTo(long pos, boolean autoPlay) {
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.seek(pos, autoPlay);
        }
    }

    /**
     * Adds a view only if it has no parent, so repeated calls with the same view are ignored; its
     * touch listener returns true so gestures do not reach the video below.
     */
    public void showSpecialView(View view) {
        if (view != null && view.getParent() == null) {
            mSpecialContainer.addView(view);
            BTViewUtils.setOnTouchListenerReturnTrue(view);
        }
    }

    public void pause() {
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.pause();
        }
    }

    public void playOrPause() {
        if (null != mBtVideoPlayer) {
            mBtVideoPlayer.playOrPause();
        }
    }

    public void play() {
        // Every normal start goes through here, so the one-time mobile-data overlay can intercept
        // it; the overlay button calls play again once the flag is set.
        if (!showChangeToMobileNetDialog(false)) {
            if (null != mBtVideoPlayer) {
                mBtVideoPlayer.play();
            }
        }
    }

    /**
     * Hides at once, with no animation and no change to isAnimating.
     */
    public void hideControlBar() {
        BTViewUtils.setViewGone(mControlLayout);
    }

    /**
     * With autoHide false, the title bar shows at once and any fade is cancelled; with true, it
     * fades in only if hidden. Neither branch schedules a hide.
     */
    public void showTopView(boolean autoHide) {
        if (!autoHide) {
            isAnimating = false;
            mTitleBar.clearAnimation();
            BTViewUtils.setViewVisible(mTitleBar);
        } else {
            mTitleBar.clearAnimation();
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.base_alpha_appear);
            animation.setAnimationListener(animationListener);
            if (!BTViewUtils.isViewVisible(mTitleBar)) {
                BTViewUtils.setViewVisible(mTitleBar);
                mTitleBar.startAnimation(animation);
            }
        }
    }

    /**
     * With autoHide false, both bars show at once. With true, bars that are both visible only have
     * the pending HIDE_ALL_BAR cancelled; otherwise the hidden ones fade in.
     */
    public void showTopAndBottomBar(boolean autoHide) {
        if (!autoHide) {
            isAnimating = false;
            mTitleBar.clearAnimation();
            mControlLayout.clearAnimation();
            BTViewUtils.setViewVisible(mTitleBar);
            BTViewUtils.setViewVisible(mControlLayout);
        } else {
            if (isTopAndBottomBarVisible()) {
                if (mHandler != null)
                    mHandler.removeMessages(HIDE_ALL_BAR);
            } else {
                mTitleBar.clearAnimation();
                mControlLayout.clearAnimation();
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.base_alpha_appear);
                topAnimation.setAnimationListener(animationListener);
                // Only the top animation carries the listener, so isAnimating follows the title
                // bar's fade.
                Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.base_alpha_appear);
                if (!BTViewUtils.isViewVisible(mTitleBar)) {
                    BTViewUtils.setViewVisible(mTitleBar);
                    mTitleBar.startAnimation(topAnimation);
                }
                if (!BTViewUtils.isViewVisible(mControlLayout)) {
                    BTViewUtils.setViewVisible(mControlLayout);
                    mControlLayout.startAnimation(bottomAnimation);
                }
            }
        }

    }

    /**
     * Always 0, which selects the mobile message without a size.
     */
    private int getVideoSize() {
        return 0;
    }

    /**
     * Page name used for the selfMonitor events.
     */
    @Override
    public String getPageName() {
        return "Math_Interaction_Video_Play";
    }

}
