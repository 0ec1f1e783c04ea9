package com.dw.jsbridge;

/**
 * Stand-in for the JS bridge library's bridge type (outside code, not available): handlers the
 * page may call by name, and calls from native into handlers the page registered.
 */
public interface IBridge {
    void registerHandler(String handlerName, IJSRequest handler);

    void callWebHandler(String handlerName, String data, NativeCallBack callBack);
}
