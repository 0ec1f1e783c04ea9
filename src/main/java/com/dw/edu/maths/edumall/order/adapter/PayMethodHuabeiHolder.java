/*
 * Binds a PayMethodHuabeiItem to its row and rebuilds the instalment choice views on every bind.
 * setInfo first clears the container, so repeated binds never stack rows. A tap writes the chosen
 * fqId into the item, notifies the listener and re-binds the same item, which moves the selected
 * state to the tapped row. The item owns the selection; this holder only draws it and forwards
 * taps.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.pay.PayHBFQInfo;
import com.dw.edu.maths.edumall.R;

import java.util.List;

/**
 * Binds a PayMethodHuabeiItem: logo, title, selection mark and, unless hidden, one row per
 * instalment choice. Picking a choice is reported to the HuaBeiClickListener.
 */
public class PayMethodHuabeiHolder extends BaseRecyclerHolder {

    /**
     * Implemented by the owning screen. click receives the choice the user tapped, and
     * setDefaultExtraData receives the choice shown as selected, serialized to JSON.
     */
    public interface HuaBeiClickListener {
        void click(PayHBFQInfo payHBFQInfo);

        void setDefaultExtraData(String json);
    }

    public ImageView mIvPayLogo;
    public TextView mTvPayName;
    public ImageView mIvChoose;
    public LinearLayout mHuaBeiContainer;
    /**
     * May be null; every call through it is guarded.
     */
    private HuaBeiClickListener mListener;

    public PayMethodHuabeiHolder(View itemView, HuaBeiClickListener listener) {
        super(itemView);
        mListener = listener;
        mIvPayLogo = itemView.findViewById(R.id.iv_pay_logo);
        mTvPayName = itemView.findViewById(R.id.tv_pay_name);
        mIvChoose = itemView.findViewById(R.id.iv_pay_choose);
        mHuaBeiContainer = itemView.findViewById(R.id.huabei_container);
    }

    public void setInfo(final PayMethodHuabeiItem item) {
        if (item == null) {
            return;
        }
        // The title is set to empty rather than skipped, so a recycled holder never keeps the
        // title of an earlier item.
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
        mIvPayLogo.setBackgroundResource(R.drawable.ic_pay_huabei);

        // Old rows are removed before any early return, otherwise a row that is now hidden or
        // empty would still hold the previous choices.
        mHuaBeiContainer.removeAllViews();
        List<PayHBFQInfo> infos = item.getHbfqInfos();
        if (item.isHideHuaBeiList() || infos == null || infos.isEmpty()) {
            ViewUtils.setViewGone(mHuaBeiContainer);
            return;
        }
        ViewUtils.setViewVisible(mHuaBeiContainer);
        PayHBFQInfo selectedInfo = item.getSelectedInfo();
        // This runs on every bind while reportDefault is set, including the re-bind after a tap.
        // That call then reports the tapped choice.
        if (selectedInfo != null && item.reportDefault && mListener != null) {
            mListener.setDefaultExtraData(GsonUtil.createGson().toJson(selectedInfo));
        }
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (final PayHBFQInfo info : infos) {
            // Null entries are skipped so the rest of the list still renders.
            if (info == null) {
                continue;
            }
            TextView tv = (TextView) inflater.inflate(R.layout.item_pay_huabei_fq, mHuaBeiContainer, false);
            tv.setText(info.getTitle());
            // An identity check is enough here, because getSelectedInfo returns an element of this
            // same list.
            tv.setSelected(info == selectedInfo);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // A null fqId is stored as -1. getSelectedInfo reads -1 as "no id" and falls
                    // back to the server's selected flag.
                    item.setSelectHuaBeiFqId(info.getFqId() == null ? -1 : info.getFqId());
                    if (mListener != null) {
                        mListener.click(info);
                    }
                    // Re-binding redraws every row and its click listener with the new selection.
                    setInfo(item);
                }
            });
            mHuaBeiContainer.addView(tv);
        }
    }
}
