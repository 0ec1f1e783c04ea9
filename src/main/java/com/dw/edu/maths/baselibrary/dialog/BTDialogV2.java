/*
 * Static helpers that build and show the app's dialogs: generic confirm/cancel prompts, item
 * lists, privacy and permission notices, and a course-unlock message. Each one inflates a layout,
 * wires its views and shows it in a Dialog window. A single static flag lets only one of these
 * dialogs be open at a time. Each show method returns early while the flag is set and sets it once
 * its dialog is shown, and button clicks and dismiss or cancel listeners clear it again. The
 * common and list dialogs share create, isScaled and setupListDlg to size their window against the
 * screen. The privacy, permission and unlock dialogs build their Dialog directly.
 */
package com.dw.edu.maths.baselibrary.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.view.MaxHeightScrollView;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.edubean.privacy.PrivacyPolicy;

import java.lang.ref.WeakReference;
import java.util.List;

public class BTDialogV2 {
    /**
     * Global guard shared by every show method in this class. If a path that clears it is skipped,
     * all later show calls silently do nothing until it is reset through setIsShowing.
     */
    protected static boolean sIsShowing = false;
    /**
     * Holds the most recently shown dialog weakly, so keeping it here does not stop the dialog or
     * its Activity from being collected. It is overwritten on each successful show.
     */
    public static WeakReference<Dialog> mDialogWeakReference;

    /**
     * Receives the clicked item's type value from ListDialogConfig.DialogItem, not its list
     * position.
     */
    public interface OnDlgListItemClickListenerV2 {
        void onListItemClickWithType(int type);
    }

    /**
     * Callbacks for the two buttons of the common dialog. Each runs after the dialog has been
     * dismissed and the guard cleared.
     */
    public interface OnDlgClickListener {
        void onNegativeClick();
        void onPositiveClick();
    }

    public static boolean getIsShowing() {
        return sIsShowing;
    }
    public static void setIsShowing(boolean isShowing) {
        sIsShowing = isShowing;
    }
    /**
     * Called by the privacy dialogs after they dismiss themselves. Implementations are invoked
     * without a null check.
     */
    public interface PrivacyDialogListener {
        void agree();
        void disAgree();
    }
    /**
     * Called when the permission dialog's only button is tapped, after the dialog is dismissed.
     */
    public interface PermissionDialogListener {
        void next();
    }

