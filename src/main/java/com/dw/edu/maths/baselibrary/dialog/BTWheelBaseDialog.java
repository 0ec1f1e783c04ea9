/*
 * Base for wheel-picker dialogs: a subclass inflates its own view, fills the public title, cancel
 * and confirm fields, then calls create to wrap that view in a styled Dialog three quarters of the
 * screen wide. Cancelling the dialog calls the resetWheel hook, while onSelected and onClick are
 * hooks a subclass overrides to react to wheel changes and button taps. show does nothing and
 * isShowing returns false until create has built the dialog.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;

/**
 * 滑轮选择的基类
 */
public class BTWheelBaseDialog implements BTWheelView.OnBTWheelViewSelectedListener, android.view.View.OnClickListener {

    public Dialog mDialog;
    public Context mContext;
    /**
     * Screen width in pixels, read once at construction so subclasses can size their content
     * before create runs.
     */
    public int mScreenWidth;

    public TextView mTitleTv;
    public TextView mCancelTv;
    public TextView mConfirmTv;

    public BTWheelBaseDialog(Context context) {
        this.mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public void create(boolean cancelable, View customView) {
        mDialog = new Dialog(mContext, R.style.bt_custom_dialog);
        mDialog.setCancelable(cancelable);
        // One flag governs both back-key cancel and cancel on a touch outside the window.
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetWheel();
            }
        });
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();

        Window window = mDialog.getWindow();
        if(window != null) {
            int width =  (int) (display.widthPixels * 0.75f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The no-title feature has to be requested before setContentView, because Android
            // throws if a feature is requested after content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has zero alpha, so the window background is transparent and only the custom
            // view draws.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(customView, params);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(int resId) {
        if(mTitleTv != null) {
            mTitleTv.setText(resId);
        }
    }

    /**
     * 显示
     */
    public void show() {
        if(mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * 是否是显示
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 重置滑轮
     */
    protected void resetWheel() {

    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
    }

    @Override
    public void onSelected(int selectedIndex, int wheelOrder) {

    }
}
