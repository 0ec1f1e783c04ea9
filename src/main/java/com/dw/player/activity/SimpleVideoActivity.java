/*
 * Plays one video full screen. The URL, an auto-hide flag, a cache mode and a cache directory come
 * from the launching Intent, and the activity passes every lifecycle step on to a BTVideoPlayer
 * that draws into a TextureView. Player events arrive through two callback objects that post their
 * view changes with runOnUiThread; the HLS callback stores the format list and the selected index
 * that the definition dialog later reads. A Handler that holds the activity weakly shows the
 * bottom controller bar at once and hides it after a 3-second delay while playing. onCreate must
 * run initViews, initData and then initPlayer, because the player needs both the views and the
 * intent data.
 */
package com.dw.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dw.player.BTVideoPlayer;
import com.dw.player.Logger;
import com.dw.player.MD5FileNameGenerator;
import com.dw.player.OnHlsCallback;
import com.dw.player.PlayerParams;
import com.dw.player.R;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class SimpleVideoActivity extends Activity {

    /**
     * Intent extra keys: buildIntent writes them and initData reads them, so both sides must keep
     * using these same constants.
     */
    private static final String           EXTRA_VIDEO_URL      = "extra_video_url";
    private static final String           EXTRA_CONTROLLER_HIDE   = "extra_controller_dismiss";
    private static final String           EXTRA_CACHE_TYPE = "extra_cache_type";
    private static final String           EXTRA_CACHE_DIR = "extra_cache_dir";

    private String                        mVideoUrl;
    /**
     * When true, the bottom bar hides 3 seconds into playback and comes back on touch, pause,
     * completion or error. It defaults to true when the extra is absent.
     */
    private boolean                       mAutoDismiss;
    /**
     * Read by initPlayer for cache modes 1 and 2 and passed to releaseSimpleCache in onDestroy. It
     * stays null when the three-argument buildIntent launched the activity.
     */
    private String                        mCacheDir;

    private BTVideoPlayer                 mPlayer;

    private TextureView                   mTextureView;
    private AspectRatioFrameLayout        containerLayout;
    private View                          mMaskView;

    private View                          mBottomView;
    private SeekBar                       mSeekBar;
    private TextView                      mCurrentPosTv;
    private TextView                      mDurationTv;

    private ImageView                     mPlayStatusImg;
    private View                          mLoadingImg;
    private View                          mErrorView;

    private ImageView                     mCloseImg;
    private View                          mDefinitionView;

    /**
     * Created before initViews so the touch listener can post to it. onDestroy sets it to null,
     * and each use checks for null first.
     */
    private SafeHandler                   mHandler;

    /**
     * True while the user drags the seek bar. onProgress and onBufferProgress skip their updates
     * then, so the thumb does not jump back under the finger.
     */
    private boolean                       isDrag;

    /**
     * Index into mFormats of the format the player last applied, as reported by onFormatSelect. It
     * stays -1 until then, and the dialog treats -1 as the first item.
     */
    private int                           mDefinitionIndex = -1;
    /**
     * Written by onVideoDefinitionList and read by the definition dialog and its click handler.
     */
    private List<Format>                  mFormats;

    /**
     * 0, 1 or 2, as described on the five-argument buildIntent. In initPlayer any other value
     * leaves the params untouched and plays without a cache path.
     */
    private int                           mCacheMode;

    /**
     * Elapsed-realtime stamp taken just before setVideoUrl. It is used to log how long the first
     * frame and the ready state took.
     */
    private long                          prepareStartTime;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bt_simple_video);

        mHandler = new SafeHandler(this);

        // initPlayer needs mTextureView from initViews and the URL and cache settings from
        // initData, so this order is required.
        initViews();
        initData();
        initPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.onPause(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling mHandler stops the callbacks, which check it, from posting further show or hide
        // messages. Messages already queued still reach SafeHandler, which holds the activity only
        // weakly.
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
        BTVideoPlayer.releaseSimpleCache(mCacheDir, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player saves its state into the same Bundle as the activity. onRestoreInstanceState
        // runs after onCreate, so mPlayer already exists when restoring.
        if (mPlayer != null) {
            mPlayer.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mPlayer != null) {
            mPlayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    //--------------------- init -------------------------------------------------//
    private void initViews() {
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs on a new thread so saveMp4 does not block the UI. The file name is
                // the current time in milliseconds plus a fixed suffix, inside the player's
                // ExoPlayer cache directory.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(BTVideoPlayer.getExoplayerCacheDir(SimpleVideoActivity.this), System.currentTimeMillis() +"_xxx.mp4");
                        String path = file.getAbsolutePath();
                        if (mPlayer != null) {
                            mPlayer.saveMp4(path);
                        }
                        Logger.e("VideoSaver", "save OK to " + path);
                    }
                }).start();
            }
        });
        mCloseImg = (ImageView) findViewById(R.id.img_close);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDefinitionView = findViewById(R.id.img_definition);
        mDefinitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefinitionDialog(mFormats, mDefinitionIndex);
            }
        });

        containerLayout = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        mTextureView = (TextureView) findViewById(R.id.texture_view);

        mMaskView = findViewById(R.id.img_surface_mask);
        mBottomView = findViewById(R.id.layout_bottom_bar);

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar works in thousandths of the duration: progress 250 on a 120000 ms video
        // seeks to 120000 * 250 / 1000 = 30000 ms.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Captured when the drag starts, so every seek during the drag passes the play state
            // from before the drag, not the player's state mid-drag.
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The duration is a long, so the product is computed in long arithmetic before
                    // dividing. Dividing progress by 1000 first would truncate it to 0.
                    long seekTo = mPlayer.getVideoDuration() * progress / 1000;
                    mPlayer.seek(seekTo, isPlaying);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDrag = true;
                isPlaying = mPlayer.isPlaying();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDrag = false;
            }
        });

        mCurrentPosTv = (TextView) findViewById(R.id.tv_current_pos);
        mDurationTv = (TextView) findViewById(R.id.tv_total_pos);

        mPlayStatusImg = (ImageView) findViewById(R.id.img_play_status);
        mPlayStatusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.playOrPause();
            }
        });

        mLoadingImg = findViewById(R.id.img_loading);

        mErrorView = findViewById(R.id.tv_video_error);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorView.setVisibility(View.GONE);
                mPlayer.play();
            }
        });

        // The spinner runs from launch until onReady, onPlay, onComplete or onError hides it.
        showLoading();

        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch cancels a pending hide, shows the bar at once and, while playing,
                // schedules a new hide 3 seconds later, so the bar stays up while the user keeps
                // touching. Returning false leaves the event unconsumed.
                if (mAutoDismiss && mHandler != null) {
                    mHandler.removeMessages(MSG_HIDE);
                    mHandler.sendEmptyMessage(MSG_SHOW);
                    if (mPlayer.isPlaying()) {
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
                    }
                }
                return false;
            }
        });
    }

    private void initData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mVideoUrl = mIntent.getStringExtra(EXTRA_VIDEO_URL);
            // When extras are missing, auto-hide defaults to true and cache mode to 0; the URL and
            // cache directory stay null.
            mAutoDismiss = mIntent.getBooleanExtra(EXTRA_CONTROLLER_HIDE, true);
            mCacheMode = mIntent.getIntExtra(EXTRA_CACHE_TYPE, 0);
            mCacheDir = mIntent.getStringExtra(EXTRA_CACHE_DIR);
        }
    }

    private void initPlayer() {
        if (mPlayer == null) {
            PlayerParams params = new PlayerParams();
            switch (mCacheMode) {
                case 0:
                    params.setCacheMode(0);
                    break;
                case 1:
                    params.setCacheMode(1);
                    break;
                case 2:
                    params.setCacheMode(2);
                    break;
            }

            int minBufferSize = 1000;
            params.setBufferToPlayback(minBufferSize);
            params.setTextureView(mTextureView);
            mPlayer = new BTVideoPlayer(this, params, false);
            mPlayer.setOnPlayStatusCallback(onPlayStatusCallback);
            mPlayer.setOnHlsStatusCallback(onHlsStatusCallback);
        }
        prepareStartTime = SystemClock.elapsedRealtime();

        // Mode 2 passes a full file path whose name comes from getCacheFile. Mode 1 passes the
        // directory itself. If mCacheDir is null, new File(null, name) resolves to the name alone.
        switch (mCacheMode) {
            case 2:
                mPlayer.setVideoUrl(mVideoUrl, new File(mCacheDir, getCacheFile(mVideoUrl)).getAbsolutePath());
                break;
            case 1:
                mPlayer.setVideoUrl(mVideoUrl, mCacheDir);
                break;
            case 0:
            default:
                mPlayer.setVideoUrl(mVideoUrl);
                break;
        }
    }

    // --------------------- data -------------------------------------------------//

    private String getCacheFile(String url) {
        // Returns null for a null or empty URL. Otherwise it returns the generator's name for the
        // query-free URL plus the path's extension, so the same resource with different query
        // strings maps to one file.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int idx = url.indexOf("?");
        if (idx > -1) {
            url = url.substring(0, idx);
        }

        String ext = "";
        idx = url.lastIndexOf(".");
        if (idx != -1 && idx > url.lastIndexOf("/")) {
            ext = url.substring(idx);
        }
        MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
        return fileNameGenerator.generator(url)+ ext;
    }


    // --------------------- ui ---------------------------------------------------//

    private void showLoading() {
        // Any running animation is cleared before a new one starts, so calling this while already
        // loading just restarts the spin.
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.VISIBLE);
        // One full turn about the view's own centre every 1.5 s, linear, repeating until
        // hideLoading clears it.
        RotateAnimation mAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimation.setDuration(1500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(true);
        mLoadingImg.startAnimation(mAnimation);
    }

    private void hideLoading() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
    }

    private void hideBottomView() {
        // The bar hides only while playing, so a delayed hide that fires after a pause or
        // completion leaves it shown.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mBottomView.setVisibility(View.GONE);
        }
    }

    private void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
    }

    private void showDefinitionDialog(List<Format> definitionList, int index) {
        if (definitionList == null || definitionList.isEmpty()) {
            return;
        }
        // Skips the dialog on a finishing or destroyed activity, where adding its window can fail.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One row per format: its label when set, otherwise width, height, bitrate and frame rate,
        // for example "1280*720, 2000000b/s, 30.0Hz".
        String[] choiceItems = new String[definitionList.size()];
        for (int i = 0; i < definitionList.size(); i++) {
            Format format = definitionList.get(i);
            if (!TextUtils.isEmpty(format.label)) {
                choiceItems[i] = format.label;
            } else {
                choiceItems[i] = format.width + "*" + format.height + ", " + format.bitrate + "b/s, " + format.frameRate + "Hz";
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清晰度选择");
        // A negative index checks the first row. The click re-reads mFormats and bounds-checks
        // which, because the list may be replaced by another onVideoDefinitionList while the
        // dialog is open.
        builder.setSingleChoiceItems(choiceItems, index < 0 ? 0 : index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPlayer != null && mFormats != null && which >= 0 && which < mFormats.size()) {
                    mPlayer.setVideoDefinition(mFormats.get(which));
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    // --------------------- api --------------------------------------------------//
    public static Intent buildIntent(Context context, String videoUrl, boolean autoDismiss) {
        // The short form adds no cache extras, so initData falls back to cache mode 0 and a null
        // cache directory.
        Intent intent = new Intent(context, SimpleVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_CONTROLLER_HIDE, autoDismiss);
        return intent;
    }

    /**
     * @param cacheType 0-no cache, 1-cache into cacheDir, 2-cache into a file in cacheDir named after the url
     * @param cacheDir  the cache directory used when cacheType is 1 or 2
     */
    public static Intent buildIntent(Context context, String videoUrl, boolean autoDismiss, int cacheType, String cacheDir) {
        Intent intent = new Intent(context, SimpleVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_CONTROLLER_HIDE, autoDismiss);
        intent.putExtra(EXTRA_CACHE_TYPE, cacheType);
        intent.putExtra(EXTRA_CACHE_DIR, cacheDir);
        return intent;
    }

    /**
     * Message codes handled by SafeHandler: hide or show the bottom bar.
     */
    private static final int MSG_HIDE  = 1;
    private static final int MSG_SHOW  = 2;

    /**
     * Holds the activity through a WeakReference so delayed messages do not keep a finished
     * activity in memory; once it is collected, messages do nothing. It is built on the main
     * thread in onCreate, so it runs on the main looper and may touch views directly.
     */
    private static class SafeHandler extends Handler {

        private WeakReference<SimpleVideoActivity> mActivity;

        SafeHandler(SimpleVideoActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleVideoActivity mActivity = this.mActivity.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE:
                    mActivity.hideBottomView();
                    break;
                case MSG_SHOW:
                    mActivity.showBottomView();
                    break;
            }
        }
    }


    private OnHlsCallback onHlsStatusCallback = new OnHlsCallback() {

        @Override
        public void onVideoDefinitionList(List<Format> definitionList) {
            // The list is stored before the icon is shown, so a dialog opened after the icon
            // appears already sees it. The icon is visible only for a non-empty list.
            mFormats = definitionList;
            if (mFormats != null && !mFormats.isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDefinitionView != null) {
                            mDefinitionView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDefinitionView != null) {
                            mDefinitionView.setVisibility(View.GONE);
                        }
                    }
                });
            }


            // Logs each format's toString on its own line; nothing is logged for a null list.
            StringBuilder builder = new StringBuilder();
            if (definitionList != null) {
                Iterator<Format> iterator = definitionList.iterator();
                while (iterator.hasNext()) {
                    Format format = iterator.next();
                    builder.append(format.toString());
                    builder.append("\n");
                }
                Logger.i("VideoPlayer", "video definitionList:\n" + builder);
            }
        }

        @Override
        public void onFormatSelect(int definitionIndex) {
            Logger.i("VideoPlayer", "apply format index=" + definitionIndex);
            // This index pre-checks the matching row the next time the definition dialog opens.
            mDefinitionIndex = definitionIndex;
        }
    };


    /**
     * Every view change in these callbacks goes through runOnUiThread, so the player may call them
     * from any thread.
     */
    private SimpleOnPlayStatusCallback onPlayStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            Logger.i("VideoPlayer", "firstRender cost " +
                    (SystemClock.elapsedRealtime() - prepareStartTime) + "ms after first prepare");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The mask covers the texture until the first frame is drawn.
                    mMaskView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onReady() {
            super.onReady();
            Logger.i("VideoPlayer", "onReady cost " +
                    (SystemClock.elapsedRealtime() - prepareStartTime) + "ms after first prepare");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mErrorView.setVisibility(View.GONE);
                    // The duration is read once the player is ready, so the total-time label is
                    // filled before the first progress tick.
                    long duration = mPlayer.getVideoDuration();
                    mDurationTv.setText(transformTime(duration));
                }
            });
        }

        @Override
        public void onLoading() {
            super.onLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
                }
            });

            // Schedules the auto-hide 3 seconds after playback starts. hideBottomView checks
            // isPlaying again when it fires.
            if (mAutoDismiss && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    // Pause, completion and error all bring the bar back at once, so the controls
                    // stay reachable whenever playback stops.
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SHOW);
                    }
                }
            });
        }

        @Override
        public void onComplete(boolean isLoop) {
            super.onComplete(isLoop);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SHOW);
                    }
                }
            });
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mErrorView.setVisibility(View.VISIBLE);
                    mPlayStatusImg.setImageResource(R.drawable.btp_ic_play);
                    if (mAutoDismiss && mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SHOW);
                    }
                }
            });
        }

        @Override
        public void onProgress(final long position, final long totalLength) {
            super.onProgress(position, totalLength);
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress in thousandths: position 45000 of 180000 ms gives 45000 * 1000 /
                    // 180000 = 250. Both labels use the mm:ss form from transformTime.
                    int seekProcess = (int) (position * 1000L / totalLength);
                    mSeekBar.setProgress(seekProcess);
                    String currentTime = transformTime(position);
                    mCurrentPosTv.setText(currentTime);
                    String totalTime = transformTime(totalLength);
                    mDurationTv.setText(totalTime);
                }
            });
        }

        @Override
        public void onBufferProgress(final long buffering, final long total, int buffered) {
            super.onBufferProgress(buffering, total, buffered);
            if (isDrag) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same thousandths scale for the buffered part, drawn as secondary progress:
                    // 90000 buffered of 180000 gives 500.
                    int process = (int) (buffering * 1000 / total);
                    mSeekBar.setSecondaryProgress(process);
                }
            });
        }

        @Override
        public boolean onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fits the video inside the container at its display aspect ratio: 1280x720
                    // with square pixels gives 1280 * 1.0 / 720 ≈ 1.78.
                    containerLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    containerLayout.setAspectRatio((width * pixelWidthHeightRatio) / height);
                }
            });

            return true;
        }


        // Formats milliseconds as mm:ss with zero-padded fields: 65000 ms gives "01:05". Minutes
        // are not capped at 59, so 6000000 ms gives "100:00".
        private String transformTime(long time) {
            long seconds = time / 1000;
            int minute = (int) (seconds / 60);
            int second = (int) (seconds % 60);

            StringBuilder timeStr = new StringBuilder();
            if (minute < 10) {
                timeStr.append("0").append(minute);
            } else {
                timeStr.append(minute).append("");
            }
            timeStr.append(":");
            if (second < 10) {
                timeStr.append("0").append(second);
            } else {
                timeStr.append(second).append("");
            }
            return timeStr.toString();
        }
    };
}
