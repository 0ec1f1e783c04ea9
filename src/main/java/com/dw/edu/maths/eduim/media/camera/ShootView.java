package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The shutter button. In photo mode a click asks for a picture; in video mode it starts or stops
 * a segment. It keeps the recorded time: a mark at the end of each segment, the running segment
 * on top, drawn as a ring round the button against the maximum time; the last segment can be
 * chosen (shown red) before it is removed.
 */
public class ShootView extends View {

    public interface OnEventListener {
        void onShootClick();

        /** isRecording: whether a segment is running now (so this click stops it). */
        void onRecordClick(boolean isRecording);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();
    private final List<Long> mMarks = new ArrayList<>();
    private OnEventListener mListener;
    private int mMode = CameraCompatActivity.LAUNCH_TYPE_PHOTO;
    private long mMaxTime;
    private boolean mRecording;
    private long mSegmentStart;
    private long mRecordedTime;
    private boolean mLastChosen;

    public ShootView(Context context) {
        this(context, null);
    }

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                if (mMode == CameraCompatActivity.LAUNCH_TYPE_VIDEO) {
                    mListener.onRecordClick(mRecording);
                } else {
                    mListener.onShootClick();
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    /** LAUNCH_TYPE_PHOTO or LAUNCH_TYPE_VIDEO. */
    public void setViewMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void startRecording() {
        if (mRecording) {
            return;
        }
        mRecording = true;
        mSegmentStart = SystemClock.elapsedRealtime();
        invalidate();
    }

    public void stopRecording() {
        if (!mRecording) {
            return;
        }
        mRecordedTime += SystemClock.elapsedRealtime() - mSegmentStart;
        mRecording = false;
        invalidate();
    }

    /** Marks the end of the segment just recorded. */
    public void mark() {
        long time = getAllTime();
        if (mMarks.isEmpty() || mMarks.get(mMarks.size() - 1) != time) {
            mMarks.add(time);
        }
        invalidate();
    }

    /** Drops the last segment: the recorded time goes back to the mark before it. */
    public void removeMark() {
        if (!mMarks.isEmpty()) {
            mMarks.remove(mMarks.size() - 1);
        }
        mRecordedTime = mMarks.isEmpty() ? 0 : mMarks.get(mMarks.size() - 1);
        mLastChosen = false;
        invalidate();
    }

    public void chooseLastMark() {
        mLastChosen = !mMarks.isEmpty();
        invalidate();
    }

    public void clearChosen() {
        mLastChosen = false;
        invalidate();
    }

    public void reset() {
        mMarks.clear();
        mRecording = false;
        mRecordedTime = 0;
        mLastChosen = false;
        invalidate();
    }

    /** Recorded time in ms, the running segment included. */
    public long getAllTime() {
        long time = mRecordedTime;
        if (mRecording) {
            time += SystemClock.elapsedRealtime() - mSegmentStart;
        }
        return time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 16f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMode == CameraCompatActivity.LAUNCH_TYPE_VIDEO ? Color.rgb(0xe5, 0x39, 0x35) : Color.WHITE);
        canvas.drawCircle(cx, cy, size / 2f - stroke * 2, mPaint);
        if (mMode != CameraCompatActivity.LAUNCH_TYPE_VIDEO || mMaxTime <= 0) {
            return;
        }
        mRing.set(cx - size / 2f + stroke, cy - size / 2f + stroke, cx + size / 2f - stroke, cy + size / 2f - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        float all = Math.min(getAllTime(), mMaxTime) * 360f / mMaxTime;
        float lastMark = mMarks.size() > 1 ? mMarks.get(mMarks.size() - 2) * 360f / mMaxTime : 0f;
        mPaint.setColor(Color.rgb(0xff, 0xc1, 0x07));
        canvas.drawArc(mRing, -90, mLastChosen ? lastMark : all, false, mPaint);
        if (mLastChosen) {
            mPaint.setColor(Color.RED);
            canvas.drawArc(mRing, -90 + lastMark, all - lastMark, false, mPaint);
        }
        if (mRecording) {
            postInvalidateDelayed(100);
        }
    }
}
