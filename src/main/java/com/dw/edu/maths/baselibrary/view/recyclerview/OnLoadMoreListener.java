/*
 * Receives the two load-more requests: onBTMore and the upward onUpMore.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

public interface OnLoadMoreListener {
     void onBTMore();
     void onUpMore();
}
