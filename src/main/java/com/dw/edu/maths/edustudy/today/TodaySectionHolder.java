/*
 * Shows one course section row: a title, a subtitle, a top spacer for the first row and a status
 * area. Lock takes priority over status. A locked section shows the lock icon with no status text;
 * otherwise status 0 shows complete, 1 shows waiting to learn and 2 shows learning. setInfo keeps
 * the bound item so the adapter can read it when the row is attached.
 */
package com.dw.edu.maths.edustudy.today;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;
import com.dw.edu.maths.edustudy.R;

public class TodaySectionHolder extends BaseRecyclerHolder {

    private TextView mTvSectionType;
    private TextView mTvSectionName;
    private TextView mTvSectionStatus;
    private ImageView mIvSectionStatus;
    /**
     * mSpaceView appears only on the first row. mRightSpaceView is shown whenever the status text
     * is hidden, which happens for locked and completed sections.
     */
    private View mSpaceView;
    private View mRightSpaceView;
    private TodaySectionItem mCurSectionItem;

    public TodaySectionHolder(View itemView) {
        super(itemView);

        mTvSectionType = itemView.findViewById(R.id.tv_section_type);
        mTvSectionName = itemView.findViewById(R.id.tv_section_name);
        mTvSectionStatus = itemView.findViewById(R.id.tv_section_status);
        mIvSectionStatus = itemView.findViewById(R.id.iv_section_status);
        mSpaceView = itemView.findViewById(R.id.space);
        mRightSpaceView = itemView.findViewById(R.id.space_view);
    }

    /**
     * A null item changes nothing, not even the stored item. An item with no CourseStudyItem is
     * still stored, but the views keep their previous binding.
     */
    public void setInfo(TodaySectionItem item) {

        if (item != null) {
            CourseStudyItem studyItem = item.getCourseStudyItem();
            if (studyItem != null) {
                String title = studyItem.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTvSectionType.setText(title);
                } else {
                    mTvSectionType.setText("");
                }

                String subTitle = studyItem.getSubhead();
                if (!TextUtils.isEmpty(subTitle)) {
                    mTvSectionName.setText(subTitle);
                } else {
                    mTvSectionName.setText("");
                }

                // Visibility is set in both branches, because a recycled holder may last have
                // shown the first row.
                if (item.isFirstItem()) {
                    BTViewUtils.setViewVisible(mSpaceView);
                } else {
                    BTViewUtils.setViewGone(mSpaceView);
                }

                // A null lock counts as unlocked.
                boolean isLocked = (studyItem.getLock() == null? false : studyItem.getLock());
                if (isLocked) {
                    BTViewUtils.setViewGone(mTvSectionStatus);
                    mIvSectionStatus.setImageResource(R.drawable.edustudy_ic_lock);
                    BTViewUtils.setViewVisible(mRightSpaceView);
                } else {
                    // A null status defaults to 1, so it shows as waiting to learn. A status other
                    // than 0, 1 or 2 changes no view; for example, status 3 on a holder last bound
                    // to a locked row keeps the lock icon.
                    int status = (studyItem.getStatus() == null?1:studyItem.getStatus());
                    if (status == 0) {
                        BTViewUtils.setViewGone(mTvSectionStatus);
                        mIvSectionStatus.setImageResource(R.drawable.edustudy_ic_complete);
                        BTViewUtils.setViewVisible(mRightSpaceView);
                    } else if (status == 1) {
                        BTViewUtils.setViewVisible(mTvSectionStatus);
                        mIvSectionStatus.setImageResource(R.drawable.edustudy_ic_waiting_to_learn);
                        mTvSectionStatus.setText(R.string.edustudy_wait_to_learn);
                        BTViewUtils.setViewGone(mRightSpaceView);
                    } else if (status == 2) {
                        BTViewUtils.setViewVisible(mTvSectionStatus);
                        mTvSectionStatus.setText(R.string.edustudy_learning);
                        mIvSectionStatus.setImageResource(R.drawable.edustudy_ic_studying);
                        BTViewUtils.setViewGone(mRightSpaceView);
                    }
                }
            }

            // The item is stored after the views are bound; the adapter reads it through getItem
            // when the row is attached.
            mCurSectionItem = item;
        }
    }

    public TodaySectionItem getItem() {
        return mCurSectionItem;
    }
}
