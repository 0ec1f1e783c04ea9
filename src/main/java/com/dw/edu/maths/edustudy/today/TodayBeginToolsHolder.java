package com.dw.edu.maths.edustudy.today;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Holder of the tools row; the row has no data to bind.
 */
public class TodayBeginToolsHolder extends BaseRecyclerHolder {

    public TodayBeginToolsHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(TodayBeginToolsItem item) {
    }
}
