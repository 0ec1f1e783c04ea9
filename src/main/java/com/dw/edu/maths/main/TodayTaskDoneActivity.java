/*
 * A screen shown when today's task is finished, identified by lesson, course and section ids that
 * buildIntent puts into the launching intent. On creation it binds the views, then looks up cached
 * share data to fill the baby's nickname, the day count and a background image. The share button
 * opens the share screen for a result and sends a clock-in request for the same ids. When the
 * share screen returns RESULT_OK, this screen closes too.
 */
package com.dw.edu.maths.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.edustudy.TodayTaskDoneShareActivity;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

public class TodayTaskDoneActivity extends BaseActivity {
    private static final String EXTRA_COURSE_ID = "extra_courseId";
    private static final String EXTRA_LESSON_ID = "extra_lessonId";
    private static final String EXTRA_SECTION_ID = "extra_section";
    /**
     * Tags the share-screen launch so onActivityResult reacts only to its own result.
     */
    private static final int REQUEST_SHARE = 170;

    /**
     * -1 marks an id that the intent did not supply.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;

    public TextView mNumTv;
    public MonitorTextView mDesTv;

    public ITarget<Bitmap> mBgTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int tag) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_task_done);

        // Views must be bound first, because initData writes into mDesTv and mNumTv.
        initViews();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled share returns here and leaves this screen open.
        if(requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    public final void initViews() {
        findViewById(R.id.btn_today_task_done_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Only the three ids are forwarded; the remaining arguments are passed as null.
                Intent intent = TodayTaskDoneShareActivity.buildIntent(TodayTaskDoneActivity.this, mLessonId, mCourseId, mSectionId, null, null, null, null, null);
                startActivityForResult(intent, REQUEST_SHARE);
                // The clock-in request goes out when the share screen is launched, whatever the
                // outcome of the share.
                long currentBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
                StudyEngine.singleton().getCourseMgr().requestClockLesson(currentBid, mLessonId, mCourseId, mSectionId);
            }
        });
        mDesTv = (MonitorTextView) findViewById(R.id.tv_today_task_done_des);
        mNumTv = (TextView) findViewById(R.id.tv_today_task_done_day);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        titleBarV1.setTitleBarBackgroundColor(Color.TRANSPARENT);
    }

    public final void initData() {
        BabyData currentBaby = UserEngine.singleton().getBabyMgr().getCurrentBaby();
        // The description needs the baby's nickname, so with no current baby the screen closes
        // before reading any data.
        if (currentBaby == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Keys here must match those written in buildIntent, otherwise every id stays -1.
            mLessonId = intent.getLongExtra(EXTRA_LESSON_ID, -1);
            mCourseId = intent.getLongExtra(EXTRA_COURSE_ID, -1);
            mSectionId = intent.getLongExtra(EXTRA_SECTION_ID, -1);
        }
        // With no cached share data the views keep their layout defaults.
        CourseSectionShareData shareData = StudyEngine.singleton().getCourseMgr().getShareData(mLessonId, mCourseId, mSectionId);
        if (shareData == null) {
            return;
        }

        mDesTv.setText(getString(R.string.today_task_done_des, currentBaby.getNickName()));
        // The day is a boxed value; when it is null the day text keeps its layout default.
        if(shareData.getDay() != null){
            mNumTv.setText(String.valueOf(shareData.getDay()));
        }
        String picture = shareData.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(0, 0);
            // Any value containing "http" is treated as a URL; everything else is handed to the
            // loader as gsonData instead.
            if (picture.contains("http")) {
                fileItem.url = picture;
            } else {
                fileItem.gsonData = picture;
            }
            fileItem.fitType = 2;
            ImageLoaderUtil.loadImage(this, fileItem, mBgTarget);
        }
    }

    /**
     * Builds the launch intent whose extras initData reads back under the same keys.
     */
    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId){
        Intent intent = new Intent(context, TodayTaskDoneActivity.class);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COURSE_ID,courseId);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        return intent;
    }
}
