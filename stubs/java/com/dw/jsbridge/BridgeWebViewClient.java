package com.dw.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the JS bridge library's WebViewClient (outside code, not available): once a page
 * has finished loading it puts the bridge's page side into it (see {@link DwJsBridgeInject}).
 */
public class BridgeWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DwJsBridgeInject.Bridge bridge = DwJsBridgeInject.find(view);
        if (bridge != null && !bridge.pageReady) {
            view.evaluateJavascript(DwJsBridgeInject.PAGE_SCRIPT, null);
            bridge.pageReady = true;
        }
    }
}
