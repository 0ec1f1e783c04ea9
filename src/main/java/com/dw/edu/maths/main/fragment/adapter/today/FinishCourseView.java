/*
 * Shows the course finished card: onFinishInflate looks up the child views once and sizes three
 * top margins from the screen height, then setInfo fills titles, greeting, day and lesson counts
 * from a CourseFinish, loads the current baby's avatar and wires the add course button. The avatar
 * load reports to mBabyAvatarTarget, which picks a boy or girl default from mIsBoy set in setInfo
 * just before. setInfo relies on the views found in onFinishInflate, so the view must come from
 * inflation before it is bound.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.core.BTImageLoaderUtil;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.course.api.CourseFinish;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.main.CourseDetailActivity;

/**
 * 课程完成view
 */

public class FinishCourseView extends RelativeLayout{

    /**
     * Assigned in onFinishInflate from getContext(); used for resources, the image load and
     * starting activities.
     */
    public Context mContext;
    public TextView mTvTitle;
    public TextView mTvDesc;
    public TextView mTvGreetTitle;
    public TextView mTvGreetDesc;
    public TextView mTvDoneDayNum;
    public TextView mTvDoneLessonNum;
    public ImageView mIvBabyAvatar;
    public ImageView mIvAnimal;
    public TextView mTvAddNewCourse;
    /**
     * Set from the current baby's gender in setInfo, where "m" in any case means boy, and kept
     * from an earlier call when no baby is available.
     */
    public boolean mIsBoy;

    public FinishCourseView(Context context) {
        super(context);
    }

    public FinishCourseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FinishCourseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mContext = getContext();
        mTvTitle = (TextView) findViewById(R.id.tv_course_status);
        // The casts assume each sized view sits directly in a RelativeLayout; any other parent
        // would throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
        // Margins scale with the screen height and are truncated to whole pixels: on a 1000 px
        // tall screen this one becomes 134 px, the animal margin 149 px and the content margin 20
        // px.
        lp.topMargin = (int) (ScreenUtils.getScreenHeight(mContext) * 0.13493253f);
        mTvDesc = (TextView) findViewById(R.id.tv_tips);
        mTvGreetTitle = (TextView) findViewById(R.id.tv_greeting_title);
        mTvGreetDesc = (TextView) findViewById(R.id.tv_greeting_desc);
        mTvDoneDayNum = (TextView) findViewById(R.id.tv_done_days);
        mTvDoneLessonNum = (TextView) findViewById(R.id.tv_complete);
        mIvBabyAvatar = (ImageView) findViewById(R.id.iv_baby_avatar);
        mIvAnimal = (ImageView) findViewById(R.id.iv_animal);
        lp = (RelativeLayout.LayoutParams) mIvAnimal.getLayoutParams();
        lp.topMargin = (int) (ScreenUtils.getScreenHeight(mContext) * 0.14992504f);
        View contentLayout = findViewById(R.id.content_layout);
        lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.topMargin = (int) (ScreenUtils.getScreenHeight(mContext) * 0.0209895059f);
        mTvAddNewCourse = (TextView) findViewById(R.id.add_new_course);
    }

    public void setInfo(CourseFinish finishInfo) {
        // finishInfo must not be null; each empty text leaves whatever the view already shows,
        // such as the text from the layout.
        if (!TextUtils.isEmpty(finishInfo.getTitle())) {
            mTvTitle.setText(finishInfo.getTitle());
        }
        if (!TextUtils.isEmpty(finishInfo.getDesc())) {
            mTvDesc.setText(finishInfo.getDesc());
        }
        if (!TextUtils.isEmpty(finishInfo.getGreetTitle())) {
            mTvGreetTitle.setText(finishInfo.getGreetTitle());
        }
        if (!TextUtils.isEmpty(finishInfo.getGreetDesc())) {
            mTvGreetDesc.setText(finishInfo.getGreetDesc());
        }

        // A null count displays as "0"; a done day count of 12 shows "12".
        String doneDayNum = finishInfo.getDoneDayNum() == null?"0":String.valueOf(finishInfo.getDoneDayNum());
        mTvDoneDayNum.setText(doneDayNum);

        String doneLessonNum = finishInfo.getDoneLessonNum() == null?"0":String.valueOf(finishInfo.getDoneLessonNum());
        mTvDoneLessonNum.setText(doneLessonNum);

        //宝贝头像的url
        String url = null;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getCurrentBaby();
        if (babyData != null) {
            url = babyData.getAvatar();
            mIsBoy = "m".equalsIgnoreCase(babyData.getGender());
        }
        if (mContext != null) {
            // One size for both sides plus setSquare requests a square avatar.
            int defaultSize = mContext.getResources().getDimensionPixelSize(R.dimen.today_course_done_avatar_size);
            BTImageLoaderUtil.ImageBuilder builder =
                    new BTImageLoaderUtil.ImageBuilder()
                            .setSquare(true)
                            .setData(url)
                            .setDisplayWidth(defaultSize)
                            .setDisplayHeight(defaultSize)
                            .setTarget(mBabyAvatarTarget);

            builder.build().loadImage(mContext);
        }
        mTvAddNewCourse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mContext != null) {
                    mContext.startActivity(
                            CourseDetailActivity.buildIntent(mContext));
                }
            }
        });

    }

    /**
     * Only a non-null bitmap replaces the default; placeholder, error and null results all show
     * the boy or girl picture chosen by mIsBoy at callback time.
     */
    public ITarget<Bitmap> mBabyAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            if (mIsBoy) {
                mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            if (mIsBoy) {
                mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvBabyAvatar.setImageBitmap(bitmap);
            } else {
                if (mIsBoy) {
                    mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_boy);
                } else {
                    mIvBabyAvatar.setImageResource(R.drawable.ic_avatar_girl);
                }
            }

        }
    };
}
