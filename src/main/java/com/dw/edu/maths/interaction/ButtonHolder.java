/*
 * Recycler view holder that looks up one text view in its item layout once, at construction, and
 * lets callers set that view's text.
 */
package com.dw.edu.maths.interaction;

import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class ButtonHolder extends BaseRecyclerHolder {
    public TextView mTextView;
    public ButtonHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.tv_item_button);
    }
    public void setText(String text) {
        mTextView.setText(text);
    }
}
