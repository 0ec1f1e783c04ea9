/*
 * Static helpers for Android views, used from UI code with no shared state between calls. Most of
 * them configure an empty-state container that must hold a `tv_empty_prompt` text view and may
 * hold a `btn_empty_reload` button; they pick the prompt text and icon from a network-error flag
 * and then show the container. Other helpers scroll a list back to the top after cancelling its
 * touch stream, and measure text or cap a text view's lines based on its wrapped line count. The
 * rest build short slide and fade animations or apply small guarded setters and padding rules.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.view.MotionEventCompat;

import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

/**
 * function: view utils
 */

public class BTViewUtils extends ViewUtils {
    /**
     * view 是否可见
     */
    public static boolean isViewVisible(View view) {
        // A null view counts as not visible, and both INVISIBLE and GONE return false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The reload button appears only when netError is true and a listener is given; in every other
     * case it is hidden.
     */
    public static void setClickableEmptyViewVisible(View view, Context context, boolean visible, boolean netError, String text, View.OnClickListener listener) {
        if (view == null || context == null) {
            return;
        }

        // Hiding returns before any child is touched, so the prompt text, icon and button keep
        // whatever state they had when last shown.
        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        // A container without the prompt text view is still shown, but it gets no text and no
        // icon.
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        View btnReload = view.findViewById(R.id.btn_empty_reload);
        if (btnReload != null) {
            if (netError) {
                if (listener == null) {
                    btnReload.setVisibility(View.GONE);
                } else {
                    btnReload.setVisibility(View.VISIBLE);
                    btnReload.setOnClickListener(listener);
                }
            } else {
                btnReload.setVisibility(View.GONE);
            }
        }

        int drawableId;
        String defText;
        if (netError) {
            defText = context.getString(R.string.base_str_net_not_avaliable);
            drawableId = R.drawable.ic_empty_net_error;
        } else {
            defText = context.getString(R.string.base_empty_prompt_no_data);
            drawableId = R.drawable.ic_no_data;
        }

        // On a network error the caller's text is always replaced by the network message. For
        // example, netError=false with text="" shows the no-data string, and netError=true with
        // text="Retry" shows the network string.
        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }

        tvPrompt.setText(text);
        // The icon goes above the text; a 0 for the other sides removes any drawable there.
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The two ids play different roles by branch: drawableId is consulted only on a network error,
     * and defDrawableId is consulted only in the no-data case.
     */
    public static void setClickableEmptyViewVisible(View view, Context context, boolean visible, boolean netError, String text, int drawableId, int defDrawableId, View.OnClickListener listener) {
        if (view == null || context == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        View btnReload = view.findViewById(R.id.btn_empty_reload);
        if (btnReload != null) {
            if (netError) {
                if (listener == null) {
                    btnReload.setVisibility(View.GONE);
                } else {
                    btnReload.setVisibility(View.VISIBLE);
                    btnReload.setOnClickListener(listener);
                }
            } else {
                btnReload.setVisibility(View.GONE);
            }
        }

        String defText;
        if (netError) {
            defText = context.getString(R.string.base_str_net_not_avaliable);
            // The parameter is overwritten so that a drawableId of 0 or less falls back to the
            // network icon. For example, netError=true with drawableId=0 gives ic_empty_net_error.
            defDrawableId = R.drawable.ic_empty_net_error;
            drawableId = drawableId > 0 ? drawableId : defDrawableId;
        } else {
            defText = context.getString(R.string.base_empty_prompt_no_data);
            // Without an error, a positive defDrawableId wins, otherwise ic_no_data is used, and
            // the drawableId argument is ignored.
            drawableId = defDrawableId > 0 ? defDrawableId : R.drawable.ic_no_data;
        }

        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }


        tvPrompt.setText(text);
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Here showReloadButton, not netError, decides whether the button is touched at all.
     */
    public static void setClickableEmptyViewVisible(View view, Context context, boolean visible, boolean netError, boolean showReloadButton, String text, int drawableId, int defDrawableId, View.OnClickListener listener) {
        if (view == null || context == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        View btnReload = view.findViewById(R.id.btn_empty_reload);
        // When showReloadButton is false, the button is neither shown nor hidden, so it keeps its
        // previous visibility.
        if (btnReload != null && showReloadButton) {
            if (listener == null) {
                btnReload.setVisibility(View.GONE);
            } else {
                btnReload.setVisibility(View.VISIBLE);
                btnReload.setOnClickListener(listener);
            }
        }

        String defText;
        if (netError) {
            defText = context.getString(R.string.base_str_net_not_avaliable);
            defDrawableId = R.drawable.ic_empty_net_error;
            drawableId = drawableId > 0 ? drawableId : defDrawableId;
        } else {
            defText = context.getString(R.string.base_empty_prompt_no_data);
            drawableId = defDrawableId > 0 ? defDrawableId : R.drawable.ic_no_data;
        }

        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }


        tvPrompt.setText(text);
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the default string for the case and delegates. A null context returns before
     * delegation, and a null view is then handled by the overload.
     */
    public static void setEmptyViewVisible(View view, Context context, boolean visible, boolean netError) {
        if (context == null) {
            return;
        }
        // The overload swaps in the network string anyway when netError is true, so this choice
        // only affects the no-data case.
        String text = context.getString(netError ? R.string.base_str_net_not_avaliable : R.string.base_empty_prompt_no_data);
        setEmptyViewVisible(view, context, visible, netError, text);
    }

    /**
     * Same text and icon rules as the clickable variant, but the reload button is not touched.
     */
    public static void setEmptyViewVisible(View view, Context context, boolean visible, boolean netError, String text) {
        if (view == null || context == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        int drawableId;
        String defText;
        if (netError) {
            defText = context.getString(R.string.base_str_net_not_avaliable);
            drawableId = R.drawable.ic_empty_net_error;
        } else {
            defText = context.getString(R.string.base_empty_prompt_no_data);
            drawableId = R.drawable.ic_no_data;
        }

        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }

        tvPrompt.setText(text);
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 仅在网络错误时于左侧显示图标
     */
    public static void setEmptyViewVisibleWithoutIcon(View view, Context context, boolean visible, boolean netError, String text) {
        // On a network error the icon sits to the left of the text; otherwise no icon is shown.
        if (view == null || context == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        Drawable drawable;
        String defText;

        if (netError) {
            defText = context.getString(R.string.base_str_net_not_avaliable);
            drawable = context.getResources().getDrawable(R.drawable.ic_empty_net_error);
        } else {
            defText = context.getString(R.string.base_empty_prompt_no_data);
            drawable = context.getResources().getDrawable(R.drawable.ic_empty_normal);
        }

        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }

        if (drawable != null) {
            // setCompoundDrawables draws nothing sensible without bounds, unlike the
            // WithIntrinsicBounds variant used above, so the size is set from the drawable's
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        tvPrompt.setText(text);
        // In the no-error case all four compound drawables are cleared, including any left over
        // from an earlier call.
        tvPrompt.setCompoundDrawables(netError ? drawable : null, null, null, null);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The caller's drawable is placed on top whatever netError is; only the default text depends
     * on the flag.
     */
    public static void setEmptyViewVisibleWithIcon(View view, Context context, boolean visible, boolean netError, int drawableId, String text) {
        if (view == null || context == null) {
            return;
        }

        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_empty_prompt);
        if (tvPrompt == null) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        Drawable drawable;
        String defText;

        defText = netError ? context.getString(R.string.base_str_net_not_avaliable)
                : context.getString(R.string.base_empty_prompt_no_data);
        // drawableId must name an existing drawable resource; Resources throws for an unknown id,
        // and this method does not catch it.
        drawable = context.getResources().getDrawable(drawableId);

        if (TextUtils.isEmpty(text) || netError) {
            text = defText;
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        tvPrompt.setText(text);
        tvPrompt.setCompoundDrawables(null, drawable, null, null);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 先发送取消事件停止滚动，再回到顶部
     */
    public static void moveListViewToTop(ListView listView) {
        // A null list or any exception during dispatch or selection is swallowed, and the
        // exception is logged.
        try {
            if (listView == null) {
                return;
            }

            // A synthetic ACTION_CANCEL at (0,0), stamped with the current uptime as both down
            // time and event time, ends any touch sequence the list is tracking before the jump to
            // item 0.
            final MotionEvent tossEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL,
                    0, 0, 0);
            listView.dispatchTouchEvent(tossEvent);
            listView.setSelection(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用于测量textview的高度
     */
    public static int measureTextViewHeight(TextView textView, int textWidth) {
        // AT_MOST caps the width at textWidth, while UNSPECIFIED height lets the text take as many
        // lines as it needs; the result is the full wrapped height. This calls measure on the view
        // itself, so its measured size changes as a side effect.
        int width = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(width, height);
        return textView.getMeasuredHeight();
    }


    /**
     * 获取触点X坐标，出现异常时返回0
     */
    public static float getX(MotionEvent motionEvent, int pointerIndex) {
        // Returns 0 when the lookup throws, for example for a bad pointer index. Because 0 is also
        // a valid coordinate, callers cannot tell a failure from a touch at the edge.
        float x = 0;
        try {
            x = MotionEventCompat.getX(motionEvent, pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Same fallback as getX: 0 on any exception.
     */
    public static float getY(MotionEvent motionEvent, int pointerIndex) {
        float y = 0;
        try {
            y = MotionEventCompat.getY(motionEvent, pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    /**
     * 向底部移出并伴随透明度变化的动画
     */
    public static AnimationSet alphaTransOutAnimSetBottom() {
        // false means each child keeps its own interpolator. The translation moves the view down
        // by one full height of itself over 200 ms while alpha falls to 0.1, not 0. fillAfter is
        // not set, so the view jumps back once the animation ends unless the caller sets it.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        outAnimation.setDuration(200);
        animationSet.addAnimation(outAnimation);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
        alpha.setDuration(200);
        animationSet.addAnimation(alpha);
        return animationSet;
    }

    /**
     * The reverse of the slide-out: the view starts one own height below its place and fades from
     * 0.1 to full opacity, both over 200 ms.
     */
    public static AnimationSet alphaTransInAnimSetBottom() {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        outAnimation.setDuration(200);
        animationSet.addAnimation(outAnimation);
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
        alpha.setDuration(200);
        animationSet.addAnimation(alpha);
        return animationSet;
    }


    /**
     * 向底部移出的动画
     */
    public static AnimationSet transOutAnimSetBottom() {
        // Same 200 ms downward slide as the alpha version, without any fade.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        outAnimation.setDuration(200);
        animationSet.addAnimation(outAnimation);
        return animationSet;
    }

    public static AnimationSet transInAnimSetBottom() {
        AnimationSet animationSet = new AnimationSet(false);
        // Slides up from one own height below into place over 200 ms.
        TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        outAnimation.setDuration(200);
        animationSet.addAnimation(outAnimation);
        return animationSet;
    }

    /**
     * 透明度从1~0.1渐变动画
     *
     * @param duration 动画时长
     */
    public static AlphaAnimation alphaOut(long duration) {
        // The fade stops at 0.1 rather than 0, so the view stays faintly visible at the end unless
        // fillAfter or a visibility change follows.
        AlphaAnimation animationOut = new AlphaAnimation(1, 0.1f);
        animationOut.setDuration(duration);
        return animationOut;
    }

    public static AlphaAnimation alphaOut() {
        AlphaAnimation animationOut = new AlphaAnimation(1, 0.1f);
        // 200 ms matches the duration used by the animation sets above.
        animationOut.setDuration(200);
        return animationOut;
    }

    public static AlphaAnimation alphaIn() {
        AlphaAnimation animationIn = new AlphaAnimation(0.1f, 1f);
        animationIn.setDuration(200);
        return animationIn;
    }

    public static AlphaAnimation alphaIn(long duration) {
        AlphaAnimation animationIn = new AlphaAnimation(0.1f, 1f);
        animationIn.setDuration(duration);
        return animationIn;
    }

    /**
     * 调整textview行数，这里默认是大于等于5最多显示3行
     */
    @UiThread
    public static void adjustTextViewLines(TextView textView) {
        if (textView == null) {
            return;
        }

        // The measured width is 0 before the first layout pass, so the screen width minus 12 dp on
        // each side stands in. For example, a 1080 px screen at density 3 gives 1080 - 72 = 1008
        // px.
        int width = textView.getMeasuredWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(textView.getContext()) - ScreenUtils.dp2px(textView.getContext(), 12) * 2;
        }
        // The line count comes from wrapping the current text with the view's paint at that width;
        // the zero spacing values do not change how many lines there are.
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0F, 0F, true);
        int lineCount = layout.getLineCount();
        // For example, text that wraps to 5 lines is capped at 3, and 4 lines are left unlimited.
        // No ellipsis is set here, so a capped text is simply cut off.
        if (lineCount >= 5) {
            textView.setMaxLines(3);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @UiThread
    public static void adjustTextViewLines(TextView textView, int lineLimit, int maxLines) {
        if (textView == null) {
            return;
        }

        int width = textView.getMeasuredWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(textView.getContext()) - ScreenUtils.dp2px(textView.getContext(), 12) * 2;
        }
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0F, 0F, true);
        int lineCount = layout.getLineCount();
        // Same rule with caller limits: a count of lineLimit or more caps the view at maxLines,
        // and anything less removes the cap.
        if (lineCount >= lineLimit) {
            textView.setMaxLines(maxLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @UiThread
    public static void adjustTextViewLines(TextView textView, int textViewWidth, int lineLimit, int maxLines) {
        if (textView == null) {
            return;
        }

        // The caller supplies the wrapping width, so no fallback applies; the width should match
        // the view's real text area for the count to be right.
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), textViewWidth, Layout.Alignment.ALIGN_NORMAL, 0F, 0F, true);
        int lineCount = layout.getLineCount();
        if (lineCount >= lineLimit) {
            textView.setMaxLines(maxLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * 设置view的可点击状态
     */
    public static void setViewEnable(View view, boolean enable) {
        if (view == null) {
            return;
        }

        // Null views are ignored; this works like the null-guarded setters below it.
        view.setEnabled(enable);
    }

    /**
     * setText
     */
    public static void setTextView(TextView tv, CharSequence text) {
        if (tv == null) {
            return;
        }

        tv.setText(text);
    }

    /**
     * 给View设置点击事件
     */
    public static void setViewClickListener(View v, View.OnClickListener listener) {
        if (v == null) {
            return;
        }

        v.setOnClickListener(listener);
    }

    /**
     * 显示隐藏界面加载引导
     *
     * @param show 是否显示
     */
    public static void displayLoading(View viewLoading, boolean show) {
        // Delegates to the visibility helpers inherited from the parent class.
        if (show)
            BTViewUtils.setViewVisible(viewLoading);
        else
            BTViewUtils.setViewGone(viewLoading);
    }

    /**
     * 在 Android 8.1 上关闭该 view 的硬件加速
     */
    public static void closeHDWIInO_MR1(View view) {
        // The check uses exact equality, so only API level 27 is affected.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            closeHDWI(view);
        }
    }

    private static void closeHDWI(View view){
        try {
            // A null view throws inside the try block, so that case ends up logged rather than
            // crashing.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 先发送取消事件停止滚动，再回到顶部
     */
    public static void moveRecyclerListViewToTop(RecyclerListView listView) {
        try {
            if (listView == null) {
                return;
            }

            // Same synthetic cancel as moveListViewToTop, so the scroll to position 0 is not
            // fighting an active gesture.
            final MotionEvent tossEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL,
                    0, 0, 0);
            listView.dispatchTouchEvent(tossEvent);
            // scrollToPosition jumps to the position without a smooth scroll animation.
            listView.scrollToPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts from 0 to 9 get no padding. Negative counts and counts of 10 or more get 3 dp on each
     * side, for example 9 px per side at density 3, so a wider count is not flush with its
     * background.
     */
    public static void setMainTabLittleRedCountBg(TextView tv, int count) {
        if (tv == null) {
            return;
        }

        if (count >= 0 && count < 10) {
            tv.setPadding(0, 0, 0, 0);
        } else {
            int paddingH = BTScreenUtils.dp2px(tv.getContext(), 3f);
            tv.setPadding(paddingH, 0, paddingH, 0);
        }
    }

}
