/*
 * Holds one star detail row's title, time and count text views, found once in the constructor, and
 * copies an item's three strings into them on each bind.
 */
package com.dw.edu.maths.edustudy.award.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

public class StarDetailHolder extends BaseRecyclerHolder {
    private TextView tvTitle,tvDate,tvQuantity;

    public StarDetailHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_time);
        tvQuantity = itemView.findViewById(R.id.tv_num);
    }

    public void setInfo(StarDetailItem item) {
        // A null item leaves the row unchanged.
        if (item == null) {
            return;
        }
        String title = item.getTitle();
        // Null or empty values are written as empty text instead of skipped, so a recycled row
        // never shows the previous item's value.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("");
        }else {
            tvTitle.setText(title);
        }

        String date = item.getDate();
        if (TextUtils.isEmpty(date)) {
            tvDate.setText("");
        }else {
            tvDate.setText(date);
        }

        String quantity = item.getQuantity();
        if (TextUtils.isEmpty(quantity)) {
            tvQuantity.setText("");
        }else {
            tvQuantity.setText(quantity);
        }
    }
}
