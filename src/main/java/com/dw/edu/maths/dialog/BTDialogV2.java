/*
 * Static helpers that build and show the app's modal dialogs: a typed list picker, a generic
 * confirm/cancel dialog, and fixed-layout dialogs for medals, done notices, deletion, unlock
 * notices and order cancellation. Most show methods share the static flag sIsShowing as a
 * one-at-a-time guard: they return early while it is set, set it after showing, and clear it from
 * button, cancel or dismiss callbacks. The list and common dialogs go through create() for window
 * sizing and cancel handling; the others configure their own Dialog window inline. Each shown
 * dialog is recorded weakly in mDialogWeakReference, and the reason picker keeps its current
 * choice in the static mReason.
 */
package com.dw.edu.maths.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseStudyMedal;
import com.dw.edu.maths.order.adapter.cancelorder.CancelOrderReasonAdapter;
import com.dw.edu.maths.order.adapter.cancelorder.CancelOrderReasonItem;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BTDialogV2 {
    /**
     * Weak handle to the most recently shown dialog, so holding it here does not keep a dismissed
     * dialog or its Activity from being collected.
     */
    public static WeakReference<Dialog> mDialogWeakReference;

    /**
     * Shared across all show methods: while true, most of them return without showing anything, so
     * a stale true value blocks further dialogs until something clears it.
     */
    public static boolean sIsShowing = false;

    /**
     * Reason currently picked in the cancel-order reason dialog; reset to null on each open and
     * read when the confirm button is pressed.
     */
    public static String mReason;

    public static boolean getIsShowing() {
        return sIsShowing;
    }

    public static void setIsShowing(boolean isShowing) {
        sIsShowing = isShowing;
    }

    /**
     * Callback fired when the user confirms in the cancel-order tips dialog.
     */
    public interface CancelOrderListener {
        void cancel();
    }

    /**
     * Receives the reason text chosen in the cancel-order reason dialog, only once a non-empty
     * reason is selected.
     */
    public interface SubmitReasonListener {
        void submitReason(String reason);
    }

    /**
     * Fragment entry point; a null fragment is ignored, otherwise the fragment's host Activity is
     * used as the context.
     */
    public static void showListDialogV2(Fragment fragment, ListDialogConfig listDialogConfig,
                                        final OnDlgListItemClickListenerV2 listenerV2) {
        if (fragment == null) {
            return;
        }
        showListDialogV2(fragment.getActivity(), listDialogConfig, listenerV2);
    }

    /**
     * Shows a list dialog whose rows come from the config; a click dismisses it and reports the
     * clicked item's type rather than its position.
     */
    public static void showListDialogV2(Context context, ListDialogConfig listDialogConfig,
                                        final OnDlgListItemClickListenerV2 listenerV2) {
        if (null == listDialogConfig) {
            return;
        }
        String title = listDialogConfig.getTitle();
        boolean needCancel = listDialogConfig.isCanCancel();
        final List<ListDialogConfig.DialogItem> list = listDialogConfig.getList();

        // Nothing is shown if another guarded dialog is up or the config has no items.
        if (sIsShowing || list == null || list.size() == 0) {
            return;
        }
        // An Application context has no window token to attach a dialog to, so the top Activity
        // from ActivityStack is used instead; with no Activity on the stack the call is dropped.
        if (context instanceof Application) {
            Activity top = ActivityStack.getTopActivity();
            if (top == null)
                return;
            context = top;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Decides whether the list gets a fixed height and scrolls, instead of wrapping its
        // content; see isScaled.
        boolean needScroll = isScaled(context, list.size());
        View dialogView = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int allPadding = context.getResources().getDimensionPixelOffset(R.dimen.bt_dialog_list_padding);
        // Scrolling lists get padding top and bottom; non-scrolling ones get top padding only when
        // a title is shown, and none without a title.
        if (needScroll) {
            dialogView.setPadding(0, allPadding, 0, allPadding);
        } else {
            if (TextUtils.isEmpty(title)) {
                dialogView.setPadding(0, 0, 0, 0);
            } else {
                dialogView.setPadding(0, allPadding, 0, 0);
            }
        }
        // clear is false here, so the divider line is shown and the title is black, unless the
        // title is empty, in which case both are hidden.
        final ListView listView = setupListDlg(dialogView, title, false, context);

        // create() returns null only when the view is null.
        final Dialog dialog = create(context, needCancel, dialogView, needScroll);
        if (dialog == null || listView == null) {
            return;
        }
        listView.setDividerHeight(1);
        // The click dismisses first and clears the flag before calling back, so the listener may
        // open another guarded dialog right away; the adapter is then detached from the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                sIsShowing = false;
                ListDialogConfig.DialogItem dialogItem = list.get(position);
                if (listenerV2 != null) {
                    listenerV2.onListItemClickWithType(dialogItem.getType());
                }
                listView.setAdapter(null);
            }
        });
        // Covers dismissals that do not come from a row click, such as back press or touch outside
        // when cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        listView.setAdapter(new StringSimpleAdapter(list, inflater, !TextUtils.isEmpty(title)));
        // The dialog is shown only through a live Activity: either the context itself or, for a
        // wrapper such as a themed context, its base context. Activity is checked first because an
        // Activity is itself a ContextWrapper.
        if (!dialog.isShowing()) {
            Context showContext = null;
            if (context instanceof Activity) {
                showContext = context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    showContext = baseContext;
                }
            }
            // If the Activity is finishing, the dialog is never shown and the flag stays false, so
            // later calls are not blocked.
            if (showContext != null && !((Activity) showContext).isFinishing()) {
                dialog.show();
                mDialogWeakReference = new WeakReference<>(dialog);
                setIsShowing(true);
            }
        }
    }

    /**
     * Resource-id variant of the common dialog: an id of 0 or below means the text is not given,
     * so the title and message keep the layout's text and the confirm or cancel button is hidden.
     */
    public static void showCommonDialog(Context context, final int titleResId, final int msgResId, int layoutId, final boolean needCancel,
                                        final int confirmResId, final int cancelResId, final OnDlgClickListener listener) {
        if (sIsShowing) {
            return;
        }

        TextView titleTv = null;
        TextView msgTv = null;
        TextView confirmTv = null;
        TextView cancelTv = null;
        View dialogView = null;
        // Any exception while inflating or filling the views (for example a layout missing one of
        // these ids) is printed and swallowed; a null dialogView then makes create() return null
        // and the method return quietly.
        try {
            dialogView = LayoutInflater.from(context).inflate(layoutId, null);
            titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
            confirmTv = (TextView) dialogView.findViewById(R.id.confirm_tv);
            cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

            if (titleResId > 0) {
                titleTv.setText(titleResId);
            }

            if (msgResId > 0) {
                msgTv.setText(msgResId);
            }

            if (confirmResId > 0) {
                confirmTv.setText(confirmResId);
                confirmTv.setVisibility(View.VISIBLE);
            } else {
                confirmTv.setVisibility(View.GONE);
            }

            if (cancelResId > 0) {
                cancelTv.setText(cancelResId);
                cancelTv.setVisibility(View.VISIBLE);
            } else {
                cancelTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = create(context, needCancel, dialogView, false);
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        // The null checks cover the case where the try block failed before these views were found.
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    sIsShowing = false;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }

        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    sIsShowing = false;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }


        // Uses the same Activity resolution as the list dialog; a non-Activity context whose base
        // is not an Activity shows nothing.
        if (context != null && !dialog.isShowing()) {
            Context showContext = null;
            if (context instanceof Activity) {
                showContext = context;
            } else if (context instanceof ContextWrapper) {
                Context c = ((ContextWrapper) context).getBaseContext();
                if (c instanceof Activity) {
                    showContext = c;
                }
            }
            if (showContext != null && !((Activity) showContext).isFinishing()) {
                dialog.show();
                mDialogWeakReference = new WeakReference<>(dialog);
                setIsShowing(true);
            }
        }
    }

    /**
     * String variant of the common dialog: null or empty strings count as absent, with the same
     * hide-the-button rule as the id variant. Unlike that variant it has no exception handling and
     * shows the dialog directly, without checking for a finishing Activity.
     */
    public static void showCommonDialog(Context context, String title, String msg, int layoutId, final boolean needCancel,
                                        String confirmTxt, String cancelTxt, final OnDlgClickListener listener) {
        if (sIsShowing) {
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
        TextView msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
        TextView confirmTv = (TextView) dialogView.findViewById(R.id.confirm_tv);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        if (!TextUtils.isEmpty(confirmTxt)) {
            confirmTv.setText(confirmTxt);
            confirmTv.setVisibility(View.VISIBLE);
        } else {
            confirmTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelTxt)) {
            cancelTv.setText(cancelTxt);
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }
        final Dialog dialog = create(context, needCancel, dialogView, false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });

        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        sIsShowing = true;
    }

    /**
     * True when count plus one item heights exceed the screen height. Example: 10 items of 120 px
     * on a 1280 px screen give 11 × 120 = 1320 > 1280, so the list scrolls; 9 items give 1200 and
     * the list wraps its content.
     */
    public static boolean isScaled(Context context, int count) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_item_height);
        return (count + 1) * itemHeight > dm.heightPixels;
    }

    /**
     * Builds, but does not show, a dialog with the custom style, sized relative to the screen.
     * needCancel controls both back-button and outside-touch cancel.
     */
    public static Dialog create(Context context, boolean needCancel, View view, boolean needScroll) {
        if (view == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
        dialog.setCancelable(needCancel);
        dialog.setCanceledOnTouchOutside(needCancel);
        // Cancelling clears the guard flag; a cancelled dialog is also dismissed, so dismiss
        // listeners added by callers run as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float width = 0;
        Window window = dialog.getWindow();
        // Only an Activity that explicitly requested SCREEN_ORIENTATION_LANDSCAPE gets the
        // narrower width; other orientation settings use 0.75.
        if (context instanceof Activity && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = 0.5f;
        } else {
            width = 0.75f;
        }
        if (window != null) {
            // Width is a fraction of screen width, for example 1080 px × 0.75 = 810 px in
            // portrait. Scrolling dialogs get a fixed height of 0.75 of screen height (1920 px
            // gives 1440 px); others wrap their content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * width), needScroll ? (int) (dm.heightPixels * 0.75f) : ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must come before content is set on the window, otherwise the
            // framework throws, so this order has to stay.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, layoutParams);
        }
        return dialog;
    }

    /**
     * Fills in the title and divider of a list dialog layout and returns its ListView, or null
     * when no view is given; the layout must contain title_tv, line and list.
     */
    public static ListView setupListDlg(View dialogView, String title, boolean clear, Context context) {
        if (dialogView == null) return null;
        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title_tv);
        ImageView line = (ImageView) dialogView.findViewById(R.id.line);
        if (clear) {
            line.setVisibility(View.GONE);
            titleTxt.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_color));
        } else {
            line.setVisibility(View.VISIBLE);
            titleTxt.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_black));
        }

        ListView listView = (ListView) dialogView.findViewById(R.id.list);
        // An empty title hides the divider line even when clear is false, overriding the branch
        // above.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        } else {
            titleTxt.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        return listView;
    }


    /**
     * Shows only the first medal of the list; get(0) throws on a null or empty list. This dialog
     * neither checks nor sets sIsShowing, so it can stack on top of a guarded dialog.
     */
    public static void showMedalDialog(Context context, List<CourseStudyMedal> medalList, final View.OnClickListener btnClickListener) {
        CourseStudyMedal medal = medalList.get(0);
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_medal, null);
        View closeIcon = rootView.findViewById(R.id.tv_medal_dialog_close);
        TextView medalTitle = (TextView) rootView.findViewById(R.id.tv_share_medal_type);
        medalTitle.setText(medal.getTitle());

        ImageView medalThumb = rootView.findViewById(R.id.img_medal_dialog_thumb);
        String iconUrl = medal.getIcon();
        FileItem fileItem = null;
        // A missing icon leaves fileItem null, which is passed to the image loader as is. Icon
        // strings containing "http" are treated as a URL; anything else is stored as gsonData for
        // the loader to interpret.
        if (!TextUtils.isEmpty(iconUrl)) {
            fileItem = new FileItem(0, 0);
            if (iconUrl.contains("http")) {
                fileItem.url = iconUrl;
            } else {
                fileItem.gsonData = iconUrl;
            }
            // Decode size is taken from the thumbnail dimensions so the loader does not load a
            // larger bitmap than is displayed.
            fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.medal_dialog_thumb_width);
            fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.medal_dialog_thumb_height);
            fileItem.fitType = 1;
        }
        ImageLoaderUtil.loadImage(context, fileItem, medalThumb);
        // Closing just dismisses; the share button dismisses and then forwards the click view to
        // the caller.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
            }
        });
        TextView text = (TextView) rootView.findViewById(R.id.tv_medal_dialog_share);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
                if (btnClickListener != null)
                    btnClickListener.onClick(v);
            }
        });
        // The window is only set up when getWindow() is non-null; the no-title feature is again
        // requested before content is set.
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(rootView, layoutParams);
        }
        dialog.show();
    }

    /**
     * Shows a completion notice whose title formats content into str_done_something; the action
     * button is hidden when butText is empty.
     */
    public static void showDoneDialog(Context context, String content, String butText, final View.OnClickListener btnClickListener) {
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_interact_done, null);
        View closeIcon = rootView.findViewById(R.id.img_done_dialog_close);
        TextView title = (TextView) rootView.findViewById(R.id.tv_done_dialog_title);
        title.setText(context.getString(R.string.str_done_something, content));
        TextView buttonText = (TextView) rootView.findViewById(R.id.btn_done_goto_interact);
        if (!TextUtils.isEmpty(butText)) {
            buttonText.setText(butText);
        } else {
            ViewUtils.setViewGone(buttonText);
        }
        // The listener is still attached to a hidden button; it clears the flag and dismisses
        // before forwarding the click.
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
                if (btnClickListener != null)
                    btnClickListener.onClick(v);
            }
        });
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(rootView, layoutParams);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        // The close listener is attached after show(), which is safe because it only matters once
        // the user can tap the dialog.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        // The flag is set only after show() returns, so a call made from within show() itself
        // would not be blocked by this dialog.
        sIsShowing = true;
    }

    /**
     * Two-button confirmation; both buttons clear the flag and dismiss before calling their
     * optional listener, and the dialog cannot be cancelled by back press or outside touch.
     */
    public static void showDeleteBabyDialog(Context context, final View.OnClickListener cancelClickListener,
                                            final View.OnClickListener confirmClickListener) {
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_delete_baby, null);
        rootView.findViewById(R.id.tv_dialog_delete_baby_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
        rootView.findViewById(R.id.tv_dialog_delete_baby_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
            }
        });
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(rootView, layoutParams);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        setIsShowing(true);
    }

    /**
     * Information-only dialog with a close icon as its only way out, since back press and outside
     * touch are disabled.
     */
    public static void showUnlockCourseDialog(Context context, String title, String content) {
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_show_unlock_course, null);
        rootView.findViewById(R.id.ic_purchase_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sIsShowing = false;
                dialog.dismiss();
            }
        });
        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(title);

        TextView textView2 = rootView.findViewById(R.id.course_content);
        textView2.setText(content);

        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(rootView, layoutParams);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        setIsShowing(true);
    }

    /**
     * Cancel only dismisses; confirm dismisses and then calls cancelOrderListener, which must be
     * non-null because it is called without a check.
     */
    public static void showCancelOrderTipsDialog(Context context, CancelOrderListener cancelOrderListener) {
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_cancel_order_tips_layout, null);

        TextView btnCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
            }
        });
        TextView btnConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
                cancelOrderListener.cancel();
            }
        });

        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(rootView, layoutParams);
        }
        // Neither button clears the flag directly; this dismiss listener does that for both.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        setIsShowing(true);
    }

    /**
     * Bottom-aligned single-choice list of cancel reasons; submit is refused with a toast until a
     * reason is picked. It does not check or set sIsShowing.
     */
    public static void showCancelOrderReasonDialog(Context context, List<String> reasons, SubmitReasonListener submitReasonListener) {
        // Clearing here keeps a choice made in an earlier opening of this dialog from being
        // submitted.
        mReason = null;

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order_reason_layout, null);

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        final RecyclerListView reasonListView = rootView.findViewById(R.id.pay_method_list);
        ImageView dialogClose = rootView.findViewById(R.id.ic_dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                dialog.dismiss();
            }
        });
        reasonListView.setLayoutManager(new LinearLayoutManager(context));
        // The list passed to setItems is filled afterwards, so notifyDataSetChanged is called once
        // the reasons are added to make the adapter refresh.
        final List<BaseItem> reasonItems = new ArrayList<>();
        final CancelOrderReasonAdapter cancelOrderReasonAdapter = new CancelOrderReasonAdapter(reasonListView);
        cancelOrderReasonAdapter.setItems(reasonItems);
        reasonListView.setAdapter(cancelOrderReasonAdapter);

        if (reasons != null) {
            for (int i = 0; i < reasons.size(); i++) {
                String reason = reasons.get(i);
                CancelOrderReasonItem cancelOrderReasonItem = new CancelOrderReasonItem(0, reason);
                reasonItems.add(cancelOrderReasonItem);
            }
            cancelOrderReasonAdapter.notifyDataSetChanged();
        }

        reasonListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Single selection: the clicked row is marked and its text stored in mReason, and
                // every other row is unmarked. Example: reasons A, B, C with a click at position 1
                // leave only B selected and mReason set to B; out-of-range positions are ignored.
                if (position >= 0 && position < reasonItems.size()) {
                    for (int i = 0; i < reasonItems.size(); i++) {
                        BaseItem baseItem = reasonItems.get(i);
                        if (baseItem instanceof CancelOrderReasonItem) {
                            CancelOrderReasonItem reasonItem = (CancelOrderReasonItem) baseItem;
                            if (i == position) {
                                reasonItem.setSelect(true);
                                mReason = reasonItem.getReason();
                            } else {
                                reasonItem.setSelect(false);
                            }
                        }
                    }
                    cancelOrderReasonAdapter.notifyDataSetChanged();
                }
            }
        });

        // The window is anchored to the bottom and stretched to full screen width with wrapped
        // height; the no-title feature is again requested before setContentView.
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.getDecorView().setPadding(0, 0, 0, 0);//消除边距
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setContentView(rootView);
        }

        TextView btnConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // An empty selection keeps the dialog open and shows a toast; otherwise the reason
                // is passed on before the dialog is dismissed.
                if (TextUtils.isEmpty(mReason)) {
                    ToastUtils.show(context, R.string.not_select_reason_tips);
                } else {
                    submitReasonListener.submitReason(mReason);
                    dialog.dismiss();
                }
            }
        }));
        dialog.show();
    }

    /**
     * Receives the type of the clicked list item, as set in ListDialogConfig.DialogItem, not its
     * row position.
     */
    public interface OnDlgListItemClickListenerV2 {
        void onListItemClickWithType(int clickType);
    }

    /**
     * Button callbacks of the common dialogs, each called after the dialog has been dismissed and
     * the flag cleared.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

}
