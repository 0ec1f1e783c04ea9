/*
 * Stands in for com.dw.paylib.impl.OnPayResultCallback of the maker's payment library (not
 * available): the result of one PayAction.pay call.
 */
package com.dw.paylib.impl;

import java.util.Map;

public interface OnPayResultCallback {
    /**
     * @param platform  1 WeChat, 2 Alipay (and the other platform-2 pay types)
     * @param errorCode the platform's code; -2 (WeChat) and 6001 (Alipay) mean the user cancelled
     */
    void onPayResult(boolean isSuccess, int platform, int errorCode, String errorMsg, Map<String, Object> extras);
}
