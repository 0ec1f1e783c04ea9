/*
 * Builds a payment-option row model from a server pay info record: the display title, the
 * selection flag and two copies of the pay type, which holders and callers read through the
 * getters. All of this work happens in the constructor, and the setters only overwrite fields
 * afterwards. A null payInfo leaves every field at its Java default: null title, type 0, not
 * selected.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;

public class PayMethodListItem extends BaseItem {

    public String payModeTitle;
    public int payModeType;
    public boolean selected;

    public int mPayType;

    public PayMethodListItem(int itemType, Activity activity, MallTradePayInfo payInfo) {
        super(itemType);

        if (payInfo != null) {

            // With a null type, payModeType stays 0, so the title falls through to the final else
            // branch.
            if (payInfo.getType() != null) {
                this.payModeType = payInfo.getType();
            }

            // pay types: 2 alipay, 10 wechat, 21 btime
            if (!TextUtils.isEmpty(payInfo.getPayTypeDes())) {
                payModeTitle = payInfo.getPayTypeDes();
            } else if (payModeType == 2) {
                if (activity != null) {
                    payModeTitle = activity.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
                }
            } else if (payModeType == 10) {
                if (activity != null) {
                    payModeTitle = activity.getResources().getString(R.string.str_mall_order_detail_pay_type_wx);
                }
            } else if (payModeType == 21) {
                if (activity != null) {
                    payModeTitle = activity.getResources().getString(R.string.str_mall_order_detail_pay_type_btime);
                }
            } else {
                if (activity != null) {
                    payModeTitle = activity.getResources().getString(R.string.str_mall_order_detail_pay_type_1);
                }
            }

            selected = payInfo.isSelected();

            // Unlike payModeType, this copy defaults to 2 when the type is null. A null type
            // therefore gives payModeType 0 but getPayType() 2.
            mPayType = payInfo.getType() != null ? payInfo.getType() : 2;
        }
    }

    public void setPayModeTitle(String payModeTitle) {
        this.payModeTitle = payModeTitle;
    }

    public void setPayModeType(int payModeType) {
        this.payModeType = payModeType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPayModeTitle() {
        return payModeTitle;
    }

    public int getPayModeType() {
        return payModeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPayType() {
        return mPayType;
    }
}
