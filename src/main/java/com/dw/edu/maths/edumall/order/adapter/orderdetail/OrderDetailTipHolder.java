/*
 * Displays a tip text with a close icon in the order detail list. Clicks on the icon reach
 * onClick, which forwards them to the NoticeListener supplied at construction. What closing
 * actually does is left to that listener.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 订单详情-文案提示
 */
public class OrderDetailTipHolder extends BaseRecyclerHolder implements View.OnClickListener {

    public TextView mTvTips;
    public NoticeListener mNoticeListener;

    public OrderDetailTipHolder(View itemView, NoticeListener noticeListener) {
        super(itemView);
        mTvTips = itemView.findViewById(R.id.tv_tips);
        ImageView ivClose = itemView.findViewById(R.id.iv_close);
        mNoticeListener = noticeListener;
        ivClose.setOnClickListener(this);
    }

    public void setInfo(OrderDetailTipItem item) {
        String tips = item.getTips();
        // A null or empty tip sets empty text, so text from a previous bind is cleared.
        if (!TextUtils.isEmpty(tips)) {
            mTvTips.setText(item.getTips());
        } else {
            mTvTips.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        // The holder itself is the click listener, so the id check limits it to the close icon.
        // The listener is called without a null check, so it must be non-null by then.
        if (view.getId() == R.id.iv_close) {
            mNoticeListener.noticeClose();
        }
    }

    public interface NoticeListener {
        void noticeClose();
    }
}
