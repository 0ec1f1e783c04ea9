/*
 * Shows a welcome screen that loops a bundled raw video behind a login button; a click opens the
 * login screen and finishes this one. The player renders into a TextureView. A static preview
 * image covers the video until the first frame renders, and the container is resized to the
 * video's aspect ratio in zoom mode. The player follows the activity lifecycle: it resumes and
 * plays in onResume, stops in onStop and is released in onDestroy. Pinyin conversion data is
 * preloaded on a background executor at creation.
 */
package com.dw.edu.maths.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.utils.BTPinyinUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public class LoginPrepareActivity extends BaseActivity implements View.OnClickListener {
    public BTVideoPlayer mBtVideoPlayer;
    public TextureView mTextureView;
    public ImageView mPreviewView;
    public AspectRatioFrameLayout mContainerLayout;


    /**
     * The callback touches views, so it depends on initViews having run before the player is
     * created.
     */
    public SimpleOnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback(){

        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The size callback is not assumed to arrive on the main thread, so the layout change
            // is posted to the UI thread. For example, a 1080x1920 video gives a ratio of 0.5625,
            // which the zoom mode fills by cropping.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContainerLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    mContainerLayout.setAspectRatio(width * 1.0f / height);
                }
            });
            return true;
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            // The preview image stays visible until real frames render, which avoids a blank
            // texture at startup.
            ViewUtils.setViewGone(mPreviewView);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_prepare);
        initViews();

        // Runs off the main thread so loading the pinyin data does not block the screen from being
        // created.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                //提前加载中文转拼音
                BTPinyinUtils.getInstance(getApplicationContext());
            }
        });

        Uri videoUri = RawResourceDataSource.buildRawResourceUri(R.raw.login_video);
        PlayerParams playerParams = new PlayerParams();
        playerParams.setTextureView(mTextureView);
        playerParams.setCacheMode(0);
        playerParams.setLoop(true, -1);
        mBtVideoPlayer = new BTVideoPlayer(this, playerParams);
        mBtVideoPlayer.setVideoUrl(videoUri, null);
        mBtVideoPlayer.setOnPlayStatusCallback(playStatusCallback);
        // onResume, which runs right after onCreate, calls play again.
        mBtVideoPlayer.play();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.onResume();
            mBtVideoPlayer.play();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBtVideoPlayer != null) {
            // Stopping in onStop means the video does not play while the screen is hidden;
            // onResume resumes and plays it again.
            mBtVideoPlayer.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtVideoPlayer != null) {
            // Releases the player so its decoder and texture are freed when the activity ends.
            mBtVideoPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.tv_login_prepare_login) {
            intent = LoginActivity.buildIntent(this, LoginActivity.LOGIN_TYPE_MATH);
        }

        if (intent != null) {
            startActivity(intent);
        }
        // finish runs for every click, whether or not an intent was built.
        finish();
    }

    public final void initViews() {
        mPreviewView = findViewById(R.id.img_video_preview);
        mTextureView = findViewById(R.id.texture_view);
        mContainerLayout = findViewById(R.id.surface_container);
        // The login button is the only view wired to onClick.
        findViewById(R.id.tv_login_prepare_login).setOnClickListener(this);
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginPrepareActivity.class);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Login_Welcome";
    }
}
