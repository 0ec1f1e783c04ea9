/*
 * Binds a KnowledgePathItem: it sets the subtitle, toggles the bottom space, and fills a
 * BTLabelContainer with the entry's labels. Each branch sets visibility both ways, so recycled
 * rows do not keep an earlier item's state.
 */
package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.BTLabelContainer;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class KnowledgePathItemHolder extends BaseRecyclerHolder {
    public TextView mTvTitle;
    public View mBottomSpace;
    public BTLabelContainer mLabelContainer;

    public KnowledgePathItemHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_path_subtitle);
        mBottomSpace = itemView.findViewById(R.id.bottom_space);
        mLabelContainer = (BTLabelContainer) itemView.findViewById(R.id.label_container);
    }

    /**
     * A null item leaves the row as it was.
     */
    public void setInfo(KnowledgePathItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getSubTitle())) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(item.getSubTitle());
            }
            // This is the reverse of CoursePreviewHolder: here the space is hidden for the last
            // entry and shown between entries.
            if (item.isLast()) {//last title
                ViewUtils.setViewGone(mBottomSpace);
            } else {//not last one
                ViewUtils.setViewVisible(mBottomSpace);
            }
            List<String> labels = item.getLabels();
            // An empty or null label list hides the whole container instead of showing an empty
            // box.
            if (labels != null && !labels.isEmpty()) {
                ViewUtils.setViewVisible(mLabelContainer);
                // The style is set again on every bind before setLabels, so each call draws labels
                // with the same background, spacing, color and size.
                mLabelContainer.setLabelBackground(R.drawable.bg_light_blue_corner_11)
                        .setLabelHorizontalSpace(8)
                        .setLabelVerticalSpace(8)
                        .setTextColor(itemView.getResources().getColor(R.color.main_color))
                        .setTextSize(10)
                        .setLabels(labels);
            } else {
                ViewUtils.setViewGone(mLabelContainer);
            }
        }
    }
}
