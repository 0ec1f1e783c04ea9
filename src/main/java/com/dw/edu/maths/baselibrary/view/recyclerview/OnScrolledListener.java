/*
 * Receives scroll position updates and notice when scrolling goes idle.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

public interface OnScrolledListener {
    void onScrolled(int firstVisibleItem, int dy, int firstVisibleItemTopDistance);

    void onIdea();
}
