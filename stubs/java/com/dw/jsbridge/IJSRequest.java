package com.dw.jsbridge;

/**
 * Stand-in for the JS bridge library's handler type (outside code, not available): a named handler
 * the page calls; data is the page's argument text, callBack answers the page (may be null).
 */
public interface IJSRequest {
    void doAction(String data, NativeCallBack callBack);
}
