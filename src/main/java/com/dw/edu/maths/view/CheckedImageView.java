/*
 * An ImageView that keeps a checked flag and adds state_checked to its drawable state while
 * checked. Whenever the drawable state changes, drawableStateChanged shows the held
 * StateListDrawable's current drawable, or the fixed drawable when no state list is held.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.dw.edu.maths.R;

/**
 * 自定义ImageView，可跟CheckBox一样使用，可支持StateListDrawable作为包裹内容
 */

public class CheckedImageView extends AppCompatImageView implements Checkable {
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public StateListDrawable stateListDrawable;
    public Drawable fixDrawable;

    public boolean mChecked = false;

    public CheckedImageView(Context context) {
        this(context, null);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckedImageView);

        Drawable drawable = typedArray.getDrawable(R.styleable.CheckedImageView_civSrc);
        // A state list is kept so its current drawable can be picked per state; anything else is
        // shown unchanged.
        if (drawable instanceof StateListDrawable) {
            stateListDrawable = (StateListDrawable) drawable;
        } else {
            fixDrawable = drawable;
        }

        mChecked = typedArray.getBoolean(R.styleable.CheckedImageView_civChecked, false);
        // mChecked was already assigned, so this call changes nothing; the image is set at the
        // next drawable-state refresh.
        setChecked(mChecked);
        typedArray.recycle();
    }

    @Override
    public void setImageResource(int resId) {
        // Stores the drawable. drawableStateChanged, run by refreshDrawableState, sets the shown image.
        Drawable drawable = getContext().getResources().getDrawable(resId);
        if (drawable instanceof StateListDrawable) {
            stateListDrawable = (StateListDrawable) drawable;
        } else {
            // Clearing the state list makes drawableStateChanged fall back to fixDrawable.
            stateListDrawable = null;
            fixDrawable = drawable;
        }

        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            ImageView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }


    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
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

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (stateListDrawable != null) {
            // The state is applied first so that getCurrent returns the drawable chosen for it.
            int[] state = getDrawableState();
            stateListDrawable.setState(state);
            setImageDrawable(stateListDrawable.getCurrent());
        } else {
            setImageDrawable(fixDrawable);
        }
    }
}
