/*
 * Reacts to connectivity broadcasts. When a network is available, it starts auth if needed and
 * sends a change-to-4G broadcast when the connection arrives as non-wifi after wifi or after no
 * network. When no network is available, it shows a throttled tip. The static mNetworkType
 * remembers the last type between broadcasts.
 */
package com.dw.edu.maths.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dw.core.utils.NetWorkUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.TempMgr;
import com.dw.edu.maths.baselibrary.utils.AppUtils;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    // -1: no network, 1: wifi
    public static int mNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetWorkUtils.networkIsAvailable(context.getApplicationContext())) {
                if (!BTEngine.singleton().isAuth()) {
                    BTEngine.singleton().doAuth(context);
                }
                int currentType = NetWorkUtils.getNetworkType(context);
                // A broadcast is sent only on a move from wifi or from no network to a non-wifi
                // type. For example, last 1 and now a cellular type sends it, while cellular
                // followed by cellular does not.
                if (mNetworkType == ConnectivityManager.TYPE_WIFI) {
                    if (currentType != ConnectivityManager.TYPE_WIFI) {
                        BTEngine.singleton().getBroadcastMgr().sendChangeTo4G();
                    }
                } else if (mNetworkType == -1) {
                    if (currentType != ConnectivityManager.TYPE_WIFI) {
                        BTEngine.singleton().getBroadcastMgr().sendChangeTo4G();
                    }
                }
                // Stored so the next broadcast can compare against this connection.
                mNetworkType = currentType;
            } else {
                showNetWorkTip(context);
                // Resetting to -1 makes the next available connection count as arriving from no
                // network.
                mNetworkType = -1;
            }
        }
    }

    public final void showNetWorkTip(Context context) {
        // The tip is shown only while AppUtils reports the app as resumed; otherwise the
        // last-shown time is left unchanged.
        if (!AppUtils.isAppResume(context)) {
            return;
        }
        TempMgr tempMgr = BTEngine.singleton().getTempMgr();
        // Milliseconds since the tip was last shown. For example, 300000 (5 minutes) is not above
        // 600000, so nothing is shown. The time is stored before the tip is shown.
        long time = System.currentTimeMillis() - tempMgr.getLastShowNetWorkTipTime();
        // show the tip at most once every 10 minutes
        if (time > 600000L) {
            tempMgr.setLastShowNetWorkTipTime(System.currentTimeMillis());
            CommonUI.showTipInfo(context, R.string.err_network_unavaliable);
        }
    }
}
