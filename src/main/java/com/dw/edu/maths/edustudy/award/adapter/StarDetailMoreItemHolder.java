/*
 * Holder for the load-more row; the constructor only passes the view on and leaves its four public
 * view fields null.
 */
package com.dw.edu.maths.edustudy.award.adapter;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class StarDetailMoreItemHolder extends BaseRecyclerHolder {


    public View arrow;
    public View progressBar;
    public View more;
    public View loading;

    public StarDetailMoreItemHolder(View itemView) {
        super(itemView);
    }
}
