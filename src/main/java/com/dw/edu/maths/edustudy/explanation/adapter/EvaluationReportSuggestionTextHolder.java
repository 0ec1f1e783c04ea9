/*
 * Holds one suggestion row's title and description views and fills them from an
 * EvaluationReportSuggestionTextItem.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds one suggestion line.
 */
public class EvaluationReportSuggestionTextHolder extends BaseRecyclerHolder {

    private TextView mTvTitle;
    private TextView mTvDesc;

    public EvaluationReportSuggestionTextHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_suggestion_item_title);
        mTvDesc = itemView.findViewById(R.id.tv_suggestion_item_desc);
    }

    public void setInfo(EvaluationReportSuggestionTextItem item) {
        if (item == null) {
            return;
        }
        // Null or empty text becomes an empty string, so a reused row does not keep the previous
        // row's words.
        mTvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        mTvDesc.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
    }
}
