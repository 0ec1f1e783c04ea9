/*
 * Binds a coupon that has already been used into a list row: the constructor caches the row's
 * views and wires the usage label to show or hide the guide container, and setInfo copies a
 * CouponItem's texts and amounts into those views. Amounts are whole numbers in hundredths, shown
 * without decimals when they divide evenly by 100 and with two decimals otherwise. The open flag
 * is shared between the click listener, which flips it, and setInfo, which resets it to collapsed
 * on every bind. Guide lines are drawn in the disabled text colour.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edumall.R;

import java.util.List;
import java.util.Locale;

/**
 * Row holder for a used coupon. It has no action button, unlike the unused-coupon row.
 */
public class CouponUsedHolder extends BaseRecyclerHolder {
    private TextView tvCouponName;
    private TextView tvCouponScope;
    private TextView tvCouponTime;
    private TextView tvCouponAmount;
    private TextView tvCouponUseCondition;
    private LinearLayout couponGuideContainer;
    private Context mContext;
    /**
     * Whether the guide list is expanded. The click listener flips it and setInfo resets it.
     */
    private boolean open = false;

    /**
     * mContext is assigned last, but the listener reads it only on a click, after construction has
     * finished.
     */
    CouponUsedHolder(View itemView) {
        super(itemView);
        tvCouponName = (TextView) itemView.findViewById(R.id.tv_coupon_name);
        tvCouponScope = (TextView) itemView.findViewById(R.id.tv_coupon_scope);
        tvCouponTime = (TextView) itemView.findViewById(R.id.tv_coupon_time);
        tvCouponAmount = (TextView) itemView.findViewById(R.id.tv_coupon_amount);
        tvCouponUseCondition = (TextView) itemView.findViewById(R.id.tv_coupon_condition);
        couponGuideContainer = (LinearLayout) itemView.findViewById(R.id.usage_guide_container);
        final TextView tvCouponGuide = (TextView) itemView.findViewById(R.id.tv_usage_text);
        tvCouponGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The branch collapses or expands the container and swaps the arrow icon to match.
                if(open){
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_coupon_arrow_down, mContext.getTheme());
                    tvCouponGuide.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    ViewUtils.setViewGone(couponGuideContainer);
                }else{
                    ViewUtils.setViewVisible(couponGuideContainer);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_coupon_arrow_up, mContext.getTheme());
                    tvCouponGuide.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                // Toggled after the views change, so open always describes the visible state.
                open = !open;
            }
        });
        mContext = itemView.getContext();
    }

    /**
     * Each field falls back to empty text so a reused row shows nothing stale.
     */
    public void setInfo(CouponItem item){
        String couponName = item.getCouponName();
        if(TextUtils.isEmpty(couponName)){
            tvCouponName.setText("");
        }else{
            tvCouponName.setText(couponName);
        }

        String couponScope = item.getCouponScope();
        if(TextUtils.isEmpty(couponScope)){
            tvCouponScope.setText("");
        }else{
            tvCouponScope.setText(couponScope);
        }

        String  couponTime = item.getCouponTime();
        if(TextUtils.isEmpty(couponTime)){
            tvCouponTime.setText("");
        }else{
            tvCouponTime.setText(couponTime);
        }

        // Zero leaves the label blank. For example 2000 shows "20", while 2050 has remainder 50
        // and shows "20.50" in the default locale's number format.
        long couponAmount = item.getCouponAmount();
        if(0 == couponAmount){
            tvCouponAmount.setText("");
        }else{
            float valueResult = couponAmount%100;
            if(0 == valueResult){
                long longResult = couponAmount/100;
                String value = mContext.getResources().getString(R.string.coupon_value, String.valueOf(longResult));
                tvCouponAmount.setText(value);
            }else{
                // 1.0f makes the division fractional, otherwise 2050/100 would give 20.
                float floatResult = couponAmount*1.0f/100;
                String value = mContext.getResources().getString(R.string.coupon_value, String.format(Locale.getDefault(),"%.2f", floatResult));
                tvCouponAmount.setText(value);
            }
        }

        // The spend condition follows the same three cases as the amount.
        long couponUseCondition = item.getCouponUseCondition();
        if(0 == couponUseCondition){
            tvCouponUseCondition.setText("");
        }else{
            float valueResult = couponUseCondition%100;
            if(0 == valueResult){
                long longResult = couponUseCondition/100;
                String value = mContext.getResources().getString(R.string.coupon_condition_text, String.valueOf(longResult));
                tvCouponUseCondition.setText(value);
            }else{
                float floatResult = couponUseCondition*1.0f/100;
                String value = mContext.getResources().getString(R.string.coupon_condition_text, String.format(Locale.getDefault(),"%.2f", floatResult));
                tvCouponUseCondition.setText(value);
            }
        }

        // Reset before the list is rebuilt so that a reused row starts collapsed with the down
        // arrow, whatever state it was left in.
        open = false;
        TextView tvCouponGuide = (TextView) itemView.findViewById(R.id.tv_usage_text);
        Drawable arrowDown = mContext.getResources().getDrawable(R.drawable.ic_coupon_arrow_down, mContext.getTheme());
        tvCouponGuide.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        List<String> guideList = item.getUseGuides();
        if(null != guideList && !guideList.isEmpty()){
            // Hidden and cleared before adding so guides from the previous coupon bound to this
            // row do not remain.
            ViewUtils.setViewGone(couponGuideContainer);
            couponGuideContainer.removeAllViews();
            for (int i = 0;i < guideList.size();i ++){
                String guide = guideList.get(i);
                TextView textView = new TextView(mContext);
                textView.setText(mContext.getString(R.string.coupon_usage_guide,guide));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Used coupons draw their guide lines in the disabled colour, at 12sp with a 4dp
                // top margin.
                textView.setTextColor(mContext.getResources().getColor(R.color.conpon_text_disable_color));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = ScreenUtils.dp2px(mContext,4.0f);
                couponGuideContainer.addView(textView,lp);
            }
        }else{
            // A null or empty list leaves the container empty and hidden. A click still toggles
            // open and the arrow.
            couponGuideContainer.removeAllViews();
            ViewUtils.setViewGone(couponGuideContainer);
        }
    }
}
