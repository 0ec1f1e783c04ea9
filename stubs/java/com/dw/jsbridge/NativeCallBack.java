package com.dw.jsbridge;

/**
 * Stand-in for the JS bridge library's callback type (outside code, not available): the native side
 * answers a page's request through it; the data is the JSON text handed back to the page.
 */
public interface NativeCallBack {
    void onCallBack(String data);
}
