/*
 * Shows one medal's name, description, icon and lesson-by-lesson progress. onCreate binds the
 * views, reads the medal id from the launching intent, and then calls loadData to fill the views
 * from the medal field. loadData sorts the medal's lessons by order and hands MedalProgressView
 * three things: a numbered label per lesson, a status array in that same order, and the total
 * lesson count.
 */
package com.dw.edu.maths.setting.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.course.api.CourseStudyMedal;
import com.dw.edu.maths.edubean.course.api.CourseUnitLesson;
import com.dw.edu.maths.view.MedalProgressView;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 奖章进度界面
 */

public class MedalProgressActivity extends BaseActivity{
    public TitleBarV1 mTitleBar;
    public TextView mMedalNameTv;
    public TextView mMedalDes;
    public ImageView mMedalImg;
    public MedalProgressView medalProgressView;
    public CourseStudyMedal medal;
    public long mId;
    public int mDoneCont = 0;
    public int mAllCount = 0;
    public ArrayList<String> textList;

    /**
     * Puts the id under the same key that initData reads, so a launch built any other way would
     * leave mId at -1.
     */
    public static Intent buildIntent(Context context, long medalId){
        Intent intent = new Intent(context, MedalProgressActivity.class);
        intent.putExtra("extra_medal_id", medalId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_medal);
        // initViews must run before loadData, because loadData writes to the views and to
        // textList. initData must also run before loadData, because loadData checks mId.
        initViews();
        initData();
        loadData();
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, mId stays -1, so loadData's mId > 0 check skips all work and the
            // screen stays empty.
            mId = intent.getLongExtra("extra_medal_id", -1);
        }
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mMedalNameTv = (TextView) findViewById(R.id.tv_get_medal_name);
        mMedalDes = (TextView) findViewById(R.id.tv_get_medal_des);
        mMedalImg = (ImageView) findViewById(R.id.img_get_medal);
        medalProgressView = findViewById(R.id.medal_class_view);
        textList = new ArrayList<>();

        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    public void loadData() {
        if (mId > 0) {
            if (medal != null) {
                if (medal.getTitle() != null) {
                    mMedalNameTv.setText(medal.getTitle());
                }
                if (medal.getDesc() != null) {
                    mMedalDes.setText(medal.getDesc());
                }
                String path = medal.getIcon();
                FileItem fileItem = null;
                if (!TextUtils.isEmpty(path)) {
                    fileItem = new FileItem(0, 0);
                    // An icon string containing "http" is used as a direct URL; any other
                    // non-empty string goes into gsonData for the loader to interpret.
                    if (path.contains("http")) {
                        fileItem.url = path;
                    } else {
                        fileItem.gsonData = path;
                    }
                    fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.medal_thumb_width);
                    fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.medal_thumb_height);
                    fileItem.fitType = 1;
                }
                // When the icon path is empty, fileItem is still null here and is passed to the
                // loader as is.
                ImageLoaderUtil.loadImage(this, fileItem, mMedalImg);

                if (medal.getLessons() != null) {
                    // Counts every lesson, including ones whose order or status is null.
                    mAllCount = medal.getLessons().size();
                    if (textList != null) {
                        textList.clear();
                    }else {
                        textList = new ArrayList<>();
                    }
                    List<CourseUnitLesson> courseUnitLessons = medal.getLessons();
                    if (courseUnitLessons != null && courseUnitLessons.size() > 0) {
                        // Sorts the list returned by getLessons in place. When either order is
                        // null, the comparator returns 0, so that pair counts as equal.
                        Collections.sort(courseUnitLessons, new Comparator<CourseUnitLesson>() {
                            @Override
                            public int compare(CourseUnitLesson o1, CourseUnitLesson o2) {
                                int result = 0;
                                if (o1.getOrder() != null && o2.getOrder() != null) {
                                    result = o1.getOrder().compareTo(o2.getOrder());
                                }
                                return result;
                            }
                        });
                        int[] result = new int[courseUnitLessons.size()];
                        for (int i = 0; i < courseUnitLessons.size(); i++) {
                            // Labels follow the sorted position starting at 1, not the order
                            // value. For example, orders 5, 2, 9 sort to 2, 5, 9 and get labels
                            // for 1, 2, 3.
                            textList.add(getString(R.string.str_lesson_with_order, (i + 1)));
                            if (courseUnitLessons.get(i).getStatus() != null) {
                                result[i] = courseUnitLessons.get(i).getStatus();
                            } else {
                                // A lesson with no status is reported to the progress view as
                                // status 1.
                                result[i] = 1;
                            }
                        }
                        medalProgressView.setOrder(result);
                    }
                }

            }

            // Labels are pushed only when the list is non-empty. setAllCount still runs, with 0
            // when there is no medal or no lessons.
            if (textList != null && textList.size() > 0) {
                medalProgressView.setTextList(textList);
            }
            medalProgressView.setAllCount(mAllCount);
        }

    }
}
