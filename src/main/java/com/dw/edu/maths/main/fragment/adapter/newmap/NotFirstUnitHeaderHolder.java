/*
 * Recycler view holder that only wraps the given item view; it looks up no child views and binds
 * no data.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class NotFirstUnitHeaderHolder extends BaseRecyclerHolder {


    public NotFirstUnitHeaderHolder(View itemView) {
        super(itemView);
    }

}