    /**
     * 公共Dialog，通过设置标题、提示消息、确定按钮文案、取消按钮文案这四个数据还决定这个弹窗的样式
     * @param context 上下文
     * @param title 标题，为StringRes类型，传<=0 的数据不设置
     * @param msg 提示消息，为StringRes类型，传<=0 的数据不设置
     * @param laytoutId 布局文件id
     * @param cancelable 是否可以取消
     * @param confirmTextId 确定按钮文案，为StringRes类型，传<=0 的数据会隐藏
     * @param cancelTextId 取消按钮文案，为StringRes类型，传<=0 的数据会隐藏
     * @param clickListener 点击事件的回调，不需要可不设置
     */
    public static void showCommonDialog(Context context, int title, int msg, int laytoutId, boolean cancelable,
                                        int confirmTextId, int cancelTextId, final BTDialogV2.OnDlgClickListener clickListener) {
        // Another dialog from this class is already open, so this request is dropped rather than
        // queued.
        if (sIsShowing) {
            return;
        }
        View view = null;
        TextView titleTv = null;
        TextView msgTv = null;
        TextView okTv = null;
        TextView cancelTv = null;
        // Inflation and view lookup are wrapped so that a bad layout id or a missing view id only
        // prints a stack trace. If inflation itself fails, view stays null and create returns null
        // below.
        try {
            view = LayoutInflater.from(context).inflate(laytoutId, null);
            titleTv = view.findViewById(R.id.title_tv);
            msgTv = view.findViewById(R.id.msg_tv);
            okTv = view.findViewById(R.id.confirm_tv);
            cancelTv = view.findViewById(R.id.cancel_tv);
            // Ids of 0 or less leave the layout's own text in place for title and message. For the
            // buttons, the same values hide the view instead.
            if (title > 0) {
                titleTv.setText(title);
            }
            if (msg > 0) {
                msgTv.setText(msg);
            }
            if (confirmTextId > 0) {
                okTv.setText(confirmTextId);
                okTv.setVisibility(View.VISIBLE);
            } else {
                okTv.setVisibility(View.GONE);
            }
            if (cancelTextId > 0) {
                cancelTv.setText(cancelTextId);
                cancelTv.setVisibility(View.VISIBLE);
            } else {
                cancelTv.setVisibility(View.GONE);
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        // create returns null only for a null layout, which here means inflation threw inside the
        // try block.
        final Dialog dialog = create(context, cancelable, view, false);
        if (dialog == null) {
            return;
        }
        // Clears the guard however the dialog closes, including dismissals that do not come from
        // the two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BTDialogV2.setIsShowing(false);
            }
        });
        // okTv can be null if the try block threw after inflation, so the listener is only
        // attached when the view was found.
        if (okTv != null) {
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // The guard is cleared before dismissing and before the callback runs. A
                    // callback that immediately opens another dialog from this class is then not
                    // rejected by the guard.
                    BTDialogV2.setIsShowing(false);
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onPositiveClick();
                    }
                }
            });
        }

        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    BTDialogV2.setIsShowing(false);
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onNegativeClick();
                    }
                }
            });
        }

        // Nothing is shown for a null context or a dialog that is already visible, and the guard
        // stays unset.
        if (context == null || dialog.isShowing()) {
            return;
        }
        // A window needs an Activity, so the context is resolved to one. It is taken directly, or
        // from the base of a ContextWrapper one level deep. Any other context leaves activity null
        // and the dialog unshown.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            Context baseContext = contextWrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        // Showing on a finishing Activity would attach to a window being torn down, so that case
        // is skipped.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
            mDialogWeakReference = new WeakReference<>(dialog);
            setIsShowing(true);
        }
    }

    /**
     * 公共Dialog，通过设置标题、提示消息、确定按钮文案、取消按钮文案这四个数据还决定这个弹窗的样式
     * @param context 上下文
     * @param title 标题
     * @param message 提示消息
     * @param laytoutId 布局文件id
     * @param cancelable 是否可以取消
     * @param confirmText 确定按钮文案
     * @param cancelText 取消按钮文案
     * @param dialogListener 点击事件的回调，不需要可不设置
     */
    public static void showCommonDialog(final Context context, String title, String message, final int laytoutId, boolean cancelable,
                                        String confirmText, String cancelText, final BTDialogV2.OnDlgClickListener dialogListener) {
        // Delegates with no dismiss listener, so the overload below installs its default listener
        // that clears the guard on dismiss.
        showCommonDialog(context, title, message, laytoutId, cancelable, confirmText, cancelText, dialogListener, null);
    }

    /**
     * 公共Dialog，通过设置标题、提示消息、确定按钮文案、取消按钮文案这四个数据还决定这个弹窗的样式
     * @param context 上下文
     * @param title 标题
     * @param message 提示消息
     * @param laytoutId 布局文件id
     * @param cancelable 是否可以取消
     * @param confirmText 确定按钮文案
     * @param cancelText 取消按钮文案
     * @param dialogListener 点击事件的回调，不需要可不设置
     * @param dismissListener Dialog关闭的回调，不需要可不设置 （需要在关闭弹窗的时候添加事件的，可以使用这个回调）
     */
    public static void showCommonDialog(final Context context, String title, String message, final int laytoutId, boolean cancelable,
                                        String confirmText, String cancelText, final BTDialogV2.OnDlgClickListener dialogListener, DialogInterface.OnDismissListener dismissListener) {
        // Same single-dialog guard as the int-resource overload.
        if (sIsShowing) {
            return;
        }
        // Unlike the int-resource overload, there is no try block here. A bad layout or a missing
        // view id throws to the caller.
        final View view = LayoutInflater.from(context).inflate(laytoutId, null);
        TextView titleTv = view.findViewById(R.id.title_tv);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        TextView okTv = view.findViewById(R.id.confirm_tv);
        final TextView cancelTv = view.findViewById(R.id.cancel_tv);
        // Null or empty strings leave the layout's text for title and message, and hide the
        // confirm or cancel button.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            msgTv.setText(message);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            okTv.setText(confirmText);
            okTv.setVisibility(View.VISIBLE);
        } else {
            okTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTv.setText(cancelText);
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }

        // Not null-checked, because inflate has already produced a non-null view at this point.
        final Dialog dialog = create(context, cancelable, view, false);
        // A supplied dismiss listener replaces the default one. The guard is then cleared by the
        // button clicks and by create's cancel listener, but not by dismissal itself.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        } else {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    BTDialogV2.setIsShowing(false);
                }
            });
        }
        // Both buttons clear the guard, dismiss, then call the matching callback, in the same
        // order as the int-resource overload.
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                BTDialogV2.setIsShowing(false);
                dialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onPositiveClick();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                BTDialogV2.setIsShowing(false);
                dialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onNegativeClick();
                }
            }
        });
        // Shown without resolving an Activity or checking whether it is finishing, unlike the
        // int-resource overload.
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        sIsShowing = true;
    }

    /**
     * Fragment entry point that forwards the fragment's host activity to the Context overload.
     */
    public static void showListDialogV2(Fragment fragment, final ListDialogConfig config,
                                        final OnDlgListItemClickListenerV2 dialogListener) {
        if (fragment == null) {
            return;
        }
        showListDialogV2(fragment.getActivity(), config, dialogListener);
    }

    public static void showListDialogV2(Context context, final ListDialogConfig config,
                                        final OnDlgListItemClickListenerV2 dialogListener) {
        // A null config, an already open dialog or a null or empty item list all return without
        // showing anything.
        if (config == null) {
            return;
        }
        String dialogTitle = config.getTitle();
        boolean cancelable = config.isCanCancel();
        final List<ListDialogConfig.DialogItem> list = config.getList();

        if (sIsShowing || list == null || list.size() == 0) {
            return;
        }

        // A dialog cannot attach to an Application context, so the activity on top of
        // ActivityStack is used instead. If there is none, nothing is shown.
        if (context instanceof Application) {
            //Application上下文时改用栈顶的Activity
            Activity topActivity = ActivityStack.getTopActivity();
            if (topActivity == null) {
                return;
            }
            context = topActivity;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        //判断是否需要压窄间距
        boolean isScale = isScaled(context, list.size());
        View view = inflater.inflate(R.layout.bt_custom_list_dialog,null);
        //dialog上下间距的处理
        int paddingHeight = context.getResources().getDimensionPixelOffset(R.dimen.base_bt_dialog_list_padding);
        // Padding rules: a scaled list gets the padding at top and bottom. An unscaled list
        // without a title gets none. An unscaled list with a title gets it only on top.
        if (isScale) {
            view.setPadding(0, paddingHeight, 0, paddingHeight);
        } else {
            if(TextUtils.isEmpty(dialogTitle)) {
                view.setPadding(0, 0, 0, 0);
            } else {
                view.setPadding(0, paddingHeight, 0, 0);
            }
        }
        // Passing false shows the divider line under the title and uses the black title color. An
        // empty title still hides both.
        final ListView listView = setupListDlg(view,dialogTitle,false,context);
        // isScaled is forwarded so a long list gets a window 75% of the screen tall instead of
        // wrapping its content.
        final Dialog dialog = create(context, cancelable, view,isScale);
        if (dialog == null || listView == null) {
            return;
        }
        // Divider height is in pixels, so it is 1 px on every density.
        listView.setDividerHeight(1);
        //给list列表设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                dialog.dismiss();
                setIsShowing(false);
                // pos indexes the same list the adapter is built from, so each row maps back to
                // its DialogItem.
                ListDialogConfig.DialogItem item = list.get(pos);
                if (dialogListener != null) {
                    dialogListener.onListItemClickWithType(item.getType());
                }
                listView.setAdapter(null);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sIsShowing = false;
            }
        });
        // The adapter is given the items and whether a title is shown, so it can style rows
        // accordingly. It is set after the click listener is attached.
        listView.setAdapter(new StringSimpleAdapter(list, inflater,!TextUtils.isEmpty(dialogTitle)));
        // Same Activity resolution and finishing check as the int-resource common dialog, so the
        // guard and weak reference are only set when the dialog really shows.
        if (!dialog.isShowing()) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                Context baseContext = contextWrapper.getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
                mDialogWeakReference = new WeakReference<>(dialog);
                setIsShowing(true);
            }
        }
    }

    /**
     * @param count 条目数量
     * @return 列表总高度（条目数加一乘以条目高度）是否超过屏幕高度
     */
    protected static boolean isScaled(Context context, int count) {
        DisplayMetrics dm;
        Resources resources = context.getResources();
        dm = resources.getDisplayMetrics();
        int itemHeight = resources.getDimensionPixelSize(R.dimen.base_bt_dialog_list_item_height);
        //dialog需要显示的高度值
        int dialogShowHeight = (count + 1) * itemHeight;
        //屏幕像素高度
        int screenHeight = dm.heightPixels;
        return dialogShowHeight > screenHeight;
    }

    /**
     * Builds the dialog shell used by the common and list dialogs: custom style, cancel behavior
     * tied to the guard, and a window sized from screen metrics. It returns null when given no
     * layout.
     */
    protected static Dialog create(Context context, boolean cancelable, View layout, boolean isScaled) {
        if (layout == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.base_bt_custom_dialog);
        dialog.setCancelable(cancelable);
        // One flag controls both back-button cancel and cancel by touching outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        // Cancelling by back or an outside touch bypasses the button handlers, so the guard is
        // cleared here as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        // Window width is a fraction of screen width: 0.75 normally, and 0.5 when the context is
        // an Activity that requested landscape. For example, a 1080 px width gives 810 px, and a
        // 1920 px landscape width gives 960 px.
        float rate = 0.75f;
        if (context instanceof Activity && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rate = 0.5f;
        }
        if (window != null) {
            int width = (int) (dm.widthPixels * rate);
            int windowHeight = dm.heightPixels;
            // Scaled lists get a fixed height of 75% of the screen (1920 px gives 1440).
            // Everything else wraps its content.
            int height = isScaled ? (int)(windowHeight * 0.75f): ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            // requestFeature must run before setContentView, which is why the title is removed
            // first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has a zero alpha byte, so the window background is fully transparent and
            // only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(layout, lp);
        }
        return dialog;
    }

    /**
     * Configures the title and divider line of a list layout and returns its ListView. It returns
     * null when there is no content view.
     */
    protected static ListView setupListDlg(View contentView, String title, boolean titleAsTitle, Context context) {
        if (contentView == null) {
            return null;
        }
        TextView titleView = (TextView) contentView.findViewById(R.id.title_tv);
        ImageView imgLine = (ImageView) contentView.findViewById(R.id.line);
        // titleAsTitle true hides the line and uses the dialog text color. False shows the line
        // and uses black.
        if(titleAsTitle){
            imgLine.setVisibility(View.GONE);
            titleView.setTextColor(context.getResources().getColor(R.color.base_bt_dialog_text_color));
        }else {
            imgLine.setVisibility(View.VISIBLE);
            titleView.setTextColor(context.getResources().getColor(R.color.base_bt_dialog_text_black));
        }
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        // An empty title overrides the branch above and hides both the title and the line.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
        }

        return listView;
    }

    /**
     * Shows the first-run privacy notice with agree and disagree buttons and one tappable link
     * range in its text.
     */
    public static void showPrivacyDialog(Context context, PrivacyDialogListener privacyDialogListener) {
        if (sIsShowing) {
            return;
        }
        String privacyContnet = context.getResources().getString(R.string.base_privacy_content);
        final Dialog dialog = new Dialog(context);
        // Neither back nor an outside touch can close it, so one of the two buttons must be
        // tapped.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is the screen width minus 76 dp of total side margin.
        int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 76);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View view = LayoutInflater.from(context).inflate(R.layout.base_privacy_dialog_layout, null);
        View preBtn = view.findViewById(R.id.tv_agree);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                setIsShowing(false);
                dialog.dismiss();
                // The listener is called without a null check, so callers must pass one.
                privacyDialogListener.agree();
            }
        });
        View nextBtn = view.findViewById(R.id.tv_disagree);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                setIsShowing(false);
                dialog.dismiss();
                privacyDialogListener.disAgree();
            }
        });

        MaxHeightScrollView scrollView = view.findViewById(R.id.content_view);
        LinearLayout.LayoutParams mmlp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        mmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The scroll area's maximum height is scaled from screen width in a 252:260 ratio. For
        // example, a 1080 px width gives 1080 / 252 * 260 ≈ 1114 px.
        int height = (int) ((float) ScreenUtils.getScreenWidth(context) /252 * 260);
        scrollView.setMaxHeight(height);
        scrollView.setLayoutParams(mmlp);
        final MonitorTextView tvPrivacyContnet = view.findViewById(R.id.tv_privacy_content);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(privacyContnet);
        // Colors are applied by fixed character offsets in the resource string. Characters 133 to
        // 139 get the main color and the click handler, and the rest are gray. The string must be
        // at least 139 characters long for these spans to be valid.
        stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_G2)), 0, 133, 0);
        stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_main_color)), 133, 139, 0);
        stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_G2)), 139, privacyContnet.length(), 0);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url;
                // Opens the privacy page online when the network is available and the bundled
                // asset copy otherwise, in both cases through Help's in-app page.
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    url = "https://privacy.example/cnt0/html/eduApp/static/privacy.html";
                } else {
                    url = "file:///android_asset/privacy.html";
                }
                context.startActivity(Help.buildIntent(context, context.getResources().getString(R.string.base_privacy_page_title), url));
                AliAnalytics.logEventV3("Math_Launcher", "Click", null ,null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Turns off the default link underline so that only the narrower UnderlineSpan
                // below draws one.
                ds.setUnderlineText(false);
            }
        }, 133, 139,0);
        // The underline covers 134 to 138, one character inside each end of the clickable range.
        stringBuilder.setSpan(new UnderlineSpan(), 134, 138 ,0);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tvPrivacyContnet.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyContnet.setText(stringBuilder);
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, lp);
        }
        // Dismissal by either button clears the guard again here, in addition to the button
        // handlers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setIsShowing(false);
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        sIsShowing = true;
    }

    /**
     * Shows a permission notice with a single continue button. It cannot be cancelled otherwise.
     */
    public static void showPermissionDialog(Context context, PermissionDialogListener permissionDialogListener) {
        if (sIsShowing) {
            return;
        }
        context.getResources().getString(R.string.base_privacy_content);
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is the screen width minus 86 dp, slightly narrower than the privacy dialogs.
        int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 86);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View view = LayoutInflater.from(context).inflate(R.layout.base_permission_dialog_layout, null);
        View tvSubmit = view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                setIsShowing(false);
                dialog.dismiss();
                // Called without a null check, so a listener is required.
                permissionDialogListener.next();
            }
        });
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, lp);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setIsShowing(false);
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        sIsShowing = true;
    }

    /**
     * Shows a course-unlock message whose title and body come from the caller. The close icon is
     * its only way out because cancel is disabled.
     */
    public static void showUnlockCourseDialog(Context context, String title, String content) {
        if (sIsShowing) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // These layout params are used unchanged, so the window requests full width and wraps its
        // content height.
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
     * Shows the privacy-update notice built from a server PrivacyPolicy. A null policy shows
     * nothing.
     */
    public static void showPrivacyUpdateDialog(Context context, PrivacyPolicy privacyPolicy,  PrivacyDialogListener privacyDialogListener) {
        if (sIsShowing || privacyPolicy == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 76);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View view = LayoutInflater.from(context).inflate(R.layout.base_privacy_update_dialog_layout, null);
        TextView preBtn = view.findViewById(R.id.tv_agree);
        // Button titles from the policy replace the layout's defaults only when they are
        // non-empty.
        String confirmButtonTitle = privacyPolicy.getConfirmButtonTitle();
        if (!TextUtils.isEmpty(confirmButtonTitle)) {
            preBtn.setText(confirmButtonTitle);
        }
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                setIsShowing(false);
                dialog.dismiss();
                privacyDialogListener.agree();
            }
        });
        TextView nextBtn = view.findViewById(R.id.tv_disagree);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                setIsShowing(false);
                dialog.dismiss();
                privacyDialogListener.disAgree();
            }
        });
        String cancelButtonTitle = privacyPolicy.getCancelButtonTitle();
        if (!TextUtils.isEmpty(cancelButtonTitle)) {
            nextBtn.setText(cancelButtonTitle);
        }
        TextView tv_privacy_content = view.findViewById(R.id.tv_privacy_content);
        String content = privacyPolicy.getContent();
        if (!TextUtils.isEmpty(content)) {
            // The content is parsed as HTML, so its links arrive as URLSpans. Empty content leaves
            // the layout's text.
            CharSequence charSequence = Html.fromHtml(content);
            tv_privacy_content.setText(charSequence);
        }
        CharSequence charSequence = tv_privacy_content.getText();
        // Links are only rewritten when the text holds spans as a SpannedString. Otherwise the
        // text is shown as set, with no movement method.
        if (charSequence instanceof SpannedString) {
            final SpannedString spans = (SpannedString) charSequence;
            final URLSpan[] urlSpans = spans.getSpans(0, spans.length(), URLSpan.class);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(charSequence);
            // All parsed spans are removed, including HTML styling. Only the rebuilt link, color
            // and underline spans below are applied.
            spannableString.clearSpans();
            for (final URLSpan urlSpan : urlSpans) {
                // Each link is re-created with an onClick that opens its URL in the in-app Help
                // page and logs an event, instead of the default URLSpan behavior.
                URLSpan clickableSpan = new URLSpan(urlSpan.getURL()) {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(Help.buildIntent(context, context.getString(R.string.base_privacy_page_title), urlSpan.getURL()));
                        AliAnalytics.logEventV3("Math_Privacy_Policy_Update", "Click", null ,null);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                int start = spans.getSpanStart(urlSpan);
                int end = spans.getSpanEnd(urlSpan);
                int length = spannableString.length();
                // Offsets come from the original spanned text. They are range-checked against the
                // copy before use, and out-of-range links are left plain.
                if (start >= 0 && end >= 0 && start <= length && end <= length) {
                    // The link span, main-color span and underline span share the same start and
                    // end as the original link.
                    spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_main_color)), start, end, 0);
                    spannableString.setSpan(new UnderlineSpan(), start, end, 0);
                }
            }
            tv_privacy_content.setText(spannableString);
            tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tv_privacy = view.findViewById(R.id.tv_title);

        String privacyTitle = privacyPolicy.getTitle();
        if (TextUtils.isEmpty(privacyTitle)) {
            // Falls back to the resource title when the policy has no title.
            tv_privacy.setText(context.getResources().getString(R.string.base_privacy_update_title));
        } else {
            tv_privacy.setText(privacyTitle);
        }
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, lp);
        }
        // Dismissal by either button clears the guard and then sets the stored privacy content in
        // the common shared preferences to null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setIsShowing(false);
                BTEngine.singleton().getSpMgr().getCommonSp().setPrivacyContent(null);
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<>(dialog);
        sIsShowing = true;
    }
}
