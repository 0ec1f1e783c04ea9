/*
 * Turns the list's BaseItems into rows. onCreateViewHolder picks the layout by view type, and
 * onBindViewHolder binds an item only when both its itemType and the holder class match. Selection
 * lives on the items and the holders only read isSelect, so changing the choice means updating the
 * items and rebinding.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edumall.R;

import java.util.Locale;

/**
 * Rows of AvailableCouponActivity: 0 "no coupon", 1 a usable coupon. Each shows a check mark when
 * selected.
 */
public class AvailableCouponAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_UN_SELECT = 0;
    public static final int TYPE_COUPON = 1;

    public AvailableCouponAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_UN_SELECT) {
            return new UnSelectHolder(inflater.inflate(R.layout.item_available_coupon_unselect_layout, parent, false));
        } else if (viewType == TYPE_COUPON) {
            return new CouponHolder(inflater.inflate(R.layout.item_available_coupon_layout, parent, false));
        }
        // Unknown view types get an empty placeholder view, so row creation does not fail.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // No list or an out-of-range position leaves the holder unbound.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Both checks come before the cast, so a holder of the wrong kind is left unbound rather
        // than cast to the wrong class.
        if (item.itemType == TYPE_UN_SELECT && holder instanceof UnSelectHolder) {
            ((UnSelectHolder) holder).setInfo((AvailableCouponUnSelectItem) item);
        } else if (item.itemType == TYPE_COUPON && holder instanceof CouponHolder) {
            ((CouponHolder) holder).setInfo((AvailableCouponItem) item);
        }
    }

    static class UnSelectHolder extends BaseRecyclerHolder {
        private ImageView ivSelect;

        UnSelectHolder(View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_coupon_select);
        }

        void setInfo(AvailableCouponUnSelectItem item) {
            // The check mark is set as the ImageView's background, not its image.
            ivSelect.setBackgroundResource(item.isSelect() ? R.drawable.ic_item_sel : R.drawable.ic_address_unsel);
        }
    }

    static class CouponHolder extends BaseRecyclerHolder {
        private TextView tvCouponName;
        private TextView tvCouponTime;
        private TextView tvCouponAmount;
        private TextView tvCouponUseCondition;
        private ImageView ivSelect;

        CouponHolder(View itemView) {
            super(itemView);
            tvCouponName = itemView.findViewById(R.id.tv_coupon_name);
            tvCouponTime = itemView.findViewById(R.id.tv_coupon_time);
            tvCouponAmount = itemView.findViewById(R.id.tv_coupon_amount);
            tvCouponUseCondition = itemView.findViewById(R.id.tv_coupon_condition);
            ivSelect = itemView.findViewById(R.id.iv_coupon_select);
        }

        void setInfo(AvailableCouponItem item) {
            Context context = itemView.getContext();
            // A null or empty name or time becomes empty text.
            tvCouponName.setText(TextUtils.isEmpty(item.getCouponName()) ? "" : item.getCouponName());
            tvCouponTime.setText(TextUtils.isEmpty(item.getCouponTime()) ? "" : item.getCouponTime());
            // Amounts are in hundredths, shown as in the coupon list: 1500 "15", 1550 "15.50".
            long amount = item.getCouponAmount();
            // A zero amount or zero condition sets empty text; for example, a condition of 10000
            // fills the condition string with "100".
            tvCouponAmount.setText(amount == 0 ? "" : context.getString(R.string.coupon_value, yuan(amount)));
            long condition = item.getCouponUseCondition();
            tvCouponUseCondition.setText(condition == 0 ? "" : context.getString(R.string.coupon_condition_text, yuan(condition)));
            ivSelect.setBackgroundResource(item.isSelect() ? R.drawable.ic_item_sel : R.drawable.ic_address_unsel);
        }

        private static String yuan(long cents) {
            // Whole amounts drop the decimals and others keep two, e.g. 1505 gives "15.05".
            // Formatting uses the device locale, so the separator may be a comma.
            if (cents % 100 == 0) {
                return String.valueOf(cents / 100);
            }
            return String.format(Locale.getDefault(), "%.2f", cents / 100f);
        }
    }
}
