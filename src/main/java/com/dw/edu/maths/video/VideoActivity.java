/*
 * Plays one course video full screen, either locally through BTVideoPlayer drawing into a
 * TextureView or by casting the same URL to a device picked from a slide-in list through
 * LelinkPlayer. onCreate builds the views, reads the intent extras and creates the player, then
 * either plays or pauses and offers to resume from a saved position; onStop writes that position
 * back to the store keyed by lesson, course and section ids. The isLeboSending flag decides
 * whether play, pause, seek and play-or-pause go to the cast player or the local one. The local
 * status callback and the two cast listeners both feed the shared dealWith* handlers, so the
 * buttons, seek bar and videoExtra behave the same for both. A SafeHandler fades the title and
 * control bars in and out on delayed messages, and two receivers react to a local
 * switch-to-mobile-data broadcast and to Wi-Fi changes that drop or restore a cast session.
 */
package com.dw.edu.maths.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.NotchUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.FileConfig;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.MD5FileNameGenerator;
import com.dw.edu.maths.video.extra.BaseVideoExtra;
import com.dw.edu.maths.video.extra.ParentInteractExtra;
import com.dw.edu.maths.video.lebo.DeviceItem;
import com.dw.edu.maths.video.lebo.LeboDeviceStatusView;
import com.dw.edu.maths.video.lebo.LeboDevicesSlideView;
import com.dw.edu.maths.view.DoubleTapClickListener;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoActivity extends BaseActivity {
    /**
     * Message codes handled by SafeHandler. MSG_HIDE_BAR_DELAY is sent 3000 ms after playback
     * starts and removed when the user taps or the bars are shown again. MSG_SHOW_BAR is sent
     * after a pause, an error or completion.
     */
    private static final int MSG_HIDE_BAR_DELAY = 1;
    private static final int MSG_SHOW_BAR = 2;

    /**
     * Keys shared by buildIntent, which writes them, and initData, which reads them back.
     */
    private static final String EXTRA_VIDEO_TITLE = "extra_video_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_BACK_TITLE = "extra_back_title";
    private static final String EXTRA_SUPPORT_SEND_SCREEN = "extra_support_send_screen";
    private static final String EXTRA_LESSON_ID = "extra_lessonId";
    private static final String EXTRA_COURSE_ID = "extra_courseId";
    private static final String EXTRA_SECTION_ID = "extra_sectionId";

    /**
     * Container for the views passed to showSpecialView.
     */
    public FrameLayout mSpecialContainer;
    /**
     * Both ViewStubs are inflated on first use and then set to null, so a null stub means its view
     * already exists.
     */
    public ViewStub mSendScreenListVs;
    public LeboDevicesSlideView mLeboSlideView;
    /**
     * Receives every touch on the video container through the touch listener set in initViews.
     */
    public GestureDetector mVideoLayoutGesture;

    public FrameLayout mTitleBar;
    public TextView mBackTv;
    public View mSendScreenBtn;

    public TextureView mTextureView;
    public AspectRatioFrameLayout mAspectRatioFrameLayout;
    public View mErrorView;
    public TextView mErrorTv;
    public View mErrorReplayView;

    public LinearLayout mControlLayout;
    public ImageView mPlayView;
    public TextView mCurrentPosTv;
    public AppCompatSeekBar mSeekBar;
    public TextView mTotalDurationTv;

    /**
     * True while the user holds the seek bar thumb. Player progress and buffer callbacks skip
     * their updates meanwhile so they do not move the thumb under the finger.
     */
    public boolean isDrag;
    /**
     * True from the start to the end of a bar fade whose listener is attached. Single taps are
     * ignored while it is set, and onDestroy clears the running animations.
     */
    public boolean isAnimating;

    public SafeHandler mHandler;
    public String mSectionTitle;
    /**
     * Last position in ms passed to setCurrentPosition. It is stored as the resume point in onStop
     * and becomes the start position, in seconds, when casting starts or restarts.
     */
    public long mCurrentPos;
    public String mVideoUrl;
    public Uri mVideoUri;

    public BTVideoPlayer mBtVideoPlayer;
    /**
     * Total duration in ms, updated only in setCurrentPosition; the seek bar maps its 0..1000
     * progress onto this value.
     */
    public long mDuration;
    /**
     * The -1 defaults stay when the extras are missing. The three ids together key the saved
     * position and the course section lookup.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    /**
     * Set by the dealWith* handlers. When either flag is set while casting, play and playOrPause
     * reconnect to the device to start over instead of resuming.
     */
    public boolean isVideoPlayError;
    public boolean isVideoComplete;
    /**
     * Set once a progress update reports more than 1000 ms.
     */
    public boolean mVideoHasBeenPlayed;
    public BroadcastReceiver mNetStatusReceiver;
    public BroadcastReceiver mWifiStatusReceiver;
    /**
     * Limits the mobile-data warning dialog to one showing per activity instance.
     */
    public boolean mNet4GHasBeenRemind;
    /**
     * Replaced in initData, where the extra itself defaults to true when absent.
     */
    public boolean mSupportSendScreen = false;
    /**
     * -1 until the first Wi-Fi broadcast, then 0 for no Wi-Fi info and 1 for connected. Only a
     * change between 0 and 1 triggers a cast reconnect or disconnect.
     */
    public int mWifiStatus = -1;
    /**
     * Gates every SafeHandler message sent from the local status callback.
     */
    public boolean mAutoDismiss = true;
    /**
     * Created in initData only when the course section has non-empty data. It gets the first
     * chance to consume back, single tap and double tap, and is told about start, pause, progress,
     * completion and error.
     */
    public BaseVideoExtra videoExtra;

    //乐播相关和状态
    public boolean mIgnorePositionUpdate;
    /**
     * True from a successful cast connect until stopLeboSending. Controls, the volume keys and
     * onResume all check it to choose between the cast player and the local player.
     */
    public boolean isLeboPlaying;
    /**
     * True between a cast onStart and the next pause, stop, error or completion. While set,
     * progress from the local player is not shown.
     */
    public boolean isLeboSending;
    /**
     * Set after a cast stop or error. Playing again then reloads the data source and calls start,
     * because resume is not used from that state.
     */
    public boolean isLeboStop;
    public boolean isReConnect;
    public boolean isLeboDeviceConnect;
    /**
     * A new instance is created for each newly picked device and dropped in releaseLelinkPlayer.
     */
    public LelinkPlayer mLelinkPlayer;
    public LelinkPlayerInfo mLelinkPlayerInfo;
    /**
     * The device currently cast to; null means there is no session. A clicked device equal to it
     * only toggles playback instead of reconnecting.
     */
    public LelinkServiceInfo mLeboDeviceInfo;
    public LeboDeviceStatusView mLeboStatusView;
    public ViewStub mLeboStatusVs;
    public View mLoadingImg;
    public View mMaskView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView; screens with a notch keep their title feature.
        if (!NotchUtils.hasNotchInScreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        hideStatusBar();
        // The handler is created before the views and player, because their listeners and
        // callbacks check mHandler.
        mHandler = new SafeHandler(this);
        initViews();
        // The order is required: initData writes into mBackTv and mSendScreenBtn from initViews,
        // and initPlayer needs the mVideoUri that initData parses.
        long lastPos = initData();
        initPlayer();
        // initPlayer already started the player. With a saved position, for example 95000 ms, it
        // is paused until the user answers the resume dialog. Otherwise play() runs, which can
        // still stop for the mobile-data warning.
        if (lastPos > 0) {
            pause();
            showLastVideoPosDialog(lastPos);
        } else {
            play();
        }
        // The local "action_change_to_4g" broadcast shows the mobile-data warning without the
        // saved-position check.
        mNetStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showChangeTo4GDialog(false);
            }
        };
        IntentFilter intentFilter = new IntentFilter("action_change_to_4g");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(mNetStatusReceiver,
                intentFilter);
        //注册Wi-Fi开关的广播
        mWifiStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    // The first broadcast after registration only records a baseline. Later ones
                    // act on a change, for example 0 followed by a broadcast carrying WifiInfo
                    // gives 1 and calls wifiOnConnect.
                    if (mWifiStatus == -1) {
                        mWifiStatus = wifiInfo == null ? 0 : 1;
                    } else {
                        boolean wifiConnected = wifiInfo != null;
                        if (mWifiStatus == 0 && wifiConnected) {
                            mWifiStatus = 1;
                            wifiOnConnect();
                        } else if (mWifiStatus == 1 && !wifiConnected) {
                            mWifiStatus = 0;
                            wifiOnDisconnect();
                        }
                    }
                }
            }
        };
        IntentFilter intentFilterWifi = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // This is registered on the activity for the system broadcast, unlike the local 4G
        // receiver above; onDestroy unregisters both.
        registerReceiver(mWifiStatusReceiver, intentFilterWifi);
    }

    /**
     * 全屏
     */
    public final void hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar, and the immersive-sticky flags also hide
        // navigation so that a swipe shows the bars only for a moment.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
       *隐藏虚拟按键
       */
    public void hideBottomUIMenu() {
        // API 12 to 18 get hide-navigation and fullscreen. From API 19, IMMERSIVE_STICKY is added,
        // since that flag only exists there. API 11 and below are left as they are. onResume calls
        // this each time the activity returns.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local player is not resumed while casting, so the phone does not play alongside the
        // device.
        if (!isLeboSending && mBtVideoPlayer != null) {
            mBtVideoPlayer.onResume();
        }
        hideBottomUIMenu();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.onStop();
        }
        mPlayView.setImageResource(R.drawable.ic_video_play);
        // The position is saved only if the video did not finish and has passed 1000 ms. Stopping
        // at 800 ms or after completion stores 0, and the next open then skips the resume dialog
        // because initData returns 0.
        if (!isVideoComplete && mCurrentPos > 1000) {
            BTEngine.singleton().getSpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, mCurrentPos);
        } else {
            BTEngine.singleton().getSpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast session ends before the local player is released.
        stopLeboSending();
        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.release();
        }
        // The inflated device list is detached from its parent before the reference is dropped.
        if (mLeboSlideView != null) {
            ViewParent parent = mLeboSlideView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLeboSlideView);
            }
            mLeboSlideView = null;
        }
        if (mHandler != null) {
            // Clearing mHandler makes the null checks in later callbacks skip sending messages.
            mHandler.removeMessages(MSG_HIDE_BAR_DELAY);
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
        if (mWifiStatusReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is ignored here.
            try {
                unregisterReceiver(mWifiStatusReceiver);
            } catch (Exception e) {
                //ignore
            }
            mWifiStatusReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open device list. Otherwise videoExtra may consume it, and if not,
        // casting is stopped and the activity closes.
        if (BTViewUtils.isViewVisible(mLeboSlideView)) {
            hideLeboDeviceListView();
        } else {
            if (videoExtra != null && videoExtra.onBackPressed()) {
                return;
            }
            stopLeboSending();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While casting, volume key presses are consumed so the phone's own volume does not
        // change; onKeyUp turns them into device volume steps.
        if (isLeboSending && mLelinkPlayer != null && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
    监听音量键，调节乐播投屏音量
      * @param keyCode
      * @param event
      * @return
      */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key release moves the device volume by one step through the cast player.
        if (isLeboSending && mLelinkPlayer != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mLelinkPlayer.addVolume();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mLelinkPlayer.subVolume();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void initViews() {
        mSpecialContainer = findViewById(R.id.layout_special_view_container);
        mTitleBar = findViewById(R.id.layout_video_title_bar);
        mControlLayout = findViewById(R.id.layout_video_control_bar);
        // The control bar starts visible.
        ViewUtils.setViewVisible(mControlLayout);
        mBackTv = (TextView) findViewById(R.id.tv_video_back);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The on-screen back button follows onBackPressed without the device-list check:
                // videoExtra first, then stop casting and finish.
                if (videoExtra != null && videoExtra.onBackPressed()) {
                    return;
                }
                stopLeboSending();
                finish();
            }
        });
        mSendScreenBtn = findViewById(R.id.img_video_send_screen);
        mSendScreenBtn.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                showLeboDeviceListView();
            }
        }));

        // One listener serves both single and double taps. Because it is also set as the
        // double-tap listener, onSingleTapConfirmed fires only after the double-tap window has
        // passed.
        DoubleTapClickListener listener = new DoubleTapClickListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoExtra != null && videoExtra.onSingleTapConfirmed()) {
                    return true;
                }
                // Bars fully visible and playing: fade them out and cancel the pending auto-hide.
                // Bars visible but paused: only cancel the auto-hide. Otherwise fade them in. Taps
                // do nothing during a fade or while casting, unless videoExtra consumed them
                // first.
                if (!isAnimating && !isLeboSending) {
                    if (BTViewUtils.isViewVisible(mControlLayout) && BTViewUtils.isViewVisible(mTitleBar)) {
                        if (mBtVideoPlayer != null && mBtVideoPlayer.isPlaying()) {
                            hideTopAndBottomBar();
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_HIDE_BAR_DELAY);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_HIDE_BAR_DELAY);
                            }
                        }
                    } else {
                        showTopAndBottomBar(true);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //处理手势事件
                if (videoExtra != null && videoExtra.onDoubleTap()) {
                    return true;
                }
                playOrPause();
                return true;
            }
        };
        mVideoLayoutGesture = new GestureDetector(this, listener);
        mVideoLayoutGesture.setOnDoubleTapListener(listener);
        mTextureView = findViewById(R.id.texture_view);
        mAspectRatioFrameLayout = findViewById(R.id.surface_container);
        mAspectRatioFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector's result decides whether the container consumes the touch.
                return mVideoLayoutGesture.onTouchEvent(event);
            }
        });
        mErrorView = findViewById(R.id.layout_video_error);
        ViewUtils.setOnTouchListenerReturnTrue(mErrorView);
        mErrorTv = (TextView) findViewById(R.id.tv_video_error);
        mErrorReplayView = findViewById(R.id.tv_video_error_replay);
        // The replay button on the error page toggles playback through the same routing as the
        // play button.
        mErrorReplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                playOrPause();
            }
        });
        mPlayView = findViewById(R.id.img_video_play_status);
        mCurrentPosTv = findViewById(R.id.tv_video_current_position);
        mSeekBar = findViewById(R.id.sb_video_progress);
        mTotalDurationTv = findViewById(R.id.tv_video_total_duration);
        mPlayView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                playOrPause();
            }
        }, 200L));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is per mille of the duration: with mDuration 120000, progress 500
                    // gives 60000 ms. Positions within 1000 ms of the end are pulled back, so
                    // progress 999 gives 119880 and becomes 119000. Videos shorter than a second
                    // seek to 0. A seek is issued on every user-driven change while dragging, not
                    // only on release.
                    long position = progress * mDuration / 1000;
                    if (mDuration - position < 1000) {
                        position = mDuration - 1000;
                        if (position < 0) {
                            position = 0;
                        }
                    }
                    //隐藏loading
                    hideLoading();
                    //隐藏错误页
                    ViewUtils.setViewGone(mErrorView);
                    seekVideoTo(position);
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
        // Kept so showLeboDeviceListView and showLeboDeviceStatusView can inflate them on first
        // use.
        mSendScreenListVs = findViewById(R.id.vs_send_screen_device_list);
        mLeboStatusVs = findViewById(R.id.vs_send_screen_status);

        mLoadingImg = findViewById(R.id.img_loading);
        mMaskView = findViewById(R.id.img_surface_mask);
        // The spinner stays until the first frame, play, an error or a user seek hides it.
        showLoading();
    }

    /**
     * 旋转动画
     */
    public final void showLoading() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.VISIBLE);
        // The spinner turns about its own centre, one linear turn per 1500 ms, repeating until
        // hideLoading clears it.
        RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1500);
        ra.setInterpolator(new LinearInterpolator());

        ra.setRepeatCount(RotateAnimation.INFINITE);
        ra.setRepeatMode(RotateAnimation.RESTART);
        ra.setFillEnabled(true);
        ra.setFillAfter(true);
        mLoadingImg.startAnimation(ra);
    }

    public final void showLeboDeviceStatusView() {
        if (mLeboStatusVs != null) {
            // Inflated and wired once; later calls skip this block and reuse mLeboStatusView.
            // Every call then shows it, pauses the local player and shows the bars at once,
            // without a fade.
            mLeboStatusView = (LeboDeviceStatusView) mLeboStatusVs.inflate();
            mLeboStatusView.setOnLeboDeviceStatusClickListener(new LeboDeviceStatusView.OnLeboDeviceStatusClickListener() {
                @Override
                public void onReconnectClick() {
                    // A reconnect is attempted only while a cast session is still marked active.
                    if (isLeboSending) {
                        setLeboDeviceStatus(LeboDeviceStatusView.CONNECTING);
                        reConnectLeboDevice();
                    }
                }

                @Override
                public void onChangeDeviceClick() {
                    showLeboDeviceListView();
                }

                @Override
                public void onExitClick() {
                    //关闭投屏，恢复本地播放
                    stopLeboSending();
                    // Once casting has stopped, play() takes the local path, so the local player
                    // resumes from mCurrentPos, the last cast position in ms, and may show the
                    // mobile-data warning first.
                    hideLeboDeviceStatusView();
                    setPlayBtnStatus(false);
                    if (mBtVideoPlayer != null) {
                        mBtVideoPlayer.seek(mCurrentPos);
                        play();
                    }
                }
            });
            mLeboStatusVs = null;
        }
        ViewUtils.setViewVisible(mLeboStatusView);
        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.pause();
        }
        showTopAndBottomBar(false);
    }

    /**
     * 释放乐播的mLelinkPlayer
     */
    public final void releaseLelinkPlayer() {
        // Stops, releases and disconnects from the current device, then detaches both listeners.
        // Callers must make sure mLelinkPlayer is not null; stopLeboSending checks this before
        // calling.
        mLelinkPlayer.stop();
        mLelinkPlayer.release();
        mLelinkPlayer.disConnect(mLeboDeviceInfo);
        mLelinkPlayer.setConnectListener(null);
        mLelinkPlayer.setPlayerListener(null);
        mLelinkPlayer = null;
    }

    public final void reConnectLeboDevice() {
        // isReConnect is cleared again by onConnect or onDisconnect. A synchronous connect
        // exception is shown as a failure with codes -1 and -2, while the device-click path uses
        // -1 and -1, so the two cases can be told apart in the toast.
        isReConnect = true;
        //当前投屏断开的设备重连
        try {
            mLelinkPlayer.connect(mLeboDeviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            onLeboConnectFailed(-1, -2);
        }
    }

    public final void hideLeboDeviceStatusView() {
        // The status is reset to IDE before the view is hidden.
        mLeboStatusView.setConnectStatus(LeboDeviceStatusView.IDE);
        ViewUtils.setViewGone(mLeboStatusView);
    }

    public final void setLeboDeviceStatus(int status) {
        if (mLeboStatusView != null) {
            mLeboStatusView.setConnectStatus(status);
        }
    }

    /**
     * 显示投屏设备列表选择页面
     */
    public final void showLeboDeviceListView() {
        if (mSendScreenListVs != null) {
            // Inflated and wired once, like the status view. A click that reaches the slide view
            // itself hides the list.
            mLeboSlideView = (LeboDevicesSlideView) mSendScreenListVs.inflate();
            mLeboSlideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    hideLeboDeviceListView();
                }
            });
            mLeboSlideView.setOnLeboOperationListener(new LeboDevicesSlideView.OnLeboOperationListener() {
                @Override
                public void onDeviceClick(DeviceItem item) {
                    //连接乐播投屏设备,先隐藏投屏列表显示、再显示投屏状态显示
                    hideLeboDeviceListView();
                    showLeboDeviceStatusView();
                    isReConnect = false;

                    // Clicking the device already in use keeps the session and only toggles
                    // playback.
                    if (item != null && item.mDeviceInfo != null) {
                        //点击正在投屏的设备，不重新连接，只切换播放状态
                        if (item.mDeviceInfo.equals(mLeboDeviceInfo)) {
                            playOrPause();
                            return;
                        }
                        // A different device ends any current session, gets a fresh player with
                        // both listeners, and is recorded in mLeboDeviceInfo before connecting, so
                        // reconnects and disconnects use it.
                        stopLeboSending();
                        mLelinkPlayer = new LelinkPlayer(VideoActivity.this);
                        mLelinkPlayer.setConnectListener(connectListener);
                        mLelinkPlayer.setPlayerListener(leLinkPlayerListener);
                        setLeboDeviceStatus(LeboDeviceStatusView.IDE);
                        mLeboDeviceInfo = item.mDeviceInfo;
                        try {
                            mLelinkPlayer.connect(item.mDeviceInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLeboConnectFailed(-1, -1);
                        }
                    }
                    // Shows the name of whichever device is now current, including the previous
                    // one when the clicked item held no device info.
                    if (mLeboDeviceInfo != null) {
                        mLeboStatusView.setDeviceName(mLeboDeviceInfo.getName());
                    }
                }

                @Override
                public void onHelpClick() {

                }
            });
            mSendScreenListVs = null;
        }
        ViewUtils.setViewVisible(mLeboSlideView);
        // The list slides in from the right over 150 ms, and device browsing restarts each time it
        // is shown.
        Animation animation = AnimationUtils.makeInAnimation(this, false);
        animation.setDuration(150);
        mLeboSlideView.startAnimation(animation);
        mLeboSlideView.startBrowse();
    }

    public final void hideLeboDeviceListView() {
        if (mLeboSlideView != null) {
            // The list slides out to the right. It becomes GONE, and browsing stops, only when the
            // animation ends.
            Animation animation = AnimationUtils.makeOutAnimation(this, true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtils.setViewGone(mLeboSlideView);
                    mLeboSlideView.stopBrowse();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(150);
            mLeboSlideView.startAnimation(animation);
        }
    }

    public final void onLeboConnectFailed(final int what, final int extra) {
        // This is reached from cast connect callbacks and from connect exceptions, so the toast
        // and status update are posted with runOnUiThread. The connect_fail string is formatted
        // with both codes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUI.showFastTipInfo(VideoActivity.this, getString(R.string.connect_fail, what, extra));
                setLeboDeviceStatus(LeboDeviceStatusView.DISCONNECT);
            }
        });
    }

    public final void onLeboDisconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLeboDeviceStatus(LeboDeviceStatusView.DISCONNECT);
            }
        });
    }

    public final boolean isTopAndBottomBarVisible() {
        return BTViewUtils.isViewVisible(mControlLayout) && BTViewUtils.isViewVisible(mTitleBar);
    }

    /**
     * 播放页面显示
     */
    public void showTopAndBottomBar(boolean delay) {
        // With delay false, any fade in progress is cancelled and both bars appear at once. With
        // delay true, only hidden bars fade in with alpha_appear. If both bars are already
        // visible, the pending auto-hide is cancelled and nothing else changes. Only the title
        // bar's animation carries the listener that sets isAnimating.
        if (!delay) {
            isAnimating = false;
            mTitleBar.clearAnimation();
            mControlLayout.clearAnimation();
            ViewUtils.setViewVisible(mTitleBar);
            ViewUtils.setViewVisible(mControlLayout);
        } else {
            if (isTopAndBottomBarVisible()) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_HIDE_BAR_DELAY);
                }
                return;
            }
            mTitleBar.clearAnimation();
            mControlLayout.clearAnimation();
            Animation.AnimationListener listener = new Animation.AnimationListener() {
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
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
            animation.setAnimationListener(listener);
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
            if (!BTViewUtils.isViewVisible(mTitleBar)) {
                ViewUtils.setViewVisible(mTitleBar);
                mTitleBar.startAnimation(animation);
            }
            if (!BTViewUtils.isViewVisible(mControlLayout)) {
                ViewUtils.setViewVisible(mControlLayout);
                mControlLayout.startAnimation(animation1);
            }
        }
    }

    /**
     * Visible bars fade out with alpha_dismiss. Both are set GONE when the title bar's fade ends,
     * since only that animation carries the listener.
     */
    public void hideTopAndBottomBar() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                ViewUtils.setViewGone(mTitleBar);
                ViewUtils.setViewGone(mControlLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_dismiss);
        animation.setAnimationListener(listener);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.alpha_dismiss);
        if (BTViewUtils.isViewVisible(mTitleBar)) {
            mTitleBar.startAnimation(animation);
        }
        if (BTViewUtils.isViewVisible(mControlLayout)) {
            mControlLayout.startAnimation(animation1);
        }
    }

    /**
     * Shows or hides only the control bar, at once and without touching the title bar.
     */
    public void showControlBar() {
        ViewUtils.setViewVisible(mControlLayout);
    }

    public void hideControlBar() {
        ViewUtils.setViewGone(mControlLayout);
    }

    /**
     * Returns the saved position in ms for the three ids, or 0 when there is no intent. Both the
     * send-screen button and the videoExtra set up depend on what is read here.
     */
    public final long initData() {
        Intent intent = getIntent();
        long lastPos = 0;
        if (intent != null) {
            mSectionTitle = intent.getStringExtra(EXTRA_BACK_TITLE);
            mBackTv.setText(mSectionTitle);
            mVideoUrl = intent.getStringExtra(EXTRA_URL);
            // A missing extra counts as support for casting.
            mSupportSendScreen = intent.getBooleanExtra(EXTRA_SUPPORT_SEND_SCREEN, true);
            try {
                // A null URL makes Uri.parse throw. The exception is caught, mVideoUri stays null,
                // and initPlayer then shows the error view instead of building a player.
                mVideoUri = Uri.parse(mVideoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLessonId = intent.getLongExtra(EXTRA_LESSON_ID, -1);
            mCourseId = intent.getLongExtra(EXTRA_COURSE_ID, -1);
            mSectionId = intent.getLongExtra(EXTRA_SECTION_ID, -1);
            lastPos = BTEngine.singleton().getSpMgr().getCourseSp().getLastPos(mLessonId, mCourseId, mSectionId);
        }
        if (mSupportSendScreen) {
            ViewUtils.setViewVisible(mSendScreenBtn);
        } else {
            ViewUtils.setViewGone(mSendScreenBtn);
        }
        // The lookup runs even with the -1 ids, and videoExtra is created only for a section with
        // non-empty data.
        CourseSection courseSection = BTEngine.singleton().getCourseMgr().getCourseSection(mLessonId, mCourseId, mSectionId);
        if (courseSection != null && !TextUtils.isEmpty(courseSection.getData())) {
            videoExtra = new ParentInteractExtra(this, courseSection);
        }
        return lastPos;
    }

    public final void initPlayer() {
        // A missing URI leads to the error page and no player, so every later player call checks
        // mBtVideoPlayer for null. Otherwise the player gets the texture view, the remote URL, the
        // cache path derived from it, and statusCallback before it starts.
        if (mVideoUri == null) {
            showErrorView();
        } else {
            PlayerParams playerParams = new PlayerParams();
            playerParams.setCacheMode(1);
            playerParams.setTextureView(mTextureView);
            mBtVideoPlayer = new BTVideoPlayer(this, playerParams);
            mBtVideoPlayer.setVideoUrl(mVideoUrl, getLocalFile(mVideoUrl));
            mBtVideoPlayer.setOnPlayStatusCallback(statusCallback);
            mBtVideoPlayer.play();
        }
    }

    public final void hideLoading() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
    }

    /**
     * @param url 视频下载地址
     * @return 视频的本地缓存文件路径
     */
    public static String getLocalFile(String url) {
        try {
            String md5 = new MD5FileNameGenerator().generator(url);
            String ext = FileUtils.getFileType(url);
            return new File(FileConfig.getVideoPath(), md5 + ext).getAbsolutePath();
        } catch (Exception e) {
            //do nothing
        }
        return null;
    }

    public final void setPlayBtnStatus(boolean isPlaying) {
        if (isPlaying) {
            mPlayView.setImageResource(R.drawable.ic_video_pause);
        } else {
            mPlayView.setImageResource(R.drawable.ic_video_play);
        }
    }

    /**
     * 设置当前进度和和总时长进度
     *
     * @param position——当前的播放进度
     * @param duration——当前视频的总时长
     */
    public final void setCurrentPosition(long position, long duration) {
        // With a zero duration the seek bar is left alone. Otherwise progress is per mille, so
        // position 45000 of duration 180000 gives 250.
        if (duration > 0) {
            int curPro = (int) (position * 1000 / duration);
            mSeekBar.setProgress(curPro);
        }
        // Formatted as mm:ss with at least two minute digits: 125000 ms is 2 min 5 s, giving
        // "02:05". Minutes above 99 show all their digits.
        int min = (int) ((position / 1000) / 60);
        int second = (int) ((position / 1000) % 60);

        String minStr;
        if (min == 0) {
            minStr = "00";
        } else if (min < 10) {
            minStr = "0" + min + "";
        } else {
            minStr = min + "";
        }

        String secondStr;
        if (second == 0) {
            secondStr = "00";
        } else if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = second + "";
        }
        mCurrentPosTv.setText(minStr + ":" + secondStr);
        mCurrentPos = position;

        // The total label is redrawn only when the duration changes. mDuration is also updated
        // here, which is the value the seek bar listener uses.
        if (duration != mDuration) {
            mDuration = duration;
            int totalMin = (int) ((duration / 1000) / 60);
            int totalSec = (int) ((duration / 1000) % 60);

            String totalMinStr;
            if (totalMin == 0) {
                totalMinStr = "00";
            } else if (totalMin < 10) {
                totalMinStr = "0" + totalMin + "";
            } else {
                totalMinStr = totalMin + "";
            }

            String totalSecStr;
            if (totalSec == 0) {
                totalSecStr = "00";
            } else if (totalSec < 10) {
                totalSecStr = "0" + totalSec;
            } else {
                totalSecStr = totalSec + "";
            }
            mTotalDurationTv.setText(totalMinStr + ":" + totalSecStr);
        }
    }

    /**
     * Every view change below is posted with runOnUiThread, so the callbacks work from any thread
     * the player uses. Handler messages are sent directly from the calling thread.
     */
    public SimpleOnPlayStatusCallback statusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // The mask over the texture stays until the first frame is drawn.
                    mMaskView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            super.onError(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mErrorView.setVisibility(View.VISIBLE);
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                }
            });
            // On error the bars fade in. A toast about the network is added only when no network
            // is available.
            if (mAutoDismiss && mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SHOW_BAR);
            }
            if (!NetWorkUtils.networkIsAvailable(VideoActivity.this)) {
                CommonUI.showError(VideoActivity.this, R.string.err_network_unavaliable);
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayView.setImageResource(R.drawable.ic_video_pause);
                    hideLoading();
                    dealWithOnStart();
                }
            });
            // Schedules the bars to fade out 3000 ms after playback starts.
            if (mAutoDismiss && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR_DELAY, 3000);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealWithOnPause();
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SHOW_BAR);
                    }
                }
            });
        }

        @Override
        public void onProgress(final long current, final long duration) {
            super.onProgress(current, duration);
            // Skipped while dragging or while the cast device is playing, so local progress does
            // not overwrite the cast position.
            if (isDrag || isLeboPlaying) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Per mille progress, with 0 when the duration is unknown. dealWithOnProgress
                    // then records the position and duration through setCurrentPosition.
                    int curPro = duration > 0 ? (int) (current * 1000 / duration) : 0;
                    mSeekBar.setProgress(curPro);
                    String currentStr = transformTime(current);
                    mCurrentPosTv.setText(currentStr);

                    String durationStr = transformTime(duration);
                    mTotalDurationTv.setText(durationStr);
                    dealWithOnProgress(current, duration);
                }
            });
        }

        @Override
        public void onBufferProgress(final long current, final long duration) {
            super.onBufferProgress(current, duration);
            super.onBufferProgress(current, duration);
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Buffered amount in per mille, shown as the seek bar's secondary progress.
                    int curPro = duration > 0 ? (int) (current * 1000 / duration) : 0;
                    mSeekBar.setSecondaryProgress(curPro);
                }
            });
        }

        @Override
        public boolean onVideoSizeChanged(final int width, final int height, int rotation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fits the video inside the container at width over height, for example 1280
                    // by 720 gives about 1.78.
                    mAspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    mAspectRatioFrameLayout.setAspectRatio((float) width * 1.0f / height);
                }
            });
            return true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //刷新播按钮
                    mPlayView.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SHOW_BAR);
                    }
                    // Completion shows the bars, resets mCurrentPos to 0 and informs videoExtra
                    // through dealWithOnComplete.
                    dealWithOnComplete();
                }
            });
        }

        @Override
        public void onLoading() {
            super.onLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuffering hides the error page and restarts the spinner.
                    ViewUtils.setViewGone(mErrorView);
                    showLoading();
                }
            });
        }

        // Whole seconds formatted as mm:ss with two-digit padding: 61500 ms gives 61 s, or
        // "01:01", and 600000 ms gives "10:00".
        public final String transformTime(long time) {
            long timeInSeconds = time / 1000;
            int timeMin = (int) (timeInSeconds / 60);
            int timeSec = (int) (timeInSeconds % 60);

            String timeMinStr;
            if (timeMin < 10) {
                timeMinStr = "0" + timeMin;
            } else {
                timeMinStr = timeMin + "";
            }

            String timeSecStr;
            if (timeSec < 10) {
                timeSecStr = "0" + timeSec;
            } else {
                timeSecStr = timeSec + "";
            }
            return timeMinStr + ":" + timeSecStr;
        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; a message that arrives after the activity was collected is dropped.
     */
    private static class SafeHandler extends Handler {
        public WeakReference<VideoActivity> mActivity;

        public SafeHandler(VideoActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_BAR_DELAY:
                    activity.hideTopAndBottomBar();
                    break;
                case MSG_SHOW_BAR:
                    activity.showTopAndBottomBar(true);
                    break;
            }

        }
    }

    public final void showErrorView() {
        ViewUtils.setViewVisible(mErrorView);
        ViewUtils.setViewGone(mLoadingImg);
        // The message depends on the network: a connection error when no network is available,
        // otherwise a video file error.
        if (!NetWorkUtils.networkIsAvailable(VideoActivity.this)) {
            mErrorTv.setText(R.string.str_net_error_content);
        } else {
            mErrorTv.setText(R.string.err_video_file);
        }
    }

    public final void showLastVideoPosDialog(final long lastPos) {
        // Minutes are unpadded and seconds two digits: 95000 ms gives "1" and "35", and 5000 ms
        // gives "0" and "05".
        long timeInSeconds = lastPos / 1000;
        int timeMin = (int) (timeInSeconds / 60);
        int timeSec = (int) (timeInSeconds % 60);

        String timeMinStr;
        if (timeMin <= 0) {
            timeMinStr = "0";
        } else {
            timeMinStr = timeMin + "";
        }

        String timeSecStr;
        if (timeSec == 0) {
            timeSecStr = "00";
        } else if (timeSec < 10) {
            timeSecStr = "0" + timeSec;
        } else {
            timeSecStr = timeSec + "";
        }
        BTDialogV2.showCommonDialog(VideoActivity.this,
                getString(R.string.str_prompt),
                getString(R.string.last_video_play_postion, timeMinStr, timeSecStr),
                R.layout.bt_custom_hdialog,
                false,
                getString(R.string.continue_play),
                getString(R.string.replay), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Both answers clear the saved position first, so the dialog is offered
                        // again only after onStop stores a new one. Continue seeks to lastPos and
                        // plays, while replay only plays. Both are posted through
                        // MyApplication.mHandler instead of running inside the click callback.
                        BTEngine.singleton().getSpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBtVideoPlayer != null) {
                                    mBtVideoPlayer.seek(lastPos);
                                    play();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick() {
                        BTEngine.singleton().getSpMgr().getCourseSp().recordLastPos(mLessonId, mCourseId, mSectionId, 0);
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                play();
                            }
                        });
                    }
                });
    }

    /**
     * Returns true when the warning is shown, which makes play() skip starting the local player.
     * Returns false when the user was already warned, no network is available, or the type is
     * Wi-Fi. The reminder flag is set before the dialog, so this shows at most once.
     */
    public final boolean showChangeTo4GDialog(final boolean checkLastPos) {
        if (!mNet4GHasBeenRemind && NetWorkUtils.networkIsAvailable(this)) {
            int networkType = NetWorkUtils.getNetworkType(this);
            // 1 表示 Wi-Fi
            if (networkType == 1) {
                return false;
            }
            mNet4GHasBeenRemind = true;
            // Playback stays paused until Continue is pressed. Cancel does nothing, leaving the
            // video paused.
            pause();

            BTDialogV2.showCommonDialog(this,
                    getString(R.string.str_prompt),
                    getString(R.string.str_4g_play_video),
                    R.layout.bt_custom_hdialog,
                    true,
                    getString(R.string.str_continue),
                    getString(R.string.str_cancel),
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // With checkLastPos, Continue can lead on to the resume dialog. Both
                            // calls in this class pass false.
                            if (checkLastPos) {
                                final long lastPos = BTEngine.singleton().getSpMgr().getCourseSp()
                                        .getLastPos(mLessonId, mCourseId, mSectionId);
                                if (lastPos > 0) {
                                    showLastVideoPosDialog(lastPos);
                                } else {
                                    play();
                                }
                            } else {
                                play();
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            //do nothing
                        }
                    });
            return true;
        }

        return false;
    }

    /**
     * wifi断开，乐播暂停投屏
     */
    public final void wifiOnDisconnect() {
        // When Wi-Fi drops during a cast, the device is disconnected. The player listener's onStop
        // is then called directly to mark the cast as stopped and update the button, and the
        // status view shows disconnected.
        if (isLeboSending) {
            if (mLelinkPlayer != null) {
                mLelinkPlayer.disConnect(mLeboDeviceInfo);
            }
            //添加暂停、显示重连界面
            if (leLinkPlayerListener != null) {
                leLinkPlayerListener.onStop();
            }
            onLeboDisconnect();
        }
    }

    /**
     * wifi连上,进行重连
     */
    public final void wifiOnConnect() {
        // When Wi-Fi returns during a cast, the status shows connecting and the current device is
        // reconnected; onConnect then restarts the cast at mCurrentPos.
        if (isLeboSending) {
            //重连，显示连接中
            setLeboDeviceStatus(LeboDeviceStatusView.CONNECTING);
            reConnectLeboDevice();
        }
    }

    /**
     * Shared by local playback and casting: it clears both end flags and hides the error and
     * loading views before the button shows pause.
     */
    public final void dealWithOnStart() {
        isVideoComplete = false;
        isVideoPlayError = false;
        ViewUtils.setViewGone(mErrorView);
        ViewUtils.setViewGone(mLoadingImg);
        setPlayBtnStatus(true);
        if (videoExtra != null) {
            videoExtra.onVideoStart();
        }
    }

    public final void dealWithOnPause() {
        setPlayBtnStatus(false);
        if (videoExtra != null) {
            videoExtra.onVideoPause();
        }
    }

    /**
     * Resetting mCurrentPos to 0 makes onStop store no resume point. It also makes a cast restart
     * begin from the start.
     */
    public final void dealWithOnComplete() {
        isVideoComplete = true;
        isVideoPlayError = false;
        mCurrentPos = 0;
        showTopAndBottomBar(true);
        setPlayBtnStatus(false);
        if (videoExtra != null) {
            videoExtra.onVideoComplete();
        }
    }

    /**
     * A cast error is treated as an end of playback as well, so the next play reconnects. The bars
     * appear at once, without a fade.
     */
    public final void dealWithOnError() {
        isVideoComplete = true;
        isVideoPlayError = true;
        mCurrentPos = 0;
        setPlayBtnStatus(false);
        showTopAndBottomBar(false);
        if (videoExtra != null) {
            videoExtra.onVideoError();
        }
    }

    /**
     * Every position update also reaches videoExtra, whether it came from the local player or the
     * cast device.
     */
    public final void dealWithOnProgress(long position, final long duration) {
        setCurrentPosition(position, duration);
        if (position > 1000) {
            mVideoHasBeenPlayed = true;
        }
        if (videoExtra != null) {
            videoExtra.onVideoProgressUpdate(position, duration);
        }
    }

    //乐播连接监听：设备连接、断开
    public IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int state) {
            //连接成功，可以开始向该设备投屏
            isLeboDeviceConnect = true;
            isLeboSending = true;
            mIgnorePositionUpdate = true;
            if (mLelinkPlayer != null) {
                mLelinkPlayerInfo = new LelinkPlayerInfo();
                mLelinkPlayerInfo.setType(102);
                mLelinkPlayerInfo.setUrl(mVideoUrl);
                if (mCurrentPos > 0) {
                    mLelinkPlayerInfo.setStartPosition((int) (mCurrentPos / 1000));
                }
                mLelinkPlayer.setDataSource(mLelinkPlayerInfo);
                mLelinkPlayer.start();
            }
            isReConnect = false;
            //投屏连接成功
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLeboDeviceStatus(LeboDeviceStatusView.CONNECTED);
                }
            });
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
            // The code treats 212010 as a connect failure and 212000 as a disconnect. Any other
            // code only clears the connect and reconnect flags.
            isLeboDeviceConnect = false;
            isReConnect = false;
            if (what == 212010) {
                //连接失败
                onLeboConnectFailed(what, extra);
            } else if (what == 212000) {
                //连接断开
                onLeboDisconnect();
            }
        }
    };

    /**
     * 乐播PlayerListener：播放状态监听
     */
    public ILelinkPlayerListener leLinkPlayerListener = new ILelinkPlayerListener() {
        @Override
        public void onStart() {
            if (!isLeboSending) {
                return;
            }
            isLeboPlaying = true;
            isLeboStop = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLeboStatusView != null) {
                        mLeboStatusView.setConnectStatus(LeboDeviceStatusView.PLAYING);
                    }
                    dealWithOnStart();
                }
            });
        }

        @Override
        public void onPause() {
            if (!isLeboSending) {
                return;
            }
            isLeboPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLeboStatusView != null) {
                        mLeboStatusView.setConnectStatus(LeboDeviceStatusView.PAUSE);
                    }
                    dealWithOnPause();
                }
            });
        }

        @Override
        public void onLoading() {
            if (!isLeboSending) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLeboDeviceStatus(LeboDeviceStatusView.BUFFERING);
                }
            });
        }

        @Override
        public void onStop() {
            if (!isLeboSending) {
                return;
            }
            isLeboPlaying = false;
            // isLeboStop makes the next play or playOrPause reload the data source and call start,
            // instead of resume.
            isLeboStop = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLeboStatusView != null) {
                        mLeboStatusView.setConnectStatus(LeboDeviceStatusView.STOP);
                    }
                    setPlayBtnStatus(false);
                }
            });
        }

        @Override
        public void onSeekComplete(int i) {
            if (!isLeboSending) {
                return;
            }
        }

        @Override
        public void onInfo(int i, int i1) {
            if (!isLeboSending) {
                return;
            }
        }

        @Override
        public void onError(int i, int i1) {
            if (!isLeboSending) {
                return;
            }
            isLeboPlaying = false;
            isLeboStop = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dealWithOnError();
                }
            });
        }

        @Override
        public void onCompletion() {
            if (!isLeboSending) {
                return;
            }
            isLeboPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLeboStatusView != null) {
                        mLeboStatusView.setConnectStatus(LeboDeviceStatusView.COMPLETE);
                    }
                    dealWithOnComplete();
                }
            });
        }

        @Override
        public void onPositionUpdate(final long duration, final long position) {
            if (!isLeboSending) {
                return;
            }
            if (!mIgnorePositionUpdate) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithOnProgress(position * 1000, duration * 1000);
                    }
                });
            } else {
                mIgnorePositionUpdate = false;
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
        }
    };

    /**
     * Clears the session flags and releases the cast player only when a device is recorded.
     * Calling it again with no session does nothing.
     */
    public void stopLeboSending() {
        if (isLeboSending) {
            isLeboSending = false;
            isLeboPlaying = false;
        }
        if (mLeboDeviceInfo != null) {
            if (mLelinkPlayer != null) {
                releaseLelinkPlayer();
            }
            mLeboDeviceInfo = null;
        }
    }

    public void playOrPause() {
        // While casting, a finished or failed video reconnects to the device; onConnect then
        // starts from mCurrentPos, which dealWithOnComplete or dealWithOnError set to 0, and the
        // shown position drops to 0. A playing cast pauses, a stopped one restarts from
        // mCurrentPos in seconds, and a paused one resumes.
        if (isLeboSending) {
            if (mLelinkPlayer != null) {
                if (isVideoComplete || isVideoPlayError) {
                    mLelinkPlayer.connect(mLeboDeviceInfo);
                    setCurrentPosition(0, mDuration);
                } else if (isLeboPlaying) {
                    mLelinkPlayer.pause();
                } else {
                    if (!isLeboStop) {
                        mLelinkPlayer.resume();
                    } else {
                        mLelinkPlayerInfo.setStartPosition((int) (mCurrentPos / 1000));
                        mLelinkPlayer.setDataSource(mLelinkPlayerInfo);
                        mLelinkPlayer.setPlayerListener(leLinkPlayerListener);
                        mLelinkPlayer.start();
                    }
                }
            }
        } else {
            if (mBtVideoPlayer != null) {
                mBtVideoPlayer.playOrPause();
            }
        }
    }

    public void play() {
        // Same cast routing as playOrPause, but a playing cast is left alone. Local playback first
        // goes through the mobile-data check and starts only if no dialog was shown.
        if (isLeboSending) {
            if (mLelinkPlayer != null) {
                if (isVideoComplete || isVideoPlayError) {
                    mLelinkPlayer.connect(mLeboDeviceInfo);
                    setCurrentPosition(0, mDuration);
                } else if (!isLeboPlaying) {
                    if (!isLeboStop) {
                        mLelinkPlayer.resume();
                    } else {
                        mLelinkPlayerInfo.setStartPosition((int) (mCurrentPos / 1000));
                        mLelinkPlayer.setDataSource(mLelinkPlayerInfo);
                        mLelinkPlayer.setPlayerListener(leLinkPlayerListener);
                        mLelinkPlayer.start();
                    }
                }
            }
        } else {
            if (!showChangeTo4GDialog(false)) {
                if (mBtVideoPlayer != null) {
                    mBtVideoPlayer.play();
                }
            }
        }
    }

    public void pause() {
        if (isLeboSending) {
            // While casting, pause is sent only when the device is known to be playing.
            if (mLelinkPlayer != null && isLeboPlaying) {
                mLelinkPlayer.pause();
            }
        } else {
            if (mBtVideoPlayer != null) {
                mBtVideoPlayer.pause();
            }
        }
    }

    public void seekVideoTo(long position) {
        if (isLeboSending) {
            if (mLelinkPlayer != null) {
                // The cast player takes whole seconds: 61999 ms seeks to 61.
                mLelinkPlayer.seekTo((int) (position / 1000));
            }
        } else {
            if (mBtVideoPlayer != null) {
                mBtVideoPlayer.seek(position);
            }
        }
    }

    public void showSpecialView(View view) {
        // Only views without a parent are added, since adding a view that already has one throws
        // IllegalStateException.
        if (view != null && view.getParent() == null) {
            mSpecialContainer.addView(view);
        }
    }

    public static Intent buildIntent(Context context,
                                      String backTitle,
                                      String sectionTitle,
                                      String url,
                                      boolean supportSendScreen,
                                      long lessonId,
                                      long courseId,
                                      long sectionId) {
        // The back title is what initData shows on the back button; the section title goes under
        // its own key.
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_BACK_TITLE, backTitle);
        intent.putExtra(EXTRA_VIDEO_TITLE, sectionTitle);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SUPPORT_SEND_SCREEN, supportSendScreen);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        return intent;
    }

    @Override
    public String getPageName() {
        // Fixed page name returned to BaseActivity.
        return "Math_Interaction_Video_Play";
    }
}
