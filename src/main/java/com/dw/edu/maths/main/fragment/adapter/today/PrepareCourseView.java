/*
 * Shows the course-preparation page inside a scroll view: after inflation it finds its child
 * views, shifts the title down by the status bar and sets the spacing above the preparation
 * heading from the screen height. Three click targets forward to an OnPrepareCourseButtonClick
 * listener. setInfo fills the title, a days-left image and the start date, then the guidance name,
 * description and avatar. The avatar loads through ImageLoaderUtil with this view as the ITarget,
 * so the load callbacks at the end set the avatar image.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.course.api.CourseLessonGuidance;
import com.dw.edu.maths.dto.course.api.CoursePrepare;
import com.dw.edu.maths.emoji.MonitorTextView;
import com.dw.edu.maths.util.BTDateUtils;

import java.util.Date;

public class PrepareCourseView extends ScrollView implements ITarget<Bitmap> {
    public MonitorTextView mTitleTv;
    public TextView mStartDateTv;
    public ImageView mIvLeftTime;
    public ImageView mIvTeacherLogo;
    public TextView mCourseName;
    public TextView mCourseDesc;
    public TextView mTvPrepareTitle;
    /**
     * Stays null until setOnPrepareCourseButtonClick is called; until then clicks are only logged
     * and nothing is forwarded.
     */
    public OnPrepareCourseButtonClick onPrepareCourseButtonClick;

    public PrepareCourseView(Context context) {
        super(context);
    }

    public PrepareCourseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrepareCourseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every view field is assigned here, so setInfo must not run before inflation finishes or
        // mTitleTv will still be null.
        mTitleTv = findViewById(R.id.tv_today_prepare_course_title);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();
        final Context context = getContext();
        // The status-bar amount is added on top of the margin from XML. The params object is
        // changed in place before the first layout, so no setLayoutParams call follows.
        lp.topMargin += ScreenUtils.dp2px(context, ScreenUtils.getStatusBarHeight(context));

        mStartDateTv = findViewById(R.id.tv_today_course_start_date);

        mIvLeftTime = findViewById(R.id.iv_left_time);

        findViewById(R.id.tv_today_prepare_course_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three listeners logs the click first and then forwards it only when
                // a listener is set.
                AopLog.autoLog(view);
                if (onPrepareCourseButtonClick != null) {
                    onPrepareCourseButtonClick.onJoinClick();
                }
            }
        });

        findViewById(R.id.tv_today_prepare_course_assist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                if (onPrepareCourseButtonClick != null) {
                    onPrepareCourseButtonClick.onMyAssistClick();
                }
            }
        });

        findViewById(R.id.course_introduce_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                if (onPrepareCourseButtonClick != null) {
                    onPrepareCourseButtonClick.onCourseIntroduce();
                }
            }
        });

        mIvTeacherLogo = findViewById(R.id.iv_parent_image);
        mCourseName = findViewById(R.id.tv_title);
        mCourseDesc = findViewById(R.id.tv_desc);
        mTvPrepareTitle = findViewById(R.id.tv_prepare_title);
        LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) mTvPrepareTitle.getLayoutParams();
        int defaultMargin = ScreenUtils.dp2px(context, 32);
        // The larger of 32dp and a share of the screen height proportional to 32 out of 667 is
        // used. For example, height 1334 gives 64, and 32dp at density 3 is 96, so the margin is
        // 96.
        final int curMargin = (int) (32 * ScreenUtils.getScreenHeight(context) / (float)667);
        lpTitle.topMargin = curMargin > defaultMargin ? curMargin : defaultMargin;
        mTvPrepareTitle.setLayoutParams(lpTitle);
    }

    /**
     * 设置信息
     * @param today 当前日期
     * @param item 课前准备信息
     */
    public void setInfo(Date today, CoursePrepare item) {
        // A null item leaves every view unchanged.
        if (item == null) {
            return;
        }
        mTitleTv.setText(item.getTitle());

        Date startDate;
        // A missing start date falls back to the current moment, and that moment drives both the
        // day count and the date text below.
        if (item.getStartDate() == null) {
            startDate = new Date();
        } else {
            startDate = item.getStartDate();
        }
        // A positive day count is reduced by one and a negative one is raised to 0. For example, 3
        // becomes 2 and -4 becomes 0.
        int leftDay = BTDateUtils.calculateDay(today, startDate);
        if (leftDay > 0) {
            --leftDay;
        }
        if (leftDay < 0) {
            leftDay = 0;
        }
        // Counts 0 to 15 each select the drawable with the same number. Anything above 15 reuses
        // ic_time_left0; for example, 20 becomes 19 and shows ic_time_left0.
        if (leftDay == 0) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left0);
        } else if (leftDay == 1) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left1);
        } else if (leftDay == 2) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left2);
        } else if (leftDay == 3) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left3);
        } else if (leftDay == 4) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left4);
        } else if (leftDay == 5) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left5);
        } else if (leftDay == 6) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left6);
        } else if (leftDay == 7) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left7);
        } else if (leftDay == 8) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left8);
        } else if (leftDay == 9) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left9);
        } else if (leftDay == 10) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left10);
        } else if (leftDay == 11) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left11);
        } else if (leftDay == 12) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left12);
        } else if (leftDay == 13) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left13);
        } else if (leftDay == 14) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left14);
        } else if (leftDay == 15) {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left15);
        } else {
            mIvLeftTime.setBackgroundResource(R.drawable.ic_time_left0);
        }

        // An empty formatted string hides the start-date line, so no label appears without a date.
        String startTimeStr = BTDateUtils.getDateFormat(startDate,
                getResources().getString(R.string.data_format_4));
        if (!TextUtils.isEmpty(startTimeStr)) {
            ViewUtils.setViewVisible(mStartDateTv);
            mStartDateTv.setText(getResources().getString(R.string.course_start_date, startTimeStr));
        } else {
            ViewUtils.setViewGone(mStartDateTv);
        }

        CourseLessonGuidance guidance = item.getGuidance();
        // Without guidance, the name, description and avatar keep whatever an earlier call put
        // there.
        if (guidance != null) {
            String desc = guidance.getDesc();
            if (TextUtils.isEmpty(desc)) {
                mCourseDesc.setText("");
            } else {
                mCourseDesc.setText(desc);
            }

            String name = guidance.getTitle();
            if (TextUtils.isEmpty(name)) {
                mCourseName.setText("");
            } else {
                mCourseName.setText(name);
            }
            String avatar = guidance.getThumb();
            // A thumb that starts with "http" is loaded as a URL, and any other thumb goes into
            // gsonData. Both display sizes come from the same dimension, so the request is square.
            if (getContext() != null && !TextUtils.isEmpty(avatar)) {
                FileItem avatarItem = new FileItem(0, 0);
                if(avatar.startsWith("http")) {
                    avatarItem.url = avatar;
                }else{
                    avatarItem.gsonData = avatar;
                }
                avatarItem.fitType = 2;

                avatarItem.displayWidth = getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.today_begin_parent_size);
                avatarItem.displayHeight = getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.today_begin_parent_size);
                avatarItem.isSquare = true;

                // This view is the target, so the outcome arrives through loadPlaceholder,
                // loadError or loadResult.
                ImageLoaderUtil.loadImage(getContext(), avatarItem, this);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int tag) {
        // The supplied placeholder drawable is ignored and a solid light grey is shown instead;
        // loadError does the same with its drawable.
        mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadResult(Bitmap bitmap, int tag) {
        // A result with no bitmap still replaces the avatar with the grey fill rather than keeping
        // an older image.
        if (bitmap != null) {
            mIvTeacherLogo.setImageBitmap(bitmap);
        } else {
            mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }

    public void setOnPrepareCourseButtonClick(OnPrepareCourseButtonClick onPrepareCourseButtonClick) {
        this.onPrepareCourseButtonClick = onPrepareCourseButtonClick;
    }

    /**
     * One callback for each clickable area: the progress button, the assist button and the course
     * introduction container.
     */
    public interface OnPrepareCourseButtonClick {
        void onJoinClick();
        void onMyAssistClick();
        void onCourseIntroduce();
    }
}
