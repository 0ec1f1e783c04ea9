/*
 * Billing stand-in for com.dw.paylib.PayAction of the maker's payment library (WeChat/Alipay
 * SDKs, not available). It ALWAYS ANSWERS UNPAID: pay() reaches no payment platform and reports,
 * on the main thread, a failed payment with the platform's "user cancelled" code (WeChat -2,
 * Alipay 6001). Nothing can make it report a payment: only the server completes a trade, when
 * nothing is left to pay (pay type 20).
 */
package com.dw.paylib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dw.paylib.impl.OnPayResultCallback;

import java.util.HashMap;

public class PayAction {
    private String mPayInfo;
    private int mPlatform;
    private OnPayResultCallback mCallback;

    public PayAction setPayInfo(String payInfo) {
        mPayInfo = payInfo;
        return this;
    }

    public PayAction setPlatform(int platform) {
        mPlatform = platform;
        return this;
    }

    public PayAction setOnPayResultCallback(OnPayResultCallback callback) {
        mCallback = callback;
        return this;
    }

    public PayAction pay(Activity activity) {
        final OnPayResultCallback callback = mCallback;
        final int platform = mPlatform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onPayResult(false, platform, platform == 1 ? -2 : 6001, "unpaid",
                        new HashMap<String, Object>());
            }
        });
        return this;
    }
}
