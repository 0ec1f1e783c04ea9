/*
 * RecyclerListView that stretches a header view when the list, already at its top, is dragged
 * further down. onTouchEvent records the touch Y where stretching starts and sets the header
 * height to its original height plus the drag distance, capped by the maximum if one is set, then
 * reports the distance. On release or cancel, replyImage animates the height back. setZoomView
 * must first be given a view whose layout params hold a positive height, since that height is the
 * rest value.
 */
package com.dw.edu.maths.view.recyclerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class HeadSpringRecyclerView extends RecyclerListView {
    public int mTouchSlop;
    public boolean mScaling;
    public float mFirstPosition;
    public View zoomView;
    public int mOriginalHeight;
    public int mMaxHeight = 0;
    public OnDistanceChangedListener mOnDistanceChangedListener;
    public OnActionUpListener mOnActionUpListener;

    public HeadSpringRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HeadSpringRecyclerView(Context context) {
        this(context, null);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        ViewGroup.LayoutParams lp = this.zoomView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            mOriginalHeight = lp.height;
        } else {
            // MATCH_PARENT and WRAP_CONTENT are negative heights, so they are rejected here too.
            throw new RuntimeException("ZoomView must have a defined height");
        }
    }

    /**
     * 0, the default, means no cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Stretching needs findFirstVisibleItemPosition, so other layout managers get plain
        // scrolling.
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return super.onTouchEvent(ev);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        if (zoomView != null) {
            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            boolean processEvent;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Start stretching only when the list is scrolled to the very top
                    if (!mScaling) {
                        View firstVisibleItem = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                        // A non-zero top means the list is not at its top, so the move scrolls
                        // normally; otherwise this touch becomes the start point.
                        if (firstVisibleItem == null || firstVisibleItem.getTop() != 0) {
                            return super.onTouchEvent(ev);
                        } else {
                            mFirstPosition = ev.getY();
                        }
                    }

                    // mFirstPosition stays fixed while mScaling is true, so distance is measured
                    // from where stretching began.
                    int distance = (int) (ev.getY() - mFirstPosition);

                    // Dragging back above the start point gives a negative distance, which skips
                    // this branch and lets the list scroll.
                    processEvent = distance >= 0;
                    if (processEvent) {
                        mScaling = true;
                        // The height is capped at mMaxHeight.
                        int newHeight = mOriginalHeight + distance;
                        // Example: original 300, distance 80 gives 380; with mMaxHeight 350 the
                        // height becomes 350.
                        if (mMaxHeight != 0 && newHeight > mMaxHeight) {
                            newHeight = mMaxHeight;
                        }
                        lp.height = newHeight;
                        zoomView.setLayoutParams(lp);
                        if (mOnDistanceChangedListener != null) {
                            // The listener gets the uncapped distance, not the height.
                            mOnDistanceChangedListener.onDistanceChanged(distance);
                        }
                        // Consuming the event keeps the list from scrolling while the header
                        // stretches.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mScaling = false;
                    // Runs on every ACTION_UP or ACTION_CANCEL, even without a stretch. In that case
                    // it animates from the rest height to itself.
                    replyImage();
                    if (mOnActionUpListener != null) {
                        mOnActionUpListener.onActionUp();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    // Animates the zoom view back to its original height
    public final void replyImage() {
        final ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        final float hPresent = lp.height;
        final float height = mOriginalHeight;
        // Runs for 200 ms over a value from 0 to 1, which the update listener maps to a height.
        final ValueAnimator hAnim = ObjectAnimator.ofFloat(0f, 1f).setDuration(200);
        hAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float h = (float) animation.getAnimatedValue();
                // Interpolates linearly from the current height to the original: from 380 to 300,
                // animated value 0.5 gives 340.
                lp.height = (int) (hPresent - ((hPresent - height) * h));
                zoomView.setLayoutParams(lp);
            }
        });
        hAnim.start();
    }

    public void setOnDistanceChangedListener(OnDistanceChangedListener onDistanceChangedListener) {
        this.mOnDistanceChangedListener = onDistanceChangedListener;
    }

    public void setOnActionUpListener(OnActionUpListener onActionUpListener) {
        this.mOnActionUpListener = onActionUpListener;
    }

    public interface OnDistanceChangedListener {
        void onDistanceChanged(int distance);
    }

    public interface OnActionUpListener {
        void onActionUp();
    }
}
