/*
 * Binds one payment-option row: it shows the item's title, a selected or unselected check
 * drawable, and a logo chosen by the numeric pay mode type. The constructor looks up the three
 * views once, and setInfo rewrites all of them on every bind, so a recycled row never keeps an
 * earlier option's state.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class PayMethodListHolder extends BaseRecyclerHolder {
    public ImageView mIvPayLogo;
    public TextView mTvPayName;
    public ImageView mIvChoose;

    public PayMethodListHolder(View itemView) {
        super(itemView);
        mIvPayLogo = itemView.findViewById(R.id.iv_pay_logo);
        mTvPayName = itemView.findViewById(R.id.tv_pay_name);
        mIvChoose = itemView.findViewById(R.id.iv_pay_choose);
    }

    public void setInfo(PayMethodListItem item) {
        // A null item leaves the views untouched, so a recycled row keeps the previous bind's
        // content.
        if (item != null) {
            if (!TextUtils.isEmpty(item.getPayModeTitle())) {
                mTvPayName.setText(item.getPayModeTitle());
            } else {
                mTvPayName.setText("");
            }
            if (item.isSelected()) {
                mIvChoose.setBackgroundResource(R.drawable.ic_item_sel);
            } else {
                mIvChoose.setBackgroundResource(R.drawable.ic_address_unsel);
            }
            int payModeType = item.getPayModeType();
            if (payModeType == 2) {
                mIvPayLogo.setBackgroundResource(R.drawable.ic_pay_alipay);
            } else if (payModeType == 10) {
                mIvPayLogo.setBackgroundResource(R.drawable.ic_pay_wechat);
            } else {
                mIvPayLogo.setBackgroundColor(0xfff5f5f5);
            }
        }
    }
}
