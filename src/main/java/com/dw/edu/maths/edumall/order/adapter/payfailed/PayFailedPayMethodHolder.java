/*
 * Shows one payment method row by filling a name, a selected or unselected mark, and a logo from a
 * PayMethodListItem. Every branch sets each view, so a recycled row never keeps the previous row's
 * state.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class PayFailedPayMethodHolder extends BaseRecyclerHolder {

    public ImageView mIvPayLogo;
    public TextView mTvPayName;
    public ImageView mIvChoose;

    public PayFailedPayMethodHolder(View itemView) {
        super(itemView);
        mIvPayLogo = itemView.findViewById(R.id.iv_pay_logo);
        mTvPayName = itemView.findViewById(R.id.tv_pay_name);
        mIvChoose = itemView.findViewById(R.id.iv_pay_choose);
    }

    public void setInfo(PayMethodListItem item) {
        if (item == null) {
            return;
        }
        // An empty or null title is written as "" rather than skipped, so the recycled view's old
        // name is cleared.
        if (!TextUtils.isEmpty(item.getPayModeTitle())) {
            mTvPayName.setText(item.getPayModeTitle());
        } else {
            mTvPayName.setText("");
        }
        // The mark is swapped between two drawables on every bind, following the item's selected
        // flag.
        if (item.isSelected()) {
            mIvChoose.setBackgroundResource(R.drawable.ic_item_sel);
        } else {
            mIvChoose.setBackgroundResource(R.drawable.ic_address_unsel);
        }
        int payType = item.getPayModeType();
        // 2: Alipay, 10: WeChat Pay
        if (payType == 2) {
            mIvPayLogo.setBackgroundResource(R.drawable.ic_pay_alipay);
        } else if (payType == 10) {
            mIvPayLogo.setBackgroundResource(R.drawable.ic_pay_wechat);
        } else {
            // Any other pay type gets a fixed solid background color instead of a logo image,
            // which also replaces any logo left from an earlier bind.
            mIvPayLogo.setBackgroundColor(-657931);
        }
    }
}
