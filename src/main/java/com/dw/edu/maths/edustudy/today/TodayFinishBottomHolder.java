/*
 * Fills the finish card's title, description and button from a TodayFinishBottomItem. On each bind
 * it sets a new click handler that logs the click, opens the item's url when it has one and sends
 * a study event with the item's page name and tracking info.
 */
package com.dw.edu.maths.edustudy.today;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds the finish card; its button opens the card's url.
 */
public class TodayFinishBottomHolder extends BaseRecyclerHolder {

    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtn;

    public TodayFinishBottomHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_finish_card_title);
        mTvDesc = itemView.findViewById(R.id.tv_finish_card_desc);
        mTvBtn = itemView.findViewById(R.id.tv_finish_card_btn);
    }

    public void setInfo(final TodayFinishBottomItem item) {
        if (item == null) {
            return;
        }
        // Empty or null strings become empty text, so a recycled card does not keep the previous
        // item's text.
        mTvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        mTvDesc.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
        mTvBtn.setText(TextUtils.isEmpty(item.getBtnText()) ? "" : item.getBtnText());
        mTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (!TextUtils.isEmpty(item.getUrl())) {
                    new BTUrlHelper(v.getContext()).loadBTUrl(item.getUrl());
                }
                // The event is logged even when the url is empty and nothing was opened.
                AliAnalytics.logStudyEventV3(item.getPageName(), "Click", item.logTrackInfoV2, null);
            }
        });
    }
}
