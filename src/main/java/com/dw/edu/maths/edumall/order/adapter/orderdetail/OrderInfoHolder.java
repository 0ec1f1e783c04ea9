/*
 * Renders the order-info block of the order detail list and handles its two clickable areas.
 * setInfo stores the item's EduOrder and OrderActionListener in fields and fills the id, creation
 * time, pay type and three money values. It also uses the order status to decide whether the
 * pay-method row is clickable. onClick later reads those same fields: the copy button puts the
 * order id on the clipboard, and the pay-method row hands a list of pay options plus the order to
 * the listener. For this reason setInfo must run before any click is handled.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.order.OrderActionListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 订单详情页订单信息
 */
public class OrderInfoHolder extends BaseRecyclerHolder implements View.OnClickListener {

    public TextView mTvOrderId;

    public TextView mTvOrderTime;

    public TextView mTvPayType;

    public TextView mOrderAmount;

    public TextView mPostFee;

    public TextView mTvPayment;

    public View mPayLayout;

    /**
     * Replaced on each setInfo from the item; only the pay-method click uses it.
     */
    public OrderActionListener mOrderActionListener;

    /**
     * Order from the latest setInfo; onClick reads it, so a click acts on whichever order was
     * bound last.
     */
    public EduOrder mCurrentOrder;

    /**
     * Taken once from the item view; the null checks below skip the money formatting and the
     * pay-method UI when it is missing.
     */
    public Context mContext;

    public OrderInfoHolder(View itemView) {
        super(itemView);
        mTvOrderId = itemView.findViewById(R.id.tv_order_number);
        mTvOrderTime = itemView.findViewById(R.id.tv_order_time);
        mTvPayType = itemView.findViewById(R.id.tv_pay_type);
        mOrderAmount = itemView.findViewById(R.id.tv_order_amount);
        mPostFee = itemView.findViewById(R.id.tv_post_fee);
        mTvPayment = itemView.findViewById(R.id.tv_total_amount);
        TextView tvCopy = itemView.findViewById(R.id.tv_copy_order_number);
        mPayLayout = itemView.findViewById(R.id.pay_method_layout);
        // The copy button's listener is set once here because, unlike the pay-method row, it does
        // not depend on the order status.
        tvCopy.setOnClickListener(ViewUtils.createInternalClickListener(this));
        mContext = itemView.getContext();
    }

    public void setInfo(OrderInfoItem item) {
        // OrderInfoItem's constructor replaces a null order with an empty EduOrder, so the getters
        // below can be called without a null check on mCurrentOrder.
        mCurrentOrder = item.getOrder();
        mOrderActionListener = item.getOrderActionListener();

        // 订单ID
        Long oid = mCurrentOrder.getOid();
        if (oid != null) {
            mTvOrderId.setText(String.valueOf(oid));
        } else {
            mTvOrderId.setText("");
        }

        // 创建时间
        Date createDate = mCurrentOrder.getCreateTime();
        if (createDate != null) {
            // Formats as year-month-day hour:minute:second in the default time zone and locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String date = simpleDateFormat.format(createDate);
            mTvOrderTime.setText(date);
        } else {
            mTvOrderTime.setText("");
        }

        // 支付方式：2 支付宝，10 微信
        Integer payWay = mCurrentOrder.getPayType();
        if (payWay != null) {
            // Any other pay type value, like a null one, leaves the label empty.
            if (payWay == 2) {
                mTvPayType.setText(R.string.ali_pay);
            } else if (payWay == 10) {
                mTvPayType.setText(R.string.weChat_pay);
            } else {
                mTvPayType.setText("");
            }
        } else {
            mTvPayType.setText("");
        }

        // 订单金额
        Long amount = mCurrentOrder.getAmount();
        if (amount != null && mContext != null) {
            // The value is divided by 100 and formatted to two decimals. For example, 12345
            // becomes 123.45 (with the locale's decimal separator) and is then inserted into the
            // str_mall_price template.
            Float fAmount = amount / 100.0F;
            mOrderAmount.setText(mContext.getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", fAmount)));
        } else {
            mOrderAmount.setText("");
        }

        // 邮费
        Long postFee = mCurrentOrder.getPostFee();
        if (postFee != null && mContext != null) {
            // Postage uses the same divide-by-100, two-decimal scaling but goes into the
            // str_post_cost template.
            Float fCost = postFee / 100.0F;
            mPostFee.setText(mContext.getResources().getString(R.string.str_post_cost, String.format(Locale.getDefault(), "%.2f", fCost)));
        } else {
            mPostFee.setText("");
        }

        // 支付金额
        Long pay = mCurrentOrder.getPayment();
        if (pay != null && mContext != null) {
            // Payment is scaled like the order amount and uses the same price template.
            Float total = pay / 100.0F;
            mTvPayment.setText(mContext.getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", total)));
        } else {
            mTvPayment.setText("");
        }

        // 根据订单状态设置“修改支付方式”UI
        int status = 1;
        Integer sStatus = mCurrentOrder.getStatus();
        if (sStatus != null) {
            status = sStatus;
        }
        // Only status 0 lets the user change the pay method: an arrow is drawn to the right of the
        // pay type and the row becomes clickable.
        if (status == 0 && mContext != null) {
            Drawable rightDraw = mContext.getResources().getDrawable(R.drawable.ic_more_right_arrow_gray, mContext.getTheme());
            rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(), rightDraw.getIntrinsicHeight());
            mTvPayType.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDraw, null);
            mPayLayout.setOnClickListener(ViewUtils.createInternalClickListener(this));
        } else {
            // setInfo can run again on this holder with another order. Clearing the arrow and the
            // listener here stops a row bound earlier at status 0 from staying clickable.
            mTvPayType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mPayLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        int id = view.getId();
        switch (id) {
            case R.id.tv_copy_order_number: {
                // 复制订单ID
                if (mContext == null || mCurrentOrder == null) {
                    return;
                }
                Long orderId = mCurrentOrder.getOid();
                if (orderId == null) {
                    return;
                }
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // Only the numeric id is copied, under the clip label "simple_text"; a toast
                    // confirms it only when a clipboard service was found.
                    cm.setPrimaryClip(ClipData.newPlainText("simple_text", String.valueOf(orderId)));
                    ToastUtils.show(mContext, R.string.already_copy_to_clipboard);
                }
            }
            break;
            case R.id.pay_method_layout: {
                // 弹出支付方式选择框
                if (mCurrentOrder != null) {
                    // A non-null but empty list from the order is replaced by the list from
                    // MallEngine's mall manager before the list is handed to choosePayMethod.
                    List<MallTradePayInfo> payInfoList = mCurrentOrder.getSupportedPayInfos();
                    if (payInfoList != null && payInfoList.isEmpty()) {
                        payInfoList = MallEngine.singleton().getMallMgr().getPayInfors();
                    }
                    mOrderActionListener.choosePayMethod(payInfoList, mCurrentOrder);
                }
            }
            default:
                break;
        }
    }
}
