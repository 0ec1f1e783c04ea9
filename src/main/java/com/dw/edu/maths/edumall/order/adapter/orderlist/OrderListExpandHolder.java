/*
 * Renders the expand/collapse toggle row and forwards taps. setInfo copies the item's listener and
 * picks the label and end icon from the item's expand flag. onClick reports the holder's adapter
 * position to that listener through the nested ExpandListener interface. The holder keeps no flag
 * of its own, so the label changes only when setInfo runs again.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListExpandHolder extends BaseRecyclerHolder implements View.OnClickListener {

    public TextView tvExpand;
    public OrderListExpandHolder.ExpandListener expandListener;

    @SuppressWarnings("unchecked")
    public OrderListExpandHolder(View itemView) {
        super(itemView);

        tvExpand = itemView.findViewById(R.id.tv_expand);
        tvExpand.setOnClickListener(this);
    }

    public void setInfo(OrderListExpandItem item) {
        expandListener = item.getExpandListener();
        if (item.isExpand()) {
            tvExpand.setText(R.string.click_narrow);
            // The drawable goes in the end slot; zero in the other slots means no drawable there.
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pickup, 0);
        } else {
            tvExpand.setText(R.string.click_expand);
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
        }
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        if (tvExpand == view) {
            // The position is read at tap time, not at bind time, so it follows later moves. It
            // can be RecyclerView.NO_POSITION (-1) while a layout change is pending.
            expandListener.change(getAdapterPosition());
        }
    }

    public interface ExpandListener {
        void change(int position);
    }
}
