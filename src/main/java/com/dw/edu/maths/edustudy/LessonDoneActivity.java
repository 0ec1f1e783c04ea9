/*
 * Shows a lesson-completion screen over a blurred picture of the screen that launched it.
 * buildIntent snapshots and blurs the caller's window and stores the result in the temp manager
 * before the activity starts. initViews then reads a blurred bitmap from that manager as the
 * background, greets the current baby by nickname and starts a spinning sun. initData fills the
 * course name, the next-lesson text and the button title from the course manager's pending
 * done-page and clears it afterwards, or closes at once when no page is pending. Back closes with
 * a fade-out, while the OK button closes plainly.
 */
package com.dw.edu.maths.edustudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.course.api.CourseLessonDonePage;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.view.FallingStarView;

public class LessonDoneActivity extends BaseActivity {

    private TextView mTvCourseName, mTvNextLesson, mTvSure;
    private ImageView mIvSun;
    private FallingStarView mFallingStarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_details);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless rotation started in initViews, and lets the falling-star view run its
        // own cleanup.
        mIvSun.clearAnimation();
        mFallingStarView.onDestory();
    }

    private void initViews() {

        // 背景模糊
        View rootView = findViewById(R.id.root_view);
        // If no blurred bitmap is available, the root view keeps the background from its layout.
        Bitmap bitmap = BTEngine.singleton().getTempMgr().getBlurBitmap();
        if (bitmap != null) {
            rootView.setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        mTvCourseName = findViewById(R.id.tv_course_name);
        MonitorTextView tvGreeting = findViewById(R.id.tv_greeting);
        // 用户昵称
        BTUrlHelper helper = new BTUrlHelper(this);
        BabyData data = helper.getCurrentBaby();
        if (data != null) {
            String name = data.getNickName();
            // The greeting is replaced only when a nickname exists, so otherwise the layout's
            // default text stays.
            if(!TextUtils.isEmpty(name)) {
                String text = getString(R.string.edustudy_baby_study_greeting,name);
                tvGreeting.setBTText(text);
            }
        }

        mTvNextLesson = findViewById(R.id.tv_next_lesson);

        mTvSure = findViewById(R.id.tv_ok);
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                finish();
            }
        });

        // 太阳转圈动画
        mIvSun = findViewById(R.id.iv_sun);
        // Rotates 0 to 359 degrees around the view's centre (pivot 0.5 of its own width and
        // height). With 4000 ms, a linear interpolator and infinite restarts, that is one steady
        // turn every 4 seconds.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        mIvSun.startAnimation(rotateAnimation);

        mFallingStarView = findViewById(R.id.fall);
    }


    private void initData() {
        CourseLessonDonePage data = StudyEngine.singleton().getCourseMgr().getCourseLessonDonePage();
        // A null page means nothing is pending, for example when the page was already consumed by
        // an earlier launch, so the screen closes without the fade.
        if (data != null) {

            // 课程名称
            String name = data.getTitle();
            if(!TextUtils.isEmpty(name)) {
                BTViewUtils.setViewVisible(mTvCourseName);
                mTvCourseName.setText(name);
            } else {
                BTViewUtils.setViewInVisible(mTvCourseName);
            }

            // 下一课的课程名称
            String nextName = data.getDesc();
            if(!TextUtils.isEmpty(nextName)) {
                BTViewUtils.setViewVisible(mTvNextLesson);
                mTvNextLesson.setText(nextName);
            } else {
                BTViewUtils.setViewInVisible(mTvNextLesson);
            }

            // 按钮的文字
            String btnTitle = data.getButtonTitle();
            // An empty title leaves the button with its layout text.
            if(!TextUtils.isEmpty(btnTitle)) {
                mTvSure.setText(btnTitle);
            }

            // 数据只使用一次
            StudyEngine.singleton().getCourseMgr().setCourseLessonDone(null);
        } else {
            finish(false);
        }
    }


    /**
     * When anim is true, overridePendingTransition must come right after finish: 0 means no enter
     * animation for the screen below, and base_alpha_dismiss fades this one out.
     */
    private void finish(boolean anim) {
        if (anim) {
            finish();
            overridePendingTransition(0, R.anim.base_alpha_dismiss);
        } else {
            finish();
        }
    }


    /**
     * take a blurred snapshot of the calling activity and build an intent for this activity
     *
     * @param context context
     * @return Intent
     */
    public static Intent buildIntent(Context context) {
        // Only an Activity has a window to snapshot, so other contexts get a plain intent and no
        // background is stored.
        if (context instanceof Activity) {
            View content = ((Activity) context).getWindow().getDecorView();
            if (content != null) {
                content.setDrawingCacheEnabled(true);
                content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                // Renders the whole decor view, status area included, into a low-quality cache
                // bitmap that is read back below.
                content.buildDrawingCache(true);
                Bitmap bitmap = content.getDrawingCache();
                if (bitmap != null) {
                    try {
                        // Scaling to 30% first, for example 1080x1920 down to 324x576, makes the
                        // radius-15 blur cheaper and look wider once stretched back to full size.
                        bitmap = BTBitmapUtils.doScale(bitmap, 0.3f, false);
                        bitmap = BTBitmapUtils.blurByRenderScript(context, bitmap, 15);
                        // Stores a mutable ARGB_8888 copy, because the cache bitmap is destroyed
                        // just below. Any failure only loses the background.
                        BTEngine.singleton().getTempMgr().setBlurBgBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                    } catch (Exception e) {
                        // a missing blurred background is not fatal
                    }
                }
                // The cache is released whether or not the blur succeeded.
                content.destroyDrawingCache();
                content.setDrawingCacheEnabled(false);
            }
        }
        return new Intent(context, LessonDoneActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back uses the animated close, unlike the OK button.
        finish(true);
    }
}
