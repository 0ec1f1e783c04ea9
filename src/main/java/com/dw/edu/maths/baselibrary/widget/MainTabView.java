/*
 * A checkable tab item that inflates a layout holding a thumbnail image, a name label and a dot
 * view, then styles them from XML attributes. The constructor reads every attribute into fields
 * before initViews applies them, so the first render already reflects the attribute checked value.
 * The checked flag drives two things: the drawable state chosen for the thumbnail and the label
 * color picked from the color state list. Each later state change goes through setChecked, which
 * refreshes both together.
 */
package com.dw.edu.maths.baselibrary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;

public class MainTabView extends RelativeLayout implements Checkable {

    /**
     * Passed both to the drawable's setState and to the color lookup, so one checked flag selects
     * matching image and text variants.
     */
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    /**
     * An empty state set makes a state-list drawable fall back to its item with no state
     * requirement.
     */
    public static final int[] NORMAL_STATE_SET = {

    };

    public ImageView thumbImg;
    public Drawable mThumbDrawable;
    public int thumbPadding;

    public TextView nameTv;
    public String tabname;

    public boolean mChecked;
    public int tabTextSize;
    public ColorStateList textColorStateList;

    public View dotView;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_main_tab_item, this, true);
        dotView = findViewById(R.id.img_tab_red_dot);

        thumbImg = (ImageView) findViewById(R.id.img_tab_thumb);
        nameTv = (TextView) findViewById(R.id.tv_tab_name);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainTabView);
        tabname = array.getString(R.styleable.MainTabView_mtvName);
        // The fallback 14 is raw pixels, not sp, and initViews applies it with COMPLEX_UNIT_PX, so
        // no further scaling happens.
        tabTextSize = array.getDimensionPixelSize(R.styleable.MainTabView_mtvTextSize, 14);
        thumbPadding = array.getDimensionPixelOffset(R.styleable.MainTabView_mtvThumbPadding, 0);
        textColorStateList = array.getColorStateList(R.styleable.MainTabView_mtvTextColor);
        // Guarantees a usable color list, so the label is black in both states when no color
        // attribute is given.
        if (textColorStateList == null) {
            textColorStateList = ColorStateList.valueOf(Color.BLACK);
        }

        mThumbDrawable = array.getDrawable(R.styleable.MainTabView_mtvThumb);
        mChecked = array.getBoolean(R.styleable.MainTabView_mtvChecked, false);

        // Recycle only after the last read, since the array can't be used afterward.
        array.recycle();
        initViews();
    }

    public final void initViews() {
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        nameTv.setText(tabname);
        setTextColor();

        // The cast requires the label's parent in the inflated layout to be a LinearLayout;
        // otherwise construction throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameTv.getLayoutParams();
        params.topMargin = thumbPadding;
        nameTv.setLayoutParams(params);

        setThumbDrawable();
    }

    public final void setTextColor() {
        if (textColorStateList != null) {
            // For a list with checked red and default gray, checked gives red and unchecked gives
            // gray; a list without a checked entry gives the default either way.
            final int colorForState = mChecked ? textColorStateList.getColorForState(CHECKED_STATE_SET, textColorStateList.getDefaultColor()) :
                    textColorStateList.getDefaultColor();
            nameTv.setTextColor(colorForState);
        }
    }

    public void setTabName(String tabname) {
        this.tabname = tabname;
        nameTv.setText(this.tabname);
    }

    public void setTabThumb(Drawable thumbDrawable) {
        mThumbDrawable = thumbDrawable;
        setThumbDrawable();
    }

    public void showDot() {
        ViewUtils.setViewVisible(dotView);
    }

    public void hideDot() {
        ViewUtils.setViewGone(dotView);
    }

    public final void setThumbDrawable() {
        if (mThumbDrawable != null) {
            if (mChecked) {
                mThumbDrawable.setState(CHECKED_STATE_SET);
            } else {
                mThumbDrawable.setState(NORMAL_STATE_SET);
            }
            // getCurrent returns the child picked by the state just set, so the image view shows
            // only that variant rather than the whole state list.
            Drawable current = mThumbDrawable.getCurrent();
            thumbImg.setImageDrawable(current);
        } else {
            thumbImg.setImageDrawable(null);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values avoids redundant state and color work on repeated calls.
        if (mChecked != checked) {
            mChecked = checked;
            setThumbDrawable();
            setTextColor();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
