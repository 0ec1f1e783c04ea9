/*
 * Callback receiving the clicked holder and its adapter position.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

public interface OnItemClickListener {
    void onItemClick(BaseRecyclerHolder holder, int position);
}
