/*
 * Prepares cloud-command requests and the URLs they go to. The GET and POST builders take a URL
 * from getConnectUrl and set params and an optional cache interceptor. They store the api,
 * callback, result type and HttpDNS details in the request's others map under the KEY_ constants.
 * The file URL methods pick a host from the LauncherSp server environment and, when HttpDNS is
 * ready and switched on, swap the domain for an IP. They write each IP-to-domain pair into
 * CloudCommand.httpDnsHostCache for BTSNISocketFactory. Signing runs appendParams, then
 * generateSign over the filled map, then stores the result as "sign".
 */
package com.dw.edu.maths.baselibrary.engine.net;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.dw.btime.module.tracklog.TrackLog;
import com.dw.cloudcommand.Request2;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.GzipUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.RandomUtils;
import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BtimeSwitcher;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTUriUtils;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.httpdns.BTHttpDNS;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudCommandUtils {
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_API = "key_api";
    public final static String KEY_RET_CLASS = "ret_class";
    public final static String KEY_USEDNS = "key_usedns";
    public final static String KEY_ORI_HOST = "key_ori_host";
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String HEADER_ENC_TYPE = "enctype";

    /**
     * MD5 of the POST body: a String body is used as it is, and anything else is turned into JSON
     * by the shared Gson. Returns null for GET, for a null request or body, or when serializing or
     * hashing throws.
     */
    public static String getBodySign(Request2 request) {
        if (request!=null && !request.isGet() && request.getBody() != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Object object = request.getBody();
                String json;
                if (object instanceof String) {
                    json = (String) object;
                } else {
                    json = gson.toJson(request.getBody());
                }

                String enc_type = request.getHeader("Content-Encoding");
                // With a gzip Content-Encoding header the hash covers the compressed bytes, not
                // the JSON text; otherwise the JSON is hashed as UTF-8.
                if (!TextUtils.isEmpty(enc_type) && enc_type.equals("gzip")) {
                    byte[] buf = GzipUtils.compressGzipToBytes(json);
                    return MD5Digest.MD5Encode(buf);
                } else {
                    String bodySign = MD5Digest.MD5Encode(json, "utf-8");
                    return bodySign;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Copies each non-null value into the bundle as its toString() text. Null values are skipped,
     * a null map does nothing, and the bundle itself must not be null.
     */
    public static void addRequestParamToBundle(Bundle bundle, Map<String, Object> map) {
        if(map == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null)
                bundle.putString(key, value.toString());
        }
    }

    public static void sendCloudCommandMessage(String eventName, int arg1, Object obj) {
        // A pooled Message is filled with arg1 and obj and handed to the engine's message looper
        // under eventName.
        Message msg = Message.obtain();
        msg.arg1 = arg1;
        msg.obj = obj;
        sendCloudCommandMessage(eventName, msg);
    }

    public static void sendCloudCommandMessage(String eventName, Message msg) {
        BTEngine.singleton().getMessageLooper().sendMessage(eventName, msg);
    }

    /**
     * 组装请求参数
     */
    @NonNull
    public static Request2 buildGetRequest(String api, Map<String, Object> params, Type type,
                                           CloudCommand.OnResponseListener listener, CacheRequestInterceptor cacheableInterceptor, boolean serverProtocol, boolean isIM) {
        // MODE_GET with params. A map that is already an ArrayMap is passed as it is; any other map
        // is copied into one.
        UrlRet urlRet = CloudCommandUtils.getConnectUrl(api, serverProtocol, isIM);
        String url = urlRet.url;
        Request2 request = new Request2(url);
        request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());
        request.setMode(Request2.MODE_GET);
        if (params != null) {
            if (params instanceof ArrayMap) {
                request.setParams((ArrayMap) params);
            } else {
                // Sized to the source map so the copy does not need to grow.
                ArrayMap<String,Object> arrayMap = new ArrayMap<>(params.size());
                arrayMap.putAll(params);
                request.setParams(arrayMap);
            }
        }

        if (cacheableInterceptor != null)
            request.addRequestInterceptor(cacheableInterceptor);

        // Capacity 5 covers the entries put below. The callback is added only when a listener is
        // given, unlike the POST builder, which stores it even when null.
        ArrayMap<String, Object> otherParam = new ArrayMap<>(5);
        otherParam.put(KEY_API, api);
        if(listener != null){
            otherParam.put(KEY_CALLBACK, listener);
        }
        otherParam.put(KEY_RET_CLASS, type);
        otherParam.put(KEY_USEDNS, urlRet.useHttpDns);
        if (!TextUtils.isEmpty(urlRet.oriHost)) {
            otherParam.put(KEY_ORI_HOST, urlRet.oriHost);
        }
        request.setOthers(otherParam);
        return request;
    }

    /**
     * 组装请求参数
     */
    @NonNull
    public static Request2 buildPostRequest(String api, Map<String, Object> params, Object body, Type type,
                                            CloudCommand.OnResponseListener listener, CacheRequestInterceptor cacheableInterceptor, boolean serverProtocol, boolean isIM) {
        // Same as the GET builder, but uses MODE_POST and sets the body.
        UrlRet urlRet = CloudCommandUtils.getConnectUrl(api, serverProtocol, isIM);
        String url = urlRet.url;
        Request2 request = new Request2(url);
        request.setNewHttp(BtimeSwitcher.isHttpUrlConnection());
        request.setMode(Request2.MODE_POST);
        request.setBody(body);
        if (params != null) {
            if (params instanceof ArrayMap) {
                request.setParams((ArrayMap) params);
            } else {
                ArrayMap<String,Object> arrayMap = new ArrayMap<>(params.size());
                arrayMap.putAll(params);
                request.setParams(arrayMap);
            }
        }

        if (cacheableInterceptor != null)
            request.addRequestInterceptor(cacheableInterceptor);

        ArrayMap<String, Object> otherParam = new ArrayMap<>(5);
        otherParam.put(KEY_API, api);
        otherParam.put(KEY_CALLBACK, listener);
        otherParam.put(KEY_RET_CLASS, type);
        otherParam.put(KEY_USEDNS, urlRet.useHttpDns);
        if (!TextUtils.isEmpty(urlRet.oriHost)) {
            otherParam.put(KEY_ORI_HOST, urlRet.oriHost);
        }
        request.setOthers(otherParam);
        return request;
    }

    /**
     * Joins host and api by plain concatenation. No HttpDNS rewrite is done here, so useHttpDns is
     * false and oriHost is null.
     */
    public static UrlRet getConnectUrl(String api, boolean serverProtocol, boolean isIM) {
        String host = ApiHostHelper.getHost(api, serverProtocol, isIM);
        UrlRet urlRet = new UrlRet();
        urlRet.url = host + api;
        urlRet.useHttpDns = false;
        urlRet.oriHost = null;
        return urlRet;
    }

    /**
     * Picks the file host by environment. On the test server and in production, an IM request gets
     * the fixed IM host whatever serverProtocol is. The custom-IP, pre-release and dev cases
     * ignore isIM, and serverProtocol picks LauncherSp's HTTPS or plain file host.
     */
    private static String getFileConnectHost(boolean serverProtocol, boolean isIM) {
        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
        sp.getHost(false);
        String url;
        if (sp.isTestServer() || sp.isTestCustomIpType() || sp.isPrerServer() || sp.isDevServer()){
            if(sp.isTestServer()){
                url = serverProtocol ? (isIM ? HostConfig.FILE_HOST_TEST_IM : sp.getFileHttpsHost()) : (isIM ? HostConfig.FILE_HOST_TEST_IM : sp.getFileHost());
            } else {
                url = serverProtocol ?  sp.getFileHttpsHost() : sp.getFileHost();
            }

        } else {
            url = serverProtocol ? (isIM ? HostConfig.FILE_HOST_IM : sp.getFileHttpsHost()) : (isIM ? HostConfig.FILE_HOST_IM : sp.getFileHost());
        }
        return url;
    }

    /**
     * Front-file host by environment: test server, custom IP (LauncherSp's plain file host for
     * both protocols), pre-release or dev (the PRER constants), else production. serverProtocol
     * picks the constant ending in 1 over the plain one.
     */
    private static String getFrontFileConnectHost(boolean serverProtocol) {
        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
        sp.getHost(false);
        String url;
        if (sp.isTestServer() || sp.isTestCustomIpType() || sp.isPrerServer() || sp.isDevServer()) {
            if (sp.isTestServer()) {
                url = serverProtocol ? HostConfig.FILE_FRONT_TEST1 : HostConfig.FILE_FRONT_TEST;
            } else if (sp.isTestCustomIpType()) {
                // the custom host serves the front uploads too
                url = sp.getFileHost();
            } else {
                url = serverProtocol ? HostConfig.FILE_FRONT_PRER1 : HostConfig.FILE_FRONT_PRER;
            }
        } else {
            url = serverProtocol ? HostConfig.FILE_FRONT1 : HostConfig.FILE_FRONT;
        }
        return url;
    }

    public static UrlRet getFileConnectUrl(boolean isFront, String api, boolean serverProtocol, boolean isIM) {
        String host = isFront ? getFrontFileConnectHost(serverProtocol) : getFileConnectHost(serverProtocol, isIM);
        String oriHost = null;
        boolean useHttpDns = false;

        if (BTHttpDNS.isInitialized()) {
            // Under the class lock the cache is created only once, and only when HttpUrlConnection
            // is off, the one mode in which the URL is rewritten to an IP and the reverse mapping
            // is needed.
            synchronized (CloudCommandUtils.class) {
                if (!BtimeSwitcher.isHttpUrlConnection() && CloudCommand.httpDnsHostCache == null) {
                    //IP到原域名的映射，供SNI校验使用
                    CloudCommand.httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
                }
            }
            String type = "https";
            // A malformed host leaves the scheme as "https" and oriHost null.
            try {
                URL httpsURL = new URL(host);
                type = httpsURL.getProtocol();
                oriHost = httpsURL.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                oriHost = null;
            }
            String newHost = null;
            //全局开关httpdns是否开启
            if (BtimeSwitcher.isHttpDNSOpen()) {
                newHost = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            // With HttpUrlConnection on, useHttpDns is reported true but the URL keeps its domain.
            // When the IP is used, only scheme and IP remain of the host, so any port in it is
            // dropped. An empty result resets oriHost to null, so callers see an original host
            // only when HttpDNS supplied an IP.
            if (!TextUtils.isEmpty(newHost)) {
                useHttpDns = true;
                if (!BtimeSwitcher.isHttpUrlConnection()) {
                    CloudCommand.httpDnsHostCache.put(newHost, oriHost);
                    host = type + "://" + newHost;
                }
            } else {
                oriHost = null;
            }
        }
        UrlRet urlRet = new UrlRet();
        urlRet.url = host + api;
        urlRet.useHttpDns = useHttpDns;
        urlRet.oriHost = oriHost;
        return urlRet;
    }

    public static UrlRet getFileConnectUrl(String apiHost, String api, boolean serverProtocol, boolean isIM, boolean isKeyConfigUpdated) {
        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
        sp.getHost(false);
        String url;
        if (sp.isTestServer() || sp.isTestCustomIpType() || sp.isPrerServer() || sp.isDevServer()){
            if(sp.isTestServer()){
                if (isIM) {
                    url = HostConfig.FILE_HOST_TEST_IM;
                } else if (isKeyConfigUpdated && !TextUtils.isEmpty(apiHost)) {
                    url = serverProtocol ? "https://" + apiHost : "http://" + apiHost;
                } else {
                    url = serverProtocol ? sp.getFileHttpsHost() : sp.getFileHost();
                }
            } else {
                if (isKeyConfigUpdated && !TextUtils.isEmpty(apiHost)) {
                    url = serverProtocol ? "https://" + apiHost : "http://" + apiHost;
                } else {
                    url = serverProtocol ?  sp.getFileHttpsHost() : sp.getFileHost();
                }
            }
        } else {
            if (isIM) {
                url = HostConfig.FILE_HOST_IM;
            } else if (isKeyConfigUpdated && !TextUtils.isEmpty(apiHost)) {
                url = serverProtocol ? "https://" + apiHost : "http://" + apiHost;
            } else {
                url = serverProtocol ? sp.getFileHttpsHost() : sp.getFileHost();
            }
        }
        String host = url;
        String oriHost = null;
        boolean useHttpDns = false;

        if (BTHttpDNS.isInitialized()) {
            synchronized (CloudCommandUtils.class) {
                if (!BtimeSwitcher.isHttpUrlConnection() && CloudCommand.httpDnsHostCache == null) {
                    //IP到原域名的映射，供SNI校验使用
                    CloudCommand.httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
                }
            }
            String type = "https";
            try {
                URL httpsURL = new URL(host);
                type = httpsURL.getProtocol();
                oriHost = httpsURL.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                oriHost = null;
            }
            String newHost = null;
            //全局开关httpdns是否开启
            if (BtimeSwitcher.isHttpDNSOpen()) {
                newHost = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            if (!TextUtils.isEmpty(newHost)) {
                useHttpDns = true;
                if (!BtimeSwitcher.isHttpUrlConnection()) {
                    CloudCommand.httpDnsHostCache.put(newHost, oriHost);
                    host = type + "://" + newHost;
                }
            } else {
                oriHost = null;
            }
        }
        UrlRet urlRet = new UrlRet();
        urlRet.url = host + api;
        urlRet.useHttpDns = useHttpDns;
        urlRet.oriHost = oriHost;
        return urlRet;
    }

    /**
     * Adds the common parameters to params in place, and a null map does nothing. token and
     * bodySign are added only when not empty. nonce_str is 32 random characters and timestamp is
     * in milliseconds, so every call changes the sign computed afterwards.
     */
    public static void appendParams(Map<String, Object> params, String token, String appKey, String channel, int specialVersionCode, int protocol, String bodySign) {
        if (params != null) {
            if (!TextUtils.isEmpty(token))
                params.put("token", token);
            params.put("appKey", appKey);
            params.put("channel", channel);
            params.put("nonce_str", RandomUtils.getRandomString(32));
            params.put("versionCode", specialVersionCode);
            params.put("protocol", protocol);
            params.put("timestamp", System.currentTimeMillis());
            if (!TextUtils.isEmpty(bodySign)) {
                params.put("bodySign", bodySign);
            }
        }
    }

    /**
     * Only values are signed, never keys: each entry with a non-empty key and a non-empty
     * toString() value adds its value. The values are sorted with String.compareTo before
     * decoding, then each is URI-decoded and all are joined and passed to the engine's native
     * signer. Example: values 5, "b", "A" sort as "5", "A", "b", giving "5Ab". A null or empty map
     * returns null.
     */
    public static String generateSign(Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param != null && param.getValue() != null) {
                    String key = param.getKey();
                    String value = param.getValue().toString();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
            }
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

            String validSignString = "";
            for (String s : list) {
                validSignString += BTUriUtils.paramURIDecode(s);
            }
            String sign = BTEngine.singleton().native_getSign(validSignString);
            return sign;
        }
        return null;
    }

    public static void appendParamsAndSign(Map<String, Object> params, String token, String appKey, int channel, int specialVersionCode, int protocol, String bodySign) {
        appendParamsAndSign(params, token, appKey, String.valueOf(channel), specialVersionCode, protocol, bodySign);
    }

    /**
     * params must not be null: appendParams skips a null map, but the put of the sign would then
     * throw. The sign is computed after the common parameters are added, so it covers them.
     */
    public static void appendParamsAndSign(Map<String, Object> params, String token, String appKey, String channel, int specialVersionCode, int protocol, String bodySign) {
        CloudCommandUtils.appendParams(params, token, appKey, channel, specialVersionCode, protocol, bodySign);
        String sign = CloudCommandUtils.generateSign(params);
        params.put("sign", sign);
    }

    /**
     * True only when the text parses as a JSON object. Arrays, invalid text and null give false,
     * and the exception is printed.
     */
    public static boolean isJsonFormat(String pageInfo) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(pageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj != null;
    }

    /**
     * url is the full request URL. oriHost is the domain that an HttpDNS IP replaced, or null when
     * no IP was obtained.
     */
    public static class UrlRet{
        public String url;
        public boolean useHttpDns;
        public String oriHost;
    }

    /**
     * Returns the host part of a full URL, or an empty string for empty input or text that URL
     * cannot parse.
     */
    public static String getUrlHost(String api) {
        String host = "";
        if (!TextUtils.isEmpty(api)) {
            try {
                URL url = new URL(api);
                host = url.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    /**
     * Reports the HttpDNS request and success counters as a tracking event and a log line, then
     * resets them, so each event covers the calls since the previous report. Nothing is read or
     * reset while TrackLog has no instance.
     */
    public static void logHttpDnsEvent() {
        if (TrackLog.Instance == null) {
            return;
        }
        String requestCount = String.valueOf(BTHttpDNS.getRequestCount());
        String getCount = String.valueOf(BTHttpDNS.getSuccessCount());
        HashMap<String, String> extra = new HashMap<>();
        extra.put("Bhv_Type", "Httpdns2_Get");
        extra.put("requestCount", requestCount);
        extra.put("getCount", getCount);
        BTLog.i("LogHttpDnsEvent", "requestCount = " + requestCount + " getCount = " + getCount);
        TrackLog.Instance.logEvent("Httpdns2_Get", "Httpdns2_Get", 0L, extra, null);
        BTHttpDNS.resetCount();
    }
}
