package com.dw.jsbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small working replacement for the JS bridge library (outside code, not available), written from
 * its callers (WebViewEx, BridgeWebViewClient). A page calls native handlers with
 * {@code DwJsBridge.callHandler(name, data, function(result){...})}; native calls the page's
 * handlers, registered with {@code DwJsBridge.registerHandler(name, function(data, cb){...})},
 * through {@link IBridge#callWebHandler}. The page side is a short script put into the page when it
 * finishes loading ({@link BridgeWebViewClient}); messages go through a JavascriptInterface.
 */
public final class DwJsBridgeInject {
    static final String NATIVE_NAME = "DwJsBridgeNative";
    private static final Map<WebView, Bridge> BRIDGES = new WeakHashMap<>();

    static final String PAGE_SCRIPT = "(function(){if(window.DwJsBridge)return;"
            + "var cbs={},hs={},n=0;window.DwJsBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb'+(++n);cbs[id]=cb;}"
            + DwJsBridgeInject.NATIVE_NAME + ".call(name,typeof data==='string'?data:JSON.stringify(data||''),id);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_back:function(id,data){var c=cbs[id];if(c){delete cbs[id];c(data);}},"
            + "_call:function(name,data,id){var h=hs[name];if(!h)return;h(data,function(r){if(id)"
            + DwJsBridgeInject.NATIVE_NAME + ".back(id,typeof r==='string'?r:JSON.stringify(r||''));});}};"
            + "document.dispatchEvent(new Event('DwJsBridgeReady'));})();";

    private DwJsBridgeInject() {
    }

    public static IBridge inject(WebView webView) {
        synchronized (BRIDGES) {
            Bridge bridge = BRIDGES.get(webView);
            if (bridge == null) {
                bridge = new Bridge(webView);
                BRIDGES.put(webView, bridge);
            }
            return bridge;
        }
    }

    /** Forgets the page side (a new page is coming) so it is put in again when that page finishes. */
    public static void revert(WebView webView) {
        Bridge bridge = find(webView);
        if (bridge != null) {
            bridge.pageReady = false;
            bridge.pending.clear();
        }
    }

    static Bridge find(WebView webView) {
        synchronized (BRIDGES) {
            return BRIDGES.get(webView);
        }
    }

    static final class Bridge implements IBridge {
        final WebView webView;
        final Map<String, IJSRequest> handlers = new HashMap<>();
        final Map<String, NativeCallBack> pending = new HashMap<>();
        final Handler main = new Handler(Looper.getMainLooper());
        boolean pageReady;
        int nextId;

        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        Bridge(WebView webView) {
            this.webView = webView;
            webView.addJavascriptInterface(this, NATIVE_NAME);
        }

        @Override
        public void registerHandler(String handlerName, IJSRequest handler) {
            handlers.put(handlerName, handler);
        }

        @Override
        public void callWebHandler(String handlerName, String data, NativeCallBack callBack) {
            if (!pageReady) {
                return;
            }
            String id = "";
            if (callBack != null) {
                id = "n" + (++nextId);
                pending.put(id, callBack);
            }
            evaluate("DwJsBridge._call(" + JSONObject.quote(handlerName) + "," + JSONObject.quote(data == null ? "" : data)
                    + "," + JSONObject.quote(id) + ")");
        }

        /** Called by the page: runs a native handler on the main thread. */
        @JavascriptInterface
        public void call(final String name, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    IJSRequest handler = handlers.get(name);
                    if (handler == null) {
                        return;
                    }
                    NativeCallBack callBack = null;
                    if (callbackId != null && !callbackId.isEmpty()) {
                        callBack = new NativeCallBack() {
                            @Override
                            public void onCallBack(String result) {
                                evaluate("DwJsBridge._back(" + JSONObject.quote(callbackId) + ","
                                        + JSONObject.quote(result == null ? "" : result) + ")");
                            }
                        };
                    }
                    handler.doAction(data, callBack);
                }
            });
        }

        /** Called by the page: the answer to a {@link #callWebHandler} call. */
        @JavascriptInterface
        public void back(final String callbackId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    NativeCallBack callBack = pending.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }

        void evaluate(String script) {
            webView.evaluateJavascript(script, null);
        }
    }
}
