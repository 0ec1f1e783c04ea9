/*
 * Fills a target card from an ExtensionItem: the order label, the title and an optional practice
 * count. The practice lines are rebuilt at bind time as one grey TextView each inside
 * practice_container. The content text appears only when the item asks for it and has some.
 */
package com.dw.edu.maths.edustudy.extension.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

import java.util.List;

/**
 * Binds a target card; one text line per practice item.
 */
public class ExtensionHolder extends BaseRecyclerHolder {

    private TextView mTvOrder;
    private TextView mTvTitle;
    private TextView mTvItemNumber;
    private LinearLayout mPracticeContainer;
    private TextView mTvContent;

    public ExtensionHolder(View itemView) {
        super(itemView);
        mTvOrder = itemView.findViewById(R.id.tv_target_order);
        mTvTitle = itemView.findViewById(R.id.tv_target_title);
        mTvItemNumber = itemView.findViewById(R.id.tv_practice_number);
        mPracticeContainer = itemView.findViewById(R.id.practice_container);
        mTvContent = itemView.findViewById(R.id.tv_target_content);
    }

    public void setInfo(ExtensionItem item) {
        if (item == null) {
            return;
        }
        mTvOrder.setText(TextUtils.isEmpty(item.getOrder()) ? "" : item.getOrder());
        mTvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        // With no count the view is hidden, not left blank, so it takes no space.
        if (TextUtils.isEmpty(item.getItemNumber())) {
            BTViewUtils.setViewGone(mTvItemNumber);
        } else {
            BTViewUtils.setViewVisible(mTvItemNumber);
            mTvItemNumber.setText(item.getItemNumber());
        }
        // Holders are reused, so old practice lines are removed first. Without this, a card with 3
        // lines rebound to one with 2 would show 5.
        mPracticeContainer.removeAllViews();
        List<String> practiceItems = item.getPracticeItems();
        // A null list leaves the container empty; a null entry becomes an empty line.
        if (practiceItems != null) {
            for (String practice : practiceItems) {
                TextView tv = new TextView(itemView.getContext());
                tv.setText(practice);
                tv.setTextColor(itemView.getResources().getColor(R.color.edustudy_text_gray));
                mPracticeContainer.addView(tv);
            }
        }
        // Both conditions must hold; showContent set with empty content still hides the view.
        if (item.isShowContent() && !TextUtils.isEmpty(item.getContent())) {
            BTViewUtils.setViewVisible(mTvContent);
            mTvContent.setText(item.getContent());
        } else {
            BTViewUtils.setViewGone(mTvContent);
        }
    }
}
