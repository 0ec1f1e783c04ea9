/*
 * Holds a ViewPager of study cards for the task-flow list. The pager height is fixed once in the
 * constructor from the screen height, plus the navigation bar when one is shown. The first setInfo
 * creates a TodayStudyCardAdapter, jumps to the current lesson and registers the adapter as the
 * page listener. Later calls reuse that adapter. They may open LessonDoneActivity, restore the
 * earlier page, and scroll to the newly computed lesson after a delay.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.setting.medal.LessonDoneActivity;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

/**
 * 任务流，学习卡片模块
 */
public class TodayBeginCardHolder extends BaseRecyclerHolder {

    public ViewPager mVpCard;
    public Context mContext;
    public TodayStudyCardAdapter todayStudyCardAdapter;
    public Activity mActivity;
    public boolean mNeedTimeJudgement;
    /**
     * Stays 0 unless the navigation bar is showing; it is added to the pager height and passed on
     * to the card adapter.
     */
    public int mNavigationBarHeight;

    public TodayBeginCardHolder(View itemView, Activity activity, boolean needTimeJudgement) {
        super(itemView);
        mVpCard = itemView.findViewById(R.id.vp_study_card);
        mContext = itemView.getContext();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVpCard.getLayoutParams();
        if (BTScreenUtils.isNavigationBarShow(activity)) {
            mNavigationBarHeight = ScreenUtils.getNavBarHeight(activity);
        }
        int screenHeight = ScreenUtils.getScreenHeight(activity, true);
        if (screenHeight <= ScreenUtils.dp2px(mContext, 667)) {
            // Screens up to 667dp use 345/667 of the height, and taller ones use 380/667. For
            // example, 1334 + 0 gives 690.
            lp.height = (int) ((screenHeight + mNavigationBarHeight) * 1.f * 345 / 667);
        } else {
            lp.height = (int) ((screenHeight + mNavigationBarHeight) * 1.f * 380 / 667);
        }
        mVpCard.setLayoutParams(lp);
        mActivity = activity;
        mNeedTimeJudgement = needTimeJudgement;
    }

    public void setInfo(TodayBeginCardItem beginCardItem) {
        List<CourseStudyItem> studyItems = beginCardItem.getStudyItems();
        // The card item's constructor never stores null, but setStudyItems can, so null is checked
        // here and skips binding.
        if (studyItems == null) {
            return;
        }
        // The adapter is created only once per holder. Rebinding goes through the else branch so
        // the adapter and its page listener are not registered twice.
        if (todayStudyCardAdapter == null) {
            todayStudyCardAdapter = new TodayStudyCardAdapter(mContext, studyItems, mNavigationBarHeight,
                    mNeedTimeJudgement);
            mVpCard.setAdapter(todayStudyCardAdapter);
            int currentPosition = findCurrentPosition(studyItems);
            // The jump is made without animation so the first card appears already on the current
            // lesson.
            mVpCard.setCurrentItem(currentPosition, false);
            mVpCard.addOnPageChangeListener(todayStudyCardAdapter);
        } else {
            // 查看是否有课程做完后回调...
            if (BTEngine.singleton().getCourseMgr().getCourseLessonDonePage() != null) {
                // The lesson-done page opens only when the course manager holds one, and both
                // animation arguments are fake_anim.
                Intent intent = LessonDoneActivity.buildIntent(mActivity);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
            }

            todayStudyCardAdapter.setStudyItems(studyItems);
            todayStudyCardAdapter.notifyDataSetChanged();
            int prePosition = todayStudyCardAdapter.getPrePosition();
            // Only a saved page strictly between 0 and the new list size is restored; 0 or a page
            // beyond a shrunken list leaves the pager where it is.
            if (prePosition > 0 && prePosition < studyItems.size()) { // 保存之前的页面
                mVpCard.setCurrentItem(prePosition, false);
            }
            int currentPosition = findCurrentPosition(studyItems);
            // When the adapter's page differs from the computed lesson, the pager scrolls there
            // with animation 1000 ms later, after the refreshed data is shown.
            if (todayStudyCardAdapter.getCurrentPosition() != currentPosition) {
                // 延后检查跳转
                mVpCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVpCard.setCurrentItem(currentPosition, true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * 找到当前学习的位置
     */
    public int findCurrentPosition(List<CourseStudyItem> studyItems) {
        // Returns the last unlocked item with status UNDO, where a null lock counts as locked. The
        // second pass changes the result only when no item has status UNDO; it then becomes the
        // last index, which is -1 for an empty list.
        int currentPosition = 0;
        for (int i = 0; i < studyItems.size(); ++i) {
            CourseStudyItem studyItem = studyItems.get(i);
            boolean locked = studyItem.isLock() == null ? true : studyItem.isLock();
            boolean unfinished = studyItem.getStatus() != null && studyItem.getStatus() == ICourse.SectionDoneStatus.UNDO;
            if (!locked && unfinished) {
                currentPosition = i;
            }
        }

        // A result of 0 can mean either that index 0 is the answer or that nothing matched. This
        // pass tells them apart. Unlike the first pass, it counts a null status as UNDO. For
        // example, statuses [done, done] leave index at 2, the list size, so the result is 1.
        if (currentPosition == 0) {
            // 查找第一个状态为 1 的课程
            int index = 0;
            for (; index < studyItems.size(); index++) {
                CourseStudyItem studyItem = studyItems.get(index);
                int status = studyItem.getStatus() == null ? ICourse.SectionDoneStatus.UNDO : studyItem.getStatus();
                if (status == ICourse.SectionDoneStatus.UNDO) {
                    break;
                }
            }
            if (index == studyItems.size()) { // 没有状态为 1 的课程时定位到最后一个
                currentPosition = studyItems.size() - 1;
            }
        }
        return currentPosition;
    }

}
