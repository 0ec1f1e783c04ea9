/*
 * startShowNetSpeed takes a baseline of the app's received bytes and the clock, then posts mTask.
 * mTask reruns itself every PERIOD ms on the handler's thread while mRunning is set, and each run
 * sends the KB per second since the previous run. stopShowSpeed clears the flag and removes the
 * queued task.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

/**
 * Measures the app's download speed once a second and sends it to the given handler as
 * Message{what = MSG_SHOW_SPEED (4), obj = "<n> kb/s"}.
 */
public class NetWorkSpeedUtils {
    public static final int MSG_SHOW_SPEED = 0x4;
    private static final long PERIOD = 1000;

    private final Context mContext;
    private final Handler mHandler;
    private long mLastRxBytes;
    private long mLastTime;
    private boolean mRunning;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            showNetSpeed();
            mHandler.postDelayed(this, PERIOD);
        }
    };

    public NetWorkSpeedUtils(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void startShowNetSpeed() {
        mLastRxBytes = getRxBytes();
        mLastTime = System.currentTimeMillis();
        mRunning = true;
        mHandler.postDelayed(mTask, PERIOD);
    }

    public void stopShowSpeed() {
        mRunning = false;
        mHandler.removeCallbacks(mTask);
    }

    private void showNetSpeed() {
        long rxBytes = getRxBytes();
        long now = System.currentTimeMillis();
        // At least 1 ms, so two readings in the same millisecond do not divide by zero.
        long interval = Math.max(1, now - mLastTime);
        // Bytes per ms, times 1000, over 1024 gives KB/s: 512000 bytes in 1000 ms gives 500. A
        // drop in the byte counter shows as 0.
        long speed = Math.max(0, (rxBytes - mLastRxBytes) * 1000 / interval / 1024);
        mLastRxBytes = rxBytes;
        mLastTime = now;
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_SPEED;
        msg.obj = speed + " kb/s";
        mHandler.sendMessage(msg);
    }

    private long getRxBytes() {
        long bytes = TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
