/*
 * Holder for the load-more row; isUploadMore chooses which request BaseRecyclerAdapter sends when
 * it attaches.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

import android.view.View;

public class RecyclerMoreHolder extends BaseRecyclerHolder {
    public boolean isUploadMore = false;

    public RecyclerMoreHolder(View itemView) {
        super(itemView);
    }

    public void setLoading(boolean loading){

    }

}
