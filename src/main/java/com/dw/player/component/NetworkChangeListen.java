/*
 * Watches connectivity broadcasts and tells one listener whether the active, connected network is
 * Wi-Fi or mobile. register installs a single receiver and reports the current network at once.
 * unregister removes the receiver and the listener, so a later register installs a fresh receiver.
 */
package com.dw.player.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the player when the device switches between Wi-Fi and mobile data (the current network
 * is reported on register too).
 */
public class NetworkChangeListen {

    public interface OnNetworkChangeListener {
        void onWifi();

        void onMobileNet();
    }

    private final Context mContext;
    private OnNetworkChangeListener mListener;
    private BroadcastReceiver mReceiver;

    public NetworkChangeListen(Context context) {
        // The application context is kept, so the receiver does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public void register(OnNetworkChangeListener listener) {
        mListener = listener;
        // Calling register again only swaps the listener and never adds a second receiver.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                report();
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        report();
    }

    public void unregister() {
        if (mReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and that case is ignored here.
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mReceiver = null;
        }
        mListener = null;
    }

    private void report() {
        OnNetworkChangeListener listener = mListener;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Nothing is reported while disconnected or with no listener. Network types other than
        // Wi-Fi and mobile are not reported either.
        if (listener == null || info == null || !info.isConnected()) {
            return;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onWifi();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            listener.onMobileNet();
        }
    }
}
