/*
 * Builds and shows a dialog that tells the user which permissions are needed and why. From it the
 * user either requests them again or opens the app's system settings page. The constructor joins
 * the labels and descriptions into one message, and createCommonDialog fills the layout, then
 * calls create to size the window. Both buttons go to the anonymous listener, which reads
 * mIsNoMore, mActivity, mRequestCode and permissionObjs from this instance.
 */
package com.dw.edu.maths.baselibrary.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;

import java.util.Arrays;
import java.util.List;

/**
 * 权限引导框
 */
public class PermissionRationaleDialog {

    public Dialog mDialog;

    public Activity mActivity;
    public List<PermissionObj> permissionObjs;

    public int mRequestCode = 0;
    /**
     * When true, the confirm button opens the app details settings screen instead of making a new
     * permission request.
     */
    public boolean mIsNoMore = false;

    public PermissionRationaleDialog(@NonNull Activity activity, int requestCode, @NonNull List<PermissionObj> permissionObjs, @StringRes int title, @StringRes int confirm, @StringRes int cancel, boolean isNoMore) {
        mActivity = activity;
        mRequestCode = requestCode;
        this.permissionObjs = permissionObjs;
        mIsNoMore = isNoMore;

        String prefix;
        StringBuilder sb1 = new StringBuilder();
        // Joins labels with 、 and skips any label already in the builder, so READ_CALENDAR and
        // WRITE_CALENDAR add the calendar label once. For CAMERA then RECORD_AUDIO this gives the
        // camera label, 、, then the audio label.
        for (PermissionObj obj : permissionObjs) {
            String permissionStr = PermissionObj.getPermissionStr(mActivity, obj.getPermission());
            if (permissionStr != null && sb1.indexOf(permissionStr) < 0) {
                // Only the list's last object skips the separator. When that object is skipped or
                // gives null, the builder ends in 、 instead.
                if (permissionObjs.indexOf(obj) == permissionObjs.size() - 1) {
                    sb1.append(permissionStr);
                } else {
                    sb1.append(permissionStr).append("、");
                }
            }
        }
        // Example: for CAMERA then an unlisted permission, the camera label and 、 remain, and the
        // 、 is removed here.
        if (sb1.length() > 0 && sb1.lastIndexOf("、") == sb1.length() - 1) {
            sb1.deleteCharAt(sb1.length() - 1);
        }
        prefix = mActivity.getString(R.string.permission_prefix, sb1.toString());

        String suffix;
        StringBuilder sb2 = new StringBuilder();
        for (PermissionObj obj : permissionObjs) {
            String descStr = obj.getPermissionDescription();
            // Descriptions are deduplicated and joined by the same rules as the labels.
            if (sb2.indexOf(descStr) < 0) {
                if (permissionObjs.indexOf(obj) == permissionObjs.size() - 1) {
                    sb2.append(descStr);
                } else {
                    sb2.append(descStr).append("、");
                }
            }
        }
        if (sb2.length() > 0 && sb2.lastIndexOf("、") == sb2.length() - 1) {
            sb2.deleteCharAt(sb2.length() - 1);
        }
        suffix = mActivity.getString(R.string.permission_suffix, sb2.toString());

        String message = mActivity.getString(R.string.permission_pre_suf, prefix, suffix);

        mDialog = createCommonDialog(activity, activity.getString(title), message, R.layout.bt_custom_hdialog, false, activity.getString(confirm), activity.getString(cancel), new OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                dismiss();

                if (mIsNoMore) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    // The request code comes back to the activity's onActivityResult once the user
                    // leaves settings.
                    mActivity.startActivityForResult(intent, mRequestCode);
                } else {
                    // Goes straight to the system request without another check; below Android M
                    // that call does nothing.
                    PermissionTool.directRequestPermissions(mActivity, mRequestCode, PermissionRationaleDialog.this.permissionObjs);
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                // Only an activity that implements PermissionCallbacks hears about the cancel. It
                // gets the full list with isNoLonger true, or null when the list is empty.
                if (mActivity != null && mActivity instanceof PermissionTool.PermissionCallbacks) {
                    try {
                        String[] permissions = PermissionObj.getPermissions(PermissionRationaleDialog.this.permissionObjs);
                        if (permissions == null) {
                            ((PermissionTool.PermissionCallbacks) mActivity).onPermissionsDenied(mRequestCode, null, true);
                        } else {
                            ((PermissionTool.PermissionCallbacks) mActivity).onPermissionsDenied(mRequestCode,
                                    Arrays.asList(permissions), true);
                        }
                    } catch (Exception e) {
                        // A failure inside the callback is printed and swallowed, so the click
                        // handler does not crash.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void show() {
        // Skips a finishing activity or a dialog that is already showing, so repeated calls show
        // it once.
        if (mActivity != null && !mActivity.isFinishing() && mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mActivity != null && !mActivity.isFinishing() && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The layout must contain the TextViews title_tv, msg_tv, confirm_tv and cancel_tv. An empty
     * title or message keeps the layout's own text, and empty button text hides that button. When
     * l is null, clicks only log.
     */
    public static Dialog createCommonDialog(Context context, String title, String message, int layoutId, boolean cancelable, String confirm, String cancel, final OnDlgClickListener l) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView tv_title = (TextView) contentView.findViewById(R.id.title_tv);
        TextView tv_msg = (TextView) contentView.findViewById(R.id.msg_tv);
        TextView tv_confirm = (TextView) contentView.findViewById(R.id.confirm_tv);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.cancel_tv);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tv_msg.setText(message);
        }
        if (!TextUtils.isEmpty(confirm)) {
            tv_confirm.setText(confirm);
            tv_confirm.setVisibility(View.VISIBLE);
        } else {
            tv_confirm.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancel)) {
            tv_cancel.setText(cancel);
            tv_cancel.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
        }
        Dialog dialog = create(context, cancelable, contentView, false);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (l != null) {
                    l.onPositiveClick();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (l != null) {
                    l.onNegativeClick();
                }
            }
        });
        return dialog;
    }

    public static Dialog create(Context context, boolean cancelable, View contentView, boolean content_fullscreen) {
        // Returns null for a null view, and createCommonDialog passes that null on as it is.
        if (contentView == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.permission_dialog);

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();

        if (window != null) {
            // Width is three quarters of the screen width, so 1080 px gives 810. Height is three
            // quarters of the screen only when content_fullscreen is set; otherwise it is
            // WRAP_CONTENT.
            int width = (int) (dm.widthPixels * 0.75f);
            int height = dm.heightPixels;
            height = content_fullscreen ? (int) (height * 0.75f) : WindowManager.LayoutParams.WRAP_CONTENT;

            ViewGroup.LayoutParams windowParams = new ViewGroup.LayoutParams(width, height);
            // Must come before setContentView, because Android rejects requestFeature once content
            // has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            window.setContentView(contentView, windowParams);
        }
        return dialog;
    }

    /**
     * 警告对话框点击回调
     */
    public interface OnDlgClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
