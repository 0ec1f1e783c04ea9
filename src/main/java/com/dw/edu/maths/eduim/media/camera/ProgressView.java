package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar of the old camera screen: grows while a segment records (START), stands still
 * while paused (PAUSE); each stop puts the recorded total on the list, and the minimum time is
 * marked on the bar.
 */
public class ProgressView extends View {

    public enum State {
        START,
        PAUSE
    }

    private final Paint mPaint = new Paint();
    private final List<Integer> mProgressList = new ArrayList<>();
    private State mState = State.PAUSE;
    private long mStartTime;
    private int mMaxTime;
    private int mMinTime;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimePoints(int maxTime, int minTime) {
        mMaxTime = maxTime;
        mMinTime = minTime;
        invalidate();
    }

    public void setCurrentState(State state) {
        if (state == State.START && mState != State.START) {
            mStartTime = SystemClock.elapsedRealtime();
        }
        mState = state;
        invalidate();
    }

    /** Records the total time (ms) at the end of a segment. */
    public void putProgressList(int time) {
        mProgressList.add(time);
        invalidate();
    }

    /** Removes the last recorded total and returns it; 0 when there is none. */
    public long removeLastProgress() {
        if (mProgressList.isEmpty()) {
            return 0;
        }
        long last = mProgressList.remove(mProgressList.size() - 1);
        invalidate();
        return last;
    }

    /** The last recorded total; 0 when there is none. */
    public long getLastProgress() {
        return mProgressList.isEmpty() ? 0 : mProgressList.get(mProgressList.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaxTime <= 0) {
            return;
        }
        long time = getLastProgress();
        if (mState == State.START) {
            time += SystemClock.elapsedRealtime() - mStartTime;
            postInvalidateDelayed(50);
        }
        float w = getWidth();
        mPaint.setColor(Color.rgb(0xff, 0xc1, 0x07));
        canvas.drawRect(0, 0, w * Math.min(time, mMaxTime) / mMaxTime, getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        float minX = w * mMinTime / mMaxTime;
        canvas.drawRect(minX, 0, minX + 2, getHeight(), mPaint);
        mPaint.setColor(Color.BLACK);
        for (int p : mProgressList) {
            float x = w * Math.min(p, mMaxTime) / mMaxTime;
            canvas.drawRect(x - 1, 0, x + 1, getHeight(), mPaint);
        }
    }
}
