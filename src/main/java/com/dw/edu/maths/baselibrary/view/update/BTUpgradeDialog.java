/*
 * Builds and drives an upgrade prompt: a Dialog whose content view is inflated once in init, with
 * public view fields that callers update through setters while the dialog is open. A caller shows
 * it, fills in title, text and button label, then switches to the progress bar with showProgress
 * as a download advances. reset restores the default texts and hides the progress area so the same
 * instance can be reused. Clicks go to the single OnUpgradeDialogListener, which is read at click
 * time, so it may be set before or after show.
 */
package com.dw.edu.maths.baselibrary.view.update;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;

/**
 * 自定义的升级提示框
 */
public class BTUpgradeDialog {
    /**
     * Caps the dialog at 80% of the screen width even when DIALOG_WIDTH would be wider.
     */
    public static final float SCREEN_WIDTH_RATIO = 0.80f;
    public static final int DIALOG_WIDTH = 290; // 单位DP
    public Dialog dialog;
    public TextView upgradeTitle; // 升级提示标题文本
    public TextView upgradeContent; // 升级提示内容
    public TextView upgradeBtn; // 立即升级按钮
    public OnUpgradeDialogListener onUpgradeDialogListener;
    public FrameLayout upgradeProgressContainer; // 进度
    public ProgressBar upgradeProgressBar; // 进度条
    public TextView upgradeProgressText;
    public ImageView upgradeClose; // 关闭按钮

    public BTUpgradeDialog(@NonNull Context context) {
        init(context);
    }

    /**
     * Width is the smaller of 290dp and 80% of the screen width: on a 720px-wide screen at density
     * 2, 290dp is 580px and 80% is 576px, so the dialog is 576px wide.
     */
    public final void init(Context context) {
        int widthLimit = ScreenUtils.dp2px(context, DIALOG_WIDTH);
        int realWidth = (int) (ScreenUtils.getScreenWidth(context) * SCREEN_WIDTH_RATIO);

        // 不超过屏幕宽度的80%
        if (widthLimit > realWidth) {
            widthLimit = realWidth;
        }

        dialog = new Dialog(context, R.style.bt_dialog);
        // Only taps outside the dialog are blocked here; cancelling by the back key is left as the
        // Dialog default.
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog, null);
        upgradeTitle = (TextView) contentView.findViewById(R.id.tv_upgrade_remind);
        upgradeContent = (TextView) contentView.findViewById(R.id.tv_upgrade_content);
        upgradeBtn = (TextView) contentView.findViewById(R.id.tv_upgrade_now);
        upgradeProgressContainer = (FrameLayout) contentView.findViewById(R.id.ll_upgrade_progress_container);
        upgradeProgressBar = (ProgressBar) contentView.findViewById(R.id.pb_upgrade_progress_bar);
        upgradeProgressText = (TextView) contentView.findViewById(R.id.tv_upgrade_progress_text);
        // The upgrade button does not dismiss the dialog, so the listener decides whether it stays
        // open, for example to show download progress.
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (null != onUpgradeDialogListener) {
                    onUpgradeDialogListener.onUpgradeStartClick();
                }
            }
        });
        upgradeClose = (ImageView) contentView.findViewById(R.id.iv_upgrade_close);
        // The close button dismisses first and then notifies the listener, so onPressCancel runs
        // with the dialog already dismissed.
        upgradeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dismiss();
                if (null != onUpgradeDialogListener){
                    onUpgradeDialogListener.onPressCancel();
                }
            }
        });
        // Explicit layout params apply the computed width; the height wraps the content.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(widthLimit, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * With show true, the progress area is revealed and progress must be in 0..100; a value such
     * as 101 or -1 throws a RuntimeException before the bar or text change. With show false the
     * area is hidden with INVISIBLE, so it keeps its space in the layout, and progress is ignored.
     */
    public void showProgress(boolean show, int progress) {
        if (show) {
            if (upgradeProgressContainer.getVisibility() != View.VISIBLE) {
                upgradeProgressContainer.setVisibility(View.VISIBLE);
            }
            if (progress >= 0 && progress <= 100) {
                upgradeProgressBar.setProgress(progress);
                // The progress string resource is a format that receives the integer percentage.
                upgradeProgressText.setText(String.format(upgradeProgressText.getResources().getString(R.string.str_settings_upgrade_progress), progress));
            } else {
                throw new RuntimeException("进度值不符合标准");
            }
        } else {
            if (upgradeProgressContainer.getVisibility() != View.INVISIBLE) {
                upgradeProgressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setContent(String content) {
        upgradeContent.setText(content);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the dialog does not change size.
     */
    public void showUpgradeBtn(boolean show) {
        upgradeBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Unlike the progress area, the close button is hidden with GONE, so its space collapses; the
     * call does nothing if the close view was not found.
     */
    public void showClose(boolean show){
        if (null == upgradeClose){
            return;
        }
        if (show){
            upgradeClose.setVisibility(View.VISIBLE);
        }else {
            upgradeClose.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the default button text, title and empty content, hides the progress area and
     * zeroes bar and text; the close button's visibility and the listener are left as they were.
     */
    public void reset() {
        upgradeBtn.setVisibility(View.VISIBLE);
        upgradeBtn.setText(R.string.str_settings_upgrade_now);
        upgradeTitle.setText(R.string.str_settings_new_version_available);
        upgradeContent.setText("");
        upgradeProgressContainer.setVisibility(View.INVISIBLE);
        upgradeProgressBar.setProgress(0);
        upgradeProgressText.setText(String.format(upgradeProgressText.getResources().getString(R.string.str_settings_upgrade_progress), 0));
    }

    public void setOnUpgradeDialogListener(OnUpgradeDialogListener onUpgradeDialogListener) {
        this.onUpgradeDialogListener = onUpgradeDialogListener;
    }

    /**
     * Null or empty strings are ignored, keeping the current label, such as the default set by
     * reset.
     */
    public void setBtnStr(String str){
        if (!TextUtils.isEmpty(str)){
            if (null != upgradeBtn){
                upgradeBtn.setText(str);
            }
        }
    }

    /**
     * Null or empty strings are ignored, keeping the current title, such as the default set by
     * reset.
     */
    public void setTitle(String str){
        if (!TextUtils.isEmpty(str)){
            if (null != upgradeTitle){
                upgradeTitle.setText(str);
            }
        }
    }

    /**
     * Receives the dialog's two button clicks; both calls come from view click handlers on the UI
     * thread.
     */
    public interface OnUpgradeDialogListener {
        /**
         * 当立即升级按钮点击
         */
        void onUpgradeStartClick();

        /**
         * 关闭按钮点击
         */
        void onPressCancel();
    }
}
