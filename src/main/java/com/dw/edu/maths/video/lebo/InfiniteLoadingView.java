/*
 * Spinning "searching" icon. While attached to a window, it adds 6 degrees to its rotation every
 * 40 ms, so one turn takes 60 steps, about 2.4 s.
 */
package com.dw.edu.maths.video.lebo;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dw.edu.maths.R;

public class InfiniteLoadingView extends AppCompatImageView {

    /**
     * The angle is static, so every instance reads and advances the same value, and it carries
     * over between attachments.
     */
    public static int rotation;

    public InfiniteLoadingView(Context context) {
        this(context, null);
    }

    public InfiniteLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.ic_searching_device);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop on attach. Detaching removes the pending runnable, which stops the spin.
        postDelayed(action, 40);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(action);
    }

    public Runnable action = new Runnable() {
        @Override
        public void run() {
            rotation += 6;
            // Keeps the angle in 0–354. For example, 354 + 6 = 360 wraps to 0.
            rotation = rotation % 360;
            setRotation(rotation);
            postDelayed(action, 40);
        }
    };
}
