package com.dw.edu.maths.eduim.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.adapter.ImMessageItem;
import com.dw.edu.maths.eduim.adapter.ImTimeTipItem;

/**
 * A centred tip row: the time above a new time group, or a notice (revoked message, joined room,
 * ...) carried as the message's text.
 */
public class IMTipItemView extends LinearLayout {
    private TextView mTipTv;

    public IMTipItemView(Context context) {
        super(context);
    }

    public IMTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTipTv = findViewById(R.id.tip_tv);
    }

    public void setInfo(ImTimeTipItem item) {
        if (item != null) {
            mTipTv.setText(item.time);
        }
    }

    public void setInfo(ImMessageItem item) {
        if (item != null) {
            mTipTv.setText(item.content);
        }
    }

    /** Null or empty content leaves the text unchanged. */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            mTipTv.setText(content);
        }
    }
}
