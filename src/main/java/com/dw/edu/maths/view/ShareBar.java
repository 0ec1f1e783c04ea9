/*
 * Shows a horizontally scrollable row of share buttons and reports taps as integer item types.
 * setItems rebuilds the row inside the container that onFinishInflate looks up, so it needs
 * inflation to have finished. Each button is tagged with its item type, and onClick reads that tag
 * back and passes it to the listener set through setOnShareItemClickListener. When the buttons are
 * narrower than the screen, spacers of equal width spread them evenly; otherwise the row scrolls.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.IntRange;
import androidx.legacy.widget.Space;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;

public class ShareBar extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Child with id layout_share_container, holding spacers and buttons in alternation.
     */
    public LinearLayout mContainerLayout;
    public OnShareItemClickListener shareItemClickListener;

    /**
     * Item types that setItems accepts and the listener receives: 1 builds the chat-friend button
     * and 2 the moments button.
     */
    public static final int WECHAT_NORMAL = 1;
    public static final int WECHAT_FRIEND = 2;

    public ShareBar(Context context) {
        super(context);
        // Lets the content stretch to the viewport's width when it is narrower than the scroll
        // view.
        setFillViewport(true);
    }

    public ShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
    }

    public ShareBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mContainerLayout = (LinearLayout) findViewById(R.id.layout_share_container);
    }

    public void setItems(@IntRange(from = 1L, to = 2L) int... items) {
        // Existing children are cleared first, so a second call replaces the row; null or empty
        // input leaves it empty.
        mContainerLayout.removeAllViews();
        if (items == null || items.length <= 0) {
            return;
        }
        // Children alternate spacer, button, spacer, so n items give n+1 spacers and 2n+1
        // children.
        Space leftSpace = getSpace();
        mContainerLayout.addView(leftSpace);
        //设置指定分享选项
        int width = 0;
        for (int item : items) {
            View v = getView(item);
            v.setTag(item);
            // Each button is measured with an AT_MOST spec at the largest size a MeasureSpec can
            // carry, so it reports its natural width before layout, and these widths are summed.
            v.measure(MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST));
            width += v.getMeasuredWidth();
            mContainerLayout.addView(v);
            v.setOnClickListener(this);
            leftSpace = getSpace();
            mContainerLayout.addView(leftSpace);
        }
        int containerWidth = ScreenUtils.getScreenWidth(getContext());
        //重新调整childView之间的间距
        if (width < containerWidth) {
            // Leftover screen width is split evenly among the n+1 spacers: a 1080px screen with
            // buttons of 200 and 220px leaves 660, giving three spacers of 220px. Integer division
            // drops any remainder, and if the buttons already fill the screen the spacers keep
            // width 0.
            int space = (containerWidth - width) / (items.length + 1);
            int childCount = mContainerLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = mContainerLayout.getChildAt(i);
                if (v instanceof Space) {
                    v.getLayoutParams().width = space;
                }
            }
            mContainerLayout.requestLayout();
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    private Space getSpace() {
        Space space = new Space(getContext());
        // Width 0 and a height of MATCH_PARENT (-1); setItems may widen it later.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, -1));
        return space;
    }

    /**
     * Builds a FrameLayout that centres a TextView with its icon above the label; an unknown item
     * type yields a view with no text and no icon, which setItems still tags and makes clickable.
     */
    public final View getView(int shareItem) {
        FrameLayout layout = new FrameLayout(getContext());
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setCompoundDrawablePadding(ScreenUtils.dp2px(getContext(), 6));
        tv.setPadding(ScreenUtils.dp2px(getContext(), 12), 0, ScreenUtils.dp2px(getContext(), 12), 0);
        tv.setGravity(Gravity.CENTER);
        switch (shareItem) {
            case WECHAT_NORMAL:
                tv.setText(R.string.str_wechat_friend);
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_wechat, 0, 0);
                break;
            case WECHAT_FRIEND:
                tv.setText(R.string.str_wechat_moments);
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_wechat_moments, 0, 0);
                break;
            default:
                break;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.addView(tv, lp);
        // The wrapper fills the bar's height while wrapping its width, so the label stays
        // vertically centred.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Only Integer tags, which setItems sets, are forwarded, and clicks are dropped while no
        // listener is set.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            if (shareItemClickListener != null) {
                shareItemClickListener.onShareItemClick(((Integer) tag));
            }
        }
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(int type);
    }
}
