package com.dw.edu.maths.baselibrary.bturl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * An app link "qbb6url://<page>?k=v&...". The page is either an action the app handles itself
 * (webview, share, saveimage) or a route "<module>/<path>" that the router opens.
 */
public class BTUrl {
    public static final String PAGE_WEBVIEW = "webview";
    public static final String PAGE_SHARE = "share";
    public static final String PAGE_SAVE_IMAGE = "saveimage";

    /** The page part, e.g. "webview" or "main/mainTab". */
    public String mPageUrl;
    /** The query parameters, URI-decoded. */
    public Map<String, String> mParams;

    /**
     * @return null when the text is not a qbb6url
     */
    public static BTUrl parser(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = BTUrlHelper.DEFAULT_SCHEME;
        if (!url.regionMatches(true, 0, scheme, 0, scheme.length())) {
            return null;
        }
        String rest = url.substring(scheme.length());
        BTUrl btUrl = new BTUrl();
        btUrl.mParams = new HashMap<>();
        int q = rest.indexOf('?');
        String page = q >= 0 ? rest.substring(0, q) : rest;
        while (page.endsWith("/")) {
            page = page.substring(0, page.length() - 1);
        }
        btUrl.mPageUrl = page;
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                btUrl.mParams.put(Uri.decode(key), Uri.decode(value));
            }
        }
        return btUrl;
    }

    public boolean isShare() {
        return PAGE_SHARE.equalsIgnoreCase(mPageUrl);
    }

    public boolean isSaveImage() {
        return PAGE_SAVE_IMAGE.equalsIgnoreCase(mPageUrl);
    }

    /**
     * Opens the link's screen: a webview page in Help, anything else through the router with the
     * parameters as string extras.
     *
     * @return true when a screen was started
     */
    public boolean startIntent(Context context) {
        if (context == null || TextUtils.isEmpty(mPageUrl)) {
            return false;
        }
        if (PAGE_WEBVIEW.equalsIgnoreCase(mPageUrl)) {
            String url = mParams.get("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = Help.buildIntent(context, mParams.get("title"), url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        int slash = mPageUrl.indexOf('/');
        if (slash <= 0) {
            return false;
        }
        RouteUrl.Builder builder = new RouteUrl.Builder()
                .setScheme(BTUrlHelper.DEFAULT_SCHEME)
                .setHost(mPageUrl.substring(0, slash))
                .setPath(mPageUrl.substring(slash + 1));
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            builder.withString(e.getKey(), e.getValue());
        }
        return QbbRouter.with(context).setRouteUrl(builder.build()).go();
    }

    public interface OnHelperUrlResultListener {
        /**
         * A share link's parameters; fromUrl is true when it came from a link.
         */
        void share(Map<String, String> params, boolean fromUrl);
    }
}
