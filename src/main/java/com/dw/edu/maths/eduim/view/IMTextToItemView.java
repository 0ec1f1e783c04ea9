package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.edu.maths.eduim.R;

/**
 * Root of a sent text message row (im_chat_item_text_to): like the received row, plus the
 * sending spinner.
 */
public class IMTextToItemView extends IMBaseTextItemView {

    public IMTextToItemView(Context context) {
        super(context);
    }

    public IMTextToItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        mProgressBar = findViewById(R.id.progress_bar);
    }
}
