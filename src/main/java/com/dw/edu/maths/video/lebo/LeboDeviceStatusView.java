/*
 * Status bar for a cast session. It shows the device name and a text label for one of ten
 * connection or playback states. The reconnect button is visible only while disconnected. Taps on
 * reconnect, change device and exit are passed to an OnLeboDeviceStatusClickListener. The child
 * views are looked up after inflation, so the setters need the view to have finished inflating.
 */
package com.dw.edu.maths.video.lebo;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;

public class LeboDeviceStatusView extends RelativeLayout implements View.OnClickListener {

    /**
     * Status codes 0–9 accepted by setConnectStatus. They cover both connection states and remote
     * playback states.
     */
    public static final int IDE             = 0;
    public static final int CONNECTED       = 1;
    public static final int CONNECTING      = 2;
    public static final int DISCONNECT      = 3;
    public static final int BUFFERING       = 4;
    public static final int PLAYING         = 5;
    public static final int PAUSE           = 6;
    public static final int STOP            = 7;
    public static final int COMPLETE        = 8;
    public static final int ERROR           = 9;

    public TextView mDeviceNameTv;
    public TextView mDeviceStatusTv;
    public TextView mReConnectTv;
    public OnLeboDeviceStatusClickListener onLeboDeviceStatusClickListener;

    /**
     * The last status passed to setConnectStatus. It starts as DISCONNECT.
     */
    public int connectStatus = DISCONNECT;

    public LeboDeviceStatusView(Context context) {
        super(context);
    }

    public LeboDeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeboDeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDeviceNameTv = findViewById(R.id.tv_device_name);
        mDeviceStatusTv = findViewById(R.id.tv_device_status);
        mReConnectTv = findViewById(R.id.tv_device_re_connect);
        // This view handles clicks for all three buttons and tells them apart by id in onClick.
        mReConnectTv.setOnClickListener(this);
        findViewById(R.id.tv_change_device).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // With no listener set, the clicks are ignored.
        if (onLeboDeviceStatusClickListener != null) {
            switch (v.getId()) {
                case R.id.tv_change_device: {
                    onLeboDeviceStatusClickListener.onChangeDeviceClick();
                    break;
                }
                case R.id.tv_device_re_connect: {
                    onLeboDeviceStatusClickListener.onReconnectClick();
                    break;
                }
                case R.id.tv_exit: {
                    onLeboDeviceStatusClickListener.onExitClick();
                    break;
                }
            }
        }
    }

    public void setDeviceName(String deviceName) {
        mDeviceNameTv.setText(deviceName);
    }

    /**
     * Each handled state sets the label and hides the reconnect button, except DISCONNECT, which
     * shows it. ERROR matches no branch, so the views keep their previous state.
     */
    public void setConnectStatus(@IntRange(from = 0, to = 9) int status) {
        if (status == IDE) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.starting);
        } else if (status == CONNECTED) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.connected);
        } else if (status == PLAYING) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.video_playing);
        } else if (status == PAUSE) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.video_pause);
        } else if (status == STOP) {
            // STOP keeps the "disconnected" label and the reconnect button when the previous
            // status was DISCONNECT. For example, DISCONNECT then STOP leaves the text unchanged,
            // but a second STOP then shows the stop label.
            if (connectStatus != DISCONNECT) {
                ViewUtils.setViewGone(mReConnectTv);
                mDeviceStatusTv.setText(R.string.video_stop);
            }
        } else if (status == BUFFERING) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.video_buffering);
        } else if (status == DISCONNECT) {
            ViewUtils.setViewVisible(mReConnectTv);
            mDeviceStatusTv.setText(R.string.already_disconnect);
        } else if (status == CONNECTING) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.connecting);
        } else if (status == COMPLETE) {
            ViewUtils.setViewGone(mReConnectTv);
            mDeviceStatusTv.setText(R.string.video_complete);
        }
        // The status is recorded even when no view changed, as with ERROR or a STOP right after
        // DISCONNECT.
        connectStatus = status;
    }

    public void setOnLeboDeviceStatusClickListener(OnLeboDeviceStatusClickListener listener) {
        onLeboDeviceStatusClickListener = listener;
    }

    /**
     * Implemented by the owner of the view to react to the three buttons.
     */
    public interface OnLeboDeviceStatusClickListener {
        void onReconnectClick();
        void onChangeDeviceClick();
        void onExitClick();
    }
}
