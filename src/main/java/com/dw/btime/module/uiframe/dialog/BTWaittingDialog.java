/*
 * Wraps an Android Dialog that shows a title and an image view running a loaded animation while
 * work is in progress. Every constructor calls init, which loads the animation, inflates the
 * layout, keeps the title and progress views, and builds the Dialog with its own style. The two-
 * and three-argument constructors also set cancelability and pass a cancel on to the optional
 * OnBTCancelListener. The show methods restart the animation before showing, and the hide methods
 * clear it before dismissing.
 */
package com.dw.btime.module.uiframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.module.uiframe.R;

public class BTWaittingDialog {
    private Dialog mDialog;

    private ImageView mProgressIv;
    private TextView mTitleTv;
    private Animation mLoadAnim;
    /**
     * Stays null until set. Only the two- and three-argument constructors attach a cancel hook
     * that reads it.
     */
    private OnBTCancelListener mOnBTCancelListener;

    public interface OnBTCancelListener {
        void onCancel();
    }

    /**
     * No cancel hook is attached here, so setOnBTCancelListener has no effect on a dialog built
     * this way, and the Dialog keeps its default cancel settings.
     */
    public BTWaittingDialog(Context context) {
        init(context);
    }

    public BTWaittingDialog(Context context, boolean canCancel) {
        init(context);
        mDialog.setCancelable(canCancel);
        mDialog.setCanceledOnTouchOutside(canCancel);
        // The hook reads the field when the cancel happens, so a listener set after construction
        // still gets the call.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnBTCancelListener != null) {
                    mOnBTCancelListener.onCancel();
                }
            }
        });
    }

    public BTWaittingDialog(Context context, boolean canCancel, String title) {
        init(context);

        mTitleTv.setText(title);
        mDialog.setCancelable(canCancel);
        mDialog.setCanceledOnTouchOutside(canCancel);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnBTCancelListener != null) {
                    mOnBTCancelListener.onCancel();
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        if (mDialog != null){
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnBTCancelListener(OnBTCancelListener listener) {
        mOnBTCancelListener = listener;
    }

    private void init(Context context) {
        try {
            // A load failure is only printed, which leaves mLoadAnim null, and construction
            // carries on.
            mLoadAnim = AnimationUtils.loadAnimation(context, R.anim.bt_waitting_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.bt_custom_waitting_dialog, null);
        mTitleTv = view.findViewById(R.id.title_tv);
        mProgressIv = view.findViewById(R.id.progress);
        mDialog = new Dialog(context, R.style.bt_waitting_dialog);

        // Wrap-content in both directions sizes the dialog to the inflated layout. If getWindow
        // returns null, no content is set.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * A null or empty title is ignored and the current text stays. showWaittingDialog(String,
     * boolean) sets any title, including an empty one.
     */
    public void updateTitle(String title) {
        if(mTitleTv == null){
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            mTitleTv.setText(title);
        }
    }

    /**
     * Does nothing while already showing, so repeated calls do not restart the animation.
     */
    public void showWaittingDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            displayAnim();
            mDialog.show();
        }
    }

    /**
     * Unlike the no-argument version, this updates the cancel flags and restarts the animation on
     * every call, even when the dialog is already showing.
     */
    public void showWaittingDialog(boolean canCancel) {
        if (mDialog != null) {
            mDialog.setCancelable(canCancel);
            mDialog.setCanceledOnTouchOutside(canCancel);
            displayAnim();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public void showWaittingDialog(String title, boolean canCancel) {
        if (mDialog != null && mTitleTv != null) {
            mTitleTv.setText(title);
            mDialog.setCancelable(canCancel);
            mDialog.setCanceledOnTouchOutside(canCancel);
            if (!mDialog.isShowing()) {
                displayAnim();
                mDialog.show();
            }
        }
    }

    /**
     * Clearing first makes startAnimation begin from the start rather than continue an earlier
     * run.
     */
    private void displayAnim() {
        if (mProgressIv == null) {
            return;
        }
        mProgressIv.clearAnimation();
        mProgressIv.startAnimation(mLoadAnim);
    }

    private void stopAnim() {
        if (mProgressIv != null) {
            mProgressIv.clearAnimation();
        }
    }

    /**
     * Any exception from stopping the animation or dismissing is printed instead of thrown.
     */
    public void hideWaittingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                stopAnim();
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel flags are set before dismissing, so they take effect on the next show.
     */
    public void hideWaittingDialog(boolean canCancel) {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                stopAnim();
                mDialog.setCancelable(canCancel);
                mDialog.setCanceledOnTouchOutside(canCancel);
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
