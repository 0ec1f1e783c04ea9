/*
 * Shows a full-screen lesson-complete card over a blurred snapshot of the screen that launched it.
 * buildIntent captures and blurs the caller's window and hands the bitmap to the temp manager.
 * onCreate builds the views, uses the temp manager's blur bitmap as the background, greets the
 * current baby by nickname and starts a spinning sun. It then fills the course title and
 * next-lesson text from the course manager's lesson-done page. Without a page the screen finishes
 * at once.
 */
package com.dw.edu.maths.setting.medal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.course.api.CourseLessonDonePage;
import com.dw.edu.maths.emoji.MonitorTextView;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.view.FallingStarView;

/**
 * 课程完成后显示页面
 */
public class LessonDoneActivity extends BaseActivity {

    public ImageView mIvSun;

    public FallingStarView mFallingStarView;

    public TextView mTvCourseName;

    public TextView mTvNextLesson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_details);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sun animation repeats forever, so it is cleared here together with the falling-star
        // view.
        mIvSun.clearAnimation();
        mFallingStarView.onDestory();

    }

    @Override
    public void onBackPressed() {
        // Back closes with the alpha_dismiss exit transition, while the OK button calls plain
        // finish with the default transition.
        finish(true);
    }

    public void finish(boolean transition) {
        if (transition) {
            finish();
            overridePendingTransition(0, R.anim.alpha_dismiss);
        } else {
            finish();
        }
    }

    public final void initViews() {
        View rootView = findViewById(R.id.root_view);
        Bitmap bitmap = BTEngine.singleton().getTempMgr().getBlurBitmap();
        // With no blurred bitmap the root view keeps the layout's own background.
        if (bitmap != null) {
            rootView.setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        mTvCourseName = findViewById(R.id.tv_course_name);

        MonitorTextView moreTv = findViewById(R.id.tv_greeting);
        //获取Baby实体类对象
        BabyData curBaby = BTEngine.singleton().getBabyMgr().getCurrentBaby();
        // The greeting is set only when there is a current baby with a non-empty nickname;
        // otherwise the layout's text remains.
        if (curBaby != null) {
            String nickName = curBaby.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                moreTv.setBTText(getString(R.string.baby_study_greeting, nickName));
            }
        }

        mTvNextLesson = findViewById(R.id.tv_next_lesson);

        TextView okTv = findViewById(R.id.tv_ok);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });

        mIvSun = findViewById(R.id.iv_sun);
        // One full turn about the image centre every 4000 ms at constant speed, restarted
        // endlessly.
        RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(4000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        mIvSun.startAnimation(animation);


        mFallingStarView = findViewById(R.id.fall);
    }

    public final void initData() {
        CourseLessonDonePage donePage = BTEngine.singleton().getCourseMgr().getCourseLessonDonePage();
        // A null page leaves nothing to show, so the else branch closes the screen.
        if (donePage != null) {
            String title = donePage.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Each text view is made visible only when its string is non-empty and hidden
                // otherwise.
                ViewUtils.setViewVisible(mTvCourseName);
                mTvCourseName.setText(title);
            } else {
                ViewUtils.setViewInVisible(mTvCourseName);
            }

            String desc = donePage.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                ViewUtils.setViewVisible(mTvNextLesson);
                mTvNextLesson.setText(desc);
            } else {
                ViewUtils.setViewInVisible(mTvNextLesson);
            }

            //缓存数据销毁
            BTEngine.singleton().getCourseMgr().setCourseLessonDone(null);
        } else {
            finish();
        }
    }

    public static Intent buildIntent(Context context) {
        // Only an Activity context can be snapshotted; any other context just gets the plain
        // intent with no background prepared.
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView();
            if (view != null) {
                //启用绘制缓存以截取当前页面
                view.setDrawingCacheEnabled(true);
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                // The drawing cache renders the decor view into the bitmap that is read on the
                // next line.
                view.buildDrawingCache(true);
                Bitmap bitmap = view.getDrawingCache();

                if (bitmap != null) {
                    try {
                        //图片缩放
                        bitmap = BitmapUtils.doScale(bitmap, 0.3f, false);
                        bitmap = BTBitmapUtils.blurByRenderScript(context, bitmap, 15);
                        // A mutable ARGB_8888 copy is stored rather than the blur result itself.
                        BTEngine.singleton().getTempMgr().setBlurBgBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }
                // The cache is torn down whether or not blurring succeeded, so the caller's decor
                // view stops caching its drawing.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
            }
        }
        return new Intent(context, LessonDoneActivity.class);
    }

}
