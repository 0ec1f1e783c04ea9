/*
 * Shows one of three empty-list states by swapping the prompt text and the icon above it, with the
 * reload button visible only in the network-error state. Each show method sets both text and icon
 * again, so the methods can be called in any order to switch states.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;

/**
 * 空列表的view
 */
public class EmptyCourseView extends LinearLayout {

    public TextView textView;
    public Button reloadBtn;

    public EmptyCourseView(Context context) {
        super(context);
    }

    public EmptyCourseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyCourseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields stay null until inflation finishes, so the show methods must only be called on an
     * inflated view.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.tv_empty_prompt);
        reloadBtn = (Button) findViewById(R.id.btn_empty_reload);
    }

    /**
     * This hides the button but keeps any listener set earlier.
     */
    public void showNormalEmpty() {
        ViewUtils.setViewGone(reloadBtn);
        textView.setText(R.string.str_course_empty_content);
        // The icon is placed above the text.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_normal, 0, 0) ;
    }

    /**
     * Differs from the normal state only in the prompt string; both states use the same icon.
     */
    public void showNoDataEmpty() {
        ViewUtils.setViewGone(reloadBtn);
        textView.setText(R.string.str_course_no_data_content);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_normal, 0, 0) ;
    }

    /**
     * A null listener leaves the button visible, but clicking it does nothing.
     */
    public void showNetErrorEmpty(OnClickListener listener) {
        ViewUtils.setViewVisible(reloadBtn);
        textView.setText(R.string.str_net_error_content);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_net_error, 0, 0) ;
        reloadBtn.setOnClickListener(listener);
    }
}
