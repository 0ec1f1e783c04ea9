package com.dw.edu.maths.eduuser.baby.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list behave as a card carousel: a fling or drag settles with one card in the
 * middle, the middle card is shown full size and the others smaller. The listener hears the
 * scroll state (1 = dragging), the card passing the middle while scrolling, and the card that
 * settled there.
 */
public class CardScaleHelper {

    public interface OnScrollListener {
        void onSelected(int position);

        void onScroll(int state);

        void onScrolling(int lastSelectedPosition);
    }

    /** Scale of a card one card-width away from the middle. */
    private static final float MIN_SCALE = 0.85f;

    private OnScrollListener mListener;
    private RecyclerView mRecyclerView;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();

    public CardScaleHelper() {
    }

    public void setListener(OnScrollListener listener) {
        mListener = listener;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        if (recyclerView == null || mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (mListener != null) {
                    mListener.onScroll(newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getCenterPosition();
                    if (position != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onSelected(position);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scaleCards();
                int position = getCenterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onScrolling(position);
                }
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The last card needs room after it to reach the middle, as the leading spacer
                // gives the first one.
                int padding = 0;
                View first = recyclerView.getChildCount() > 1 ? recyclerView.getChildAt(1) : null;
                if (first != null) {
                    padding = Math.max((recyclerView.getWidth() - first.getWidth()) / 2, 0);
                }
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                        padding, recyclerView.getPaddingBottom());
                scaleCards();
                int position = getCenterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
    }

    private void scaleCards() {
        if (mRecyclerView == null) {
            return;
        }
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getWidth() <= 0) {
                continue;
            }
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float offset = Math.min(Math.abs(childCenter - center) / child.getWidth(), 1f);
            float scale = 1f - (1f - MIN_SCALE) * offset;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * The adapter position of the card nearest to the middle of the list.
     */
    private int getCenterPosition() {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return RecyclerView.NO_POSITION;
        }
        View view = mSnapHelper.findSnapView(mRecyclerView.getLayoutManager());
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        return mRecyclerView.getChildAdapterPosition(view);
    }
}
