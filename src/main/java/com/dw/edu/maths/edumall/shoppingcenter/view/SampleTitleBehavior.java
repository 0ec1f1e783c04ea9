/*
 * Fades a title bar's white background and dark title text in as a RelativeLayout sibling moves up
 * inside a CoordinatorLayout. Each time that sibling moves, onDependentViewChanged compares its Y
 * with a threshold of 116dp plus the status bar height. At or above the threshold, opacity rises
 * over a 58dp span. Below it, background and text are reset to fully transparent. One
 * ColorDrawable is reused for every update.
 */
package com.dw.edu.maths.edumall.shoppingcenter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

public class SampleTitleBehavior  extends CoordinatorLayout.Behavior<View> {
    private ColorDrawable whiteBgDrawable;
    private Context mContext;
    private float maxScrollDistance;
    public SampleTitleBehavior() {
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
    }

    public SampleTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        this.mContext = context;
        // Only this constructor sets mContext and the threshold; the no-argument constructor
        // leaves maxScrollDistance at 0.
        maxScrollDistance = ScreenUtils.dp2px(mContext,116) + ScreenUtils.getStatusBarHeight(mContext);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Any RelativeLayout sibling counts as the dependency, so the title reacts to the first
        // such view it is attached to.
        return dependency instanceof RelativeLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency.getY() <= maxScrollDistance){
            BTViewUtils.setViewVisible(child);
            float y = dependency.getY();
            // Opacity grows with how far the dependency sits above the threshold, as a fraction of
            // 58dp. Example: 29dp above the threshold gives 29/58 × 255 = 127.5, truncated to 127.
            // Beyond 58dp the value is capped at 255 on the next lines.
            int alpha = (int) (Math.abs(( maxScrollDistance -  y) / ScreenUtils.dp2px(mContext, 58)) * 255);
            if (alpha > 255) {
                alpha = 255;
            }
            if (child instanceof TitleBarV1) {
                TitleBarV1 titleBar = (TitleBarV1) child;
                onScrollAlphaChanged(titleBar, false, alpha);
            }
        } else {
            TitleBarV1 titleBar = (TitleBarV1) child;
            //重置默认显示
            onScrollAlphaChanged(titleBar,  true,0);
        }
        // Returning true tells the CoordinatorLayout the child's appearance changed on every
        // callback.
        return true;
    }

    private void onScrollAlphaChanged(TitleBarV1 titleBar, boolean isDefault ,int alpha) {
        if (isDefault){
            // mutate() keeps the alpha change from reaching other drawables that share this
            // drawable's constant state.
            whiteBgDrawable.mutate().setAlpha(0);
            titleBar.setTitleTextColor(Color.argb(0, 24, 24, 24));

        }else {
            whiteBgDrawable.mutate().setAlpha(alpha);
            titleBar.setTitleTextColor(Color.argb(alpha, 24, 24, 24));
        }
        titleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
    }

}
