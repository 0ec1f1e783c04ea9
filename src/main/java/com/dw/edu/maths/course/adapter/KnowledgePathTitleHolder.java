/*
 * Binds a KnowledgePathTitleItem: it sets the title text, switches between the top line and a
 * space depending on whether the title is first, and shows an optional label whose background
 * color depends on the item's type.
 */
package com.dw.edu.maths.course.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class KnowledgePathTitleHolder extends BaseRecyclerHolder {
    public TextView mTvTitle;
    public TextView mTvLabel;
    public View mVTopLine;
    public View mSpace;

    public KnowledgePathTitleHolder(View itemView) {
        super(itemView);

        mTvTitle = (TextView) itemView.findViewById(R.id.tv_path_title);
        mTvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        mVTopLine = itemView.findViewById(R.id.view_topline);
        mSpace = itemView.findViewById(R.id.space);
    }

    /**
     * A null item leaves the row as it was.
     */
    public void setInfo(KnowledgePathTitleItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.getTitle())) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(item.getTitle());
            }
            // The first title makes the top line invisible, which keeps its space, and shows the
            // extra space; later titles show the line and remove the space.
            if (item.isIsFirst()) {//first title
                ViewUtils.setViewInVisible(mVTopLine);
                ViewUtils.setViewVisible(mSpace);
            } else {//not first one
                ViewUtils.setViewVisible(mVTopLine);
                ViewUtils.setViewGone(mSpace);
            }
            // An empty label hides the label view completely.
            if (TextUtils.isEmpty(item.getLabel())) {
                ViewUtils.setViewGone(mTvLabel);
            } else {
                ViewUtils.setViewVisible(mTvLabel);
                mTvLabel.setText(item.getLabel());
                // Type 0 is green and 1 is orange; every other value, negative ones included, is
                // red.
                int type = item.getType();
                if (type == 0) {
                    mTvLabel.setBackgroundResource(R.drawable.bg_green_corner11);
                } else if (type == 1) {
                    mTvLabel.setBackgroundResource(R.drawable.bg_orange_corner11);
                } else {
                    mTvLabel.setBackgroundResource(R.drawable.bg_red_corner11);
                }
            }
        }
    }
}
