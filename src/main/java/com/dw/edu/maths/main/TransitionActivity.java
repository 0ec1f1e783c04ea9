/*
 * Shows a preparation screen before an interactive lesson video. It reads the lesson, course and
 * section ids, the video URL and the video details from the launching Intent. It then fills in the
 * explanation count, the duration in whole minutes and a list of reminder tips, and fades the tips
 * in one after another. Tapping start opens VideoActivity for a result, and a successful result is
 * passed on to this screen's caller before it closes. initData must run before initViews, because
 * the views are filled from the fields it sets; on a configuration change the layout is rebuilt
 * from those same fields.
 */
package com.dw.edu.maths.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.course.api.CourseSectionInteractionVideoItem;
import com.dw.edu.maths.edubean.course.api.CourseSectionStartRemind;
import com.dw.edu.maths.edubean.course.api.CourseSectionStartRemindItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edustudy.video.VideoActivity;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.util.List;

public class TransitionActivity extends BaseActivity{
    public TitleBarV1 mTitleBar;
    public LinearLayout mTipsContainer;
    public TextView mStartBtn;
    public TextView mTvVideoDuration;
    public TextView mTvOperationNumber;

    /**
     * Video URL; when it is null or empty, the start button does nothing.
     */
    public String mResUrl;
    /**
     * The three ids stay -1 when the launching Intent does not carry them, and they are passed
     * unchanged to VideoActivity.
     */
    public long mLessonId = -1;  //课节id
    public long mCourseId = -1;  // 课程id
    public long mSectionId = -1;  // 节id
    /**
     * A non-zero value marks a request through BTEngine's common manager that onDestroy cancels.
     */
    public int mRequestId = 0;
    /**
     * Read from the extra_video_info extra; when it is null, initViews leaves the count, duration
     * and tips unfilled.
     */
    public CourseSectionInteractionVideoItem mVideoItem;
    @Override
    public String getPageName() {
        return "Math_Interaction_Prepare";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_tip);
        initData();
        initViews();
    }

    /**
     * Reads the extras under the same keys that buildIntent writes; if a key changes in one place
     * it must change in the other, or the fields keep their defaults.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mResUrl = intent.getStringExtra("extra_video");
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
            mVideoItem = (CourseSectionInteractionVideoItem) intent.getSerializableExtra("extra_video_info");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRequestId != 0) {
            BTEngine.singleton().getCommonMgr().cancelRequest(mRequestId);
        }

        // Stops the staggered tip animations, including ones still waiting on their start offset.
        if(mTipsContainer != null){
            for (int i = 0; i < mTipsContainer.getChildCount(); i++) {
                View child = mTipsContainer.getChildAt(i);
                if(child != null){
                    child.clearAnimation();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 170 is the request code toVideoActivity uses. Only a successful return is passed on,
        // with its data, to this screen's caller; any other result leaves this screen open.
        if (requestCode == 170 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so initViews must look them up again,
        // rebind the listeners and rebuild the tips from mVideoItem.
        setContentView(R.layout.activity_interact_tip);
        initViews();
    }

    public final void initViews(){
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);

        mStartBtn = (TextView) findViewById(R.id.btn_interact_start);
        mTipsContainer = (LinearLayout) findViewById(R.id.tips_container);
        mTvOperationNumber = (TextView) findViewById(R.id.tv_operation_number);
        mTvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);

        if (mTitleBar != null) {
            mTitleBar.setTitleBarBackgroundColor(0xffffff);
            mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View view) {
                    finish();
                }
            });
        }

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Without a video URL the tap is ignored, so VideoActivity is never started
                // without one.
                if (!TextUtils.isEmpty(mResUrl)) {
                    toVideoActivity();
                }
            }
        });

        if (mVideoItem != null) {
            // A null count or duration from the item is treated as zero.
            int operateCount = mVideoItem.getExplanationCount() == null?0:mVideoItem.getExplanationCount();
            mTvOperationNumber.setText(String.valueOf(operateCount));
            long duration = mVideoItem.getDuration() == null?0:mVideoItem.getDuration();
            // Converts milliseconds to minutes and rounds up: 90000 ms gives 1.5 and is shown as
            // 2, while 0 stays 0.
            float durationF = duration * 1.0f / (1000 * 60);
            int durationI = (int)Math.ceil(durationF); //可能存在小数
            mTvVideoDuration.setText(String.valueOf(durationI));

            CourseSectionStartRemind courseSectionStartRemind = mVideoItem.getStartRemind();

            if (courseSectionStartRemind != null) {
                List<CourseSectionStartRemindItem> items = courseSectionStartRemind.getStartRemindItems();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        // Each tip gets its own horizontal row; a null tip still adds an empty
                        // row, so spacing and animation order follow the list index.
                        LinearLayout itemLinearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i == 0) {
                            //第一条 margin top 为30，其余为16
                            layoutParams.topMargin = ScreenUtils.dp2px(this, 30);
                        } else {
                            layoutParams.topMargin = ScreenUtils.dp2px(this, 16);
                        }
                        itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // Rows start invisible and are shown through the animations that doAnim
                        // starts after the loop.
                        itemLinearLayout.setVisibility(View.INVISIBLE);

                        CourseSectionStartRemindItem item = items.get(i);
                        if (item != null) {

                            //显示字体
                            TextView textView = new TextView(this);
                            textView.setMaxLines(1);
                            textView.setLines(1);
                            textView.setTextColor(getResources().getColor(R.color.G2));
                            // Joins the two parts with a full-width comma: first part A and second
                            // part B give A，B, a missing first part gives ，B, and a missing second
                            // part gives just A; when both are empty no text is set.
                            StringBuilder builder = new StringBuilder();
                            if(!TextUtils.isEmpty(item.getFirstContent()))
                                builder.append(item.getFirstContent());
                            if(!TextUtils.isEmpty(item.getSecondContent())){
                                builder.append("，");
                                builder.append(item.getSecondContent());
                            }
                            if(!TextUtils.isEmpty(builder.toString()))
                                textView.setText(builder.toString());
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            textView.setCompoundDrawablePadding(ScreenUtils.dp2px(this, 16));
                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_blue_dot, 0, 0, 0);
                            itemLinearLayout.addView(textView);
                        }
                        mTipsContainer.addView(itemLinearLayout, layoutParams);
                    }
                }
                // Runs only when a start reminder exists, and only after all rows are added, so it
                // reaches every row.
                doAnim();
            }
        }
    }

    /**
     * Gives each tip row the same appear animation, delayed by 250 ms times its index, so the
     * third row starts 500 ms after the first; fill-after keeps each row at the animation's end
     * state. A null child stops the loop and leaves the later rows unanimated.
     */
    public final void doAnim(){
        int startOffset = 250;
        int size = mTipsContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View itemView = mTipsContainer.getChildAt(i);
            if(itemView == null){
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.appear_from_bottom_with_alpha);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setStartOffset(i * startOffset);
            itemView.startAnimation(anim);
        }
    }

    public final void toVideoActivity() {
        Intent videoIntent;
        videoIntent = VideoActivity.buildIntent(this, mResUrl, mLessonId, mCourseId, mSectionId, null, false, null, null);
        // Uses request code 170 so that onActivityResult can recognise the video's return.
        startActivityForResult(videoIntent, 170);
    }

    //构建跳转到本页面的 Intent
    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId ,String videoUrl, CourseSectionInteractionVideoItem videoItem) {
        // The video item goes in as a Serializable extra, matching getSerializableExtra in
        // initData.
        Intent intent = new Intent(context, TransitionActivity.class);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        intent.putExtra("extra_video", videoUrl);
        intent.putExtra("extra_video_info", videoItem);
        return intent;
    }

}
