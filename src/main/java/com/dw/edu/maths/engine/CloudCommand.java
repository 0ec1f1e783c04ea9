/*
 * Adapts the shared network command layer to this app. The constructor registers the instance as
 * URL and sign helper and as network log listener. Each request URL is built from a host, chosen
 * by server environment and path prefix, plus the path, "?" and a signed query string that carries
 * the app key, token, version, channel and a server-adjusted timestamp. After each response,
 * handleResponse reads the common result fields: rc, server time and config version. It updates
 * the static server clock that getCurrentServerTime and onSSLException use, and it turns sign-in
 * and token codes into command messages. The network-log hooks start, fail and finish one
 * analytics hit per request through an opaque HitMultiObject.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OnAliNetworkLogListener;
import com.dw.btime.core.net.CommandHelper;
import com.dw.btime.core.net.ICloudCommandHelper;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.impl.GzipUtils;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.core.BTSNISocketFactory;
import com.dw.edu.maths.core.BTSNIUrlSocketFactory;
import com.dw.edu.maths.dto.commons.CommonRes;
import com.dw.edu.maths.sp.LauncherSp;
import com.dw.edu.maths.util.ImageUrlUtil;
import com.dw.edu.maths.util.LogUtils;
import com.dw.edu.maths.util.Sha1Util;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CloudCommand extends com.dw.btime.core.net.CloudCommand implements ICloudCommandHelper, OnAliNetworkLogListener {
    /**
     * Message names passed to sendCloudCommandMessage when a response asks for sign-in, reports an
     * invalid token, or when an SSL failure coincides with a wrong local clock.
     */
    public static final String CMD_NEED_SIGNIN = "cmd_need_signin";
    public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";
    public static final String SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG = "ssl_error_cause_local_time_wrong_msg";

    /**
     * Zero means no server time has been received yet, in which case getCurrentServerTime falls
     * back to the local clock.
     */
    public static long mServerTime = 0;
    /**
     * Device uptime at the moment mServerTime was recorded; elapsedRealtime is monotonic, so the
     * extrapolated server time is not affected by the user changing the wall clock.
     */
    public static long mElapsedRealTime = 0;

    /**
     * httpDns域名缓存
     */
    public static Map<String, String> httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());

    public interface OnResponseListener extends com.dw.btime.core.net.CloudCommand.OnResponseListener {

    }

    /**
     * Each construction registers this instance with the shared CommandHelper for URL building and
     * for network logging.
     */
    public CloudCommand(String tag) {
        super(tag);
        CommandHelper.getInstance().initCloudCommandHelper(this);
        CommandHelper.getInstance().initAliNetworkLogListener(this);
    }

    @Override
    public void customRequestHeaders(Request request) {

    }

    @Override
    public Object logAliyunNetwork(String name, String url, boolean isDownload) {
        QbbNetHitBuilder qbbNetHitBuilder = new QbbNetHitBuilder(name, url);
        qbbNetHitBuilder.requestStart()
                .property("Network_Request_Type", isDownload ? "Download" : "API");
        HitMultiObject hitMultiObject = new HitMultiObject(qbbNetHitBuilder);
        hitMultiObject.isDownload = isDownload;

        return hitMultiObject;
    }

    @Override
    public void hitAliNetWorkError(Object obj, Request request, String url, Throwable throwable) {
        if (obj instanceof HitMultiObject) {
            BTUriUtils.paramURIEncode(url);
            String info = "";
            if (throwable != null) {
                String msg = throwable.getMessage();
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                info = msg + "\n" + LogUtils.getErrorMsg(stackTrace);
            }
            QbbNetHitBuilder qbbNetHitBuilder = ((HitMultiObject) obj).qbbNetHitBuilder;
            if (qbbNetHitBuilder != null) {
                qbbNetHitBuilder.ok(false)
                        .errorCode(1007)
                        .property("error_url", url)
                        .property("other_info", info);
            }
        }
    }

    @Override
    public void hitAliNetWorkError(Object obj, Request request, String req, String error) {
        if (obj instanceof HitMultiObject) {
            QbbNetHitBuilder qbbNetHitBuilder = ((HitMultiObject) obj).qbbNetHitBuilder;
            if (qbbNetHitBuilder != null) {
                qbbNetHitBuilder.ok(false)
                        .property("error_url", req)
                        .property("other_info", error);
            }

        }
    }

    @Override
    public void hitAliNetWorkFinally(Object obj, Request request, long loadBytes, String url, int rc, int httpCode) {
        if (obj instanceof HitMultiObject) {
            QbbNetHitBuilder qbbNetHitBuilder = ((HitMultiObject) obj).qbbNetHitBuilder;
            if (qbbNetHitBuilder != null) {
                qbbNetHitBuilder.ok(0 == rc);
                qbbNetHitBuilder
                        .loadBytes(loadBytes)
                        .statusCode(httpCode)
                        .property("Url", url)
                        .property("Rc", String.valueOf(rc));
                AliAnalytics.logNetworkEvent(qbbNetHitBuilder, ((HitMultiObject) obj).isDownload ? "Download" : "API", 0 == rc);
            }

        }
    }

    private static class HitMultiObject {
        public QbbNetHitBuilder qbbNetHitBuilder;
        public boolean isDownload;

        public HitMultiObject(QbbNetHitBuilder qbbNetHitBuilder) {
            this.qbbNetHitBuilder = qbbNetHitBuilder;
        }
    }

    @Override
    public boolean isNewHttp() {
        return BtimeSwitcher.isHttpUrlConnection();
    }

    @Override
    public String getApiUrl(Request request, String url, boolean isHttps, HashMap<String, Object> params, int type) {
        String parameterString;
        boolean isSpecialConfig = type == 10001;
        try {
            String bodySign = getBodySign(request);
            String host = getConnectUrl(request, url, isHttps, isSpecialConfig);
            parameterString = getRequestParam(url, params, isHttps, bodySign);
            return host + parameterString;
        } catch (TokenException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    @Override
    public String getFileApiUrl(Request request, String url, boolean isHttps, HashMap<String, Object> params, int type) {
        String parameterString;
        boolean isSpecialConfig = type == 10001;
        try {
            String host = getFileConnectUrl(request, url, isHttps, isSpecialConfig);
            parameterString = getRequestParam(url, params, isHttps, null);
            return host + parameterString;
        } catch (TokenException e1) {
            e1.printStackTrace();
            return null;
        }
    }


    @Override
    public String getFileApiUrl(Request request, String httpDnsHost, String url, boolean isHttps, HashMap<String, Object> params, int type, boolean isUseHttpDns) {
        String parameterString;
        boolean isSpecialConfig = type == 10001;
        try {
            String host = getFileConnectUrl(request, httpDnsHost, url, isHttps, isSpecialConfig, isUseHttpDns);
            parameterString = getRequestParam(url, params, isHttps, null);
            return host + parameterString;
        } catch (TokenException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    @Override
    public BTMessageLooper getMessageLooper() {
        return BTEngine.singleton().getMessageLooper();
    }

    @Override
    public boolean allowHttpsFailedTrust() {
        return false;
    }

    @Override
    public SSLSocketFactory initBTSSLSocketFactory(boolean allowFailedTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        return new BTSNISocketFactory(trustStore, false);
    }

    @Override
    public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean allowFailedTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        return new BTSNIUrlSocketFactory(request, false);
    }

    @Override
    public void onResponse(Request request, int code, Object result, boolean isCache) {
        Context context = BTEngine.singleton().getContext();
        boolean isNetWorkAvail = NetWorkUtils.networkIsAvailable(context);
        if (isNetWorkAvail && request != null && request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)) {
        }
        super.onResponse(request, code, result, isCache);
    }

    /**
     * The first branch is production, where none of the test, custom-IP, pre-release or dev flags
     * is set. Within a branch the path prefix picks the host, tested in the order shown, with the
     * stored default host as the fallback. Example: "/user/info" over https in production gives
     * HOST_NAME_UC + "/user/info?". In the test branch, user-center paths get their own host only
     * on dev or test servers, so a custom-IP setup falls through to the default host.
     */
    public static String getConnectUrl(Request request, String url, boolean isHttps, boolean isSpecialConfig) {
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        String host;
        if (!(launcherSp.isTestServer() || launcherSp.isTestCustomIpType() || launcherSp.isPrerServer() || launcherSp.isDevServer())) {
            if (isHttps) {
                if (isUCApi(url)) {
                    host = HostConfig.HOST_NAME_UC;
                } else if (isFileApi(url)) {
                    host = launcherSp.getFileHttpsHost();
                } else if (isQbbApi(url)) {
                    host = HostConfig.HOST_NAME_BABY;
                } else if (isAUC(url)) {
                    host = HostConfig.HOST_NAME_AUC;
                } else {
                    host = launcherSp.getHttpsHost();
                }
            } else {
                if (isUCApi(url)) {
                    host = HostConfig.HOST_NAME_UC1;
                } else if (isFileApi(url)) {
                    host = launcherSp.getFileHost();
                } else if (isQbbApi(url)) {
                    host = HostConfig.HOST_NAME_BABY1;
                } else if (isAUC(url)) {
                    host = HostConfig.HOST_NAME_AUC;
                } else {
                    host = launcherSp.getHost(false);
                }
            }
        } else {
            if (launcherSp.isPrerServer()) {
                if (isFileApi(url)) {
                    host = isHttps ? launcherSp.getFileHttpsHost() : launcherSp.getFileHost();
                } else if (isUCApi(url)) {
                    host = isHttps ? HostConfig.HOST_NAME_UC_PRER : HostConfig.HOST_NAME_UC_PRER1;
                } else if (isQbbApi(url)) {
                    host = isHttps ? HostConfig.HOST_NAME_BABY_PRER : HostConfig.HOST_NAME_BABY_PRER1;
                } else if (isAUC(url)) {
                    host = isHttps ? HostConfig.HOST_NAME_AUC_PRER : HostConfig.HOST_NAME_AUC_PRER;
                } else {
                    host = isHttps ? launcherSp.getHttpsHost() : launcherSp.getHost(false);
                }
            } else {
                if (isUCApi(url) &&
                        (launcherSp.isDevServer() || launcherSp.isTestServer())) {
                    host = isHttps ?
                            (launcherSp.isDevServer() ? HostConfig.HOST_NAME_UC_DEV : HostConfig.HOST_NAME_UC_TEST)
                            : (launcherSp.isDevServer() ? HostConfig.HOST_NAME_UC_DEV1 : HostConfig.HOST_NAME_UC_TEST1);
                } else if (isFileApi(url)) {
                    host = isHttps ? launcherSp.getFileHttpsHost() : launcherSp.getFileHost();
                } else if (isQbbApi(url)) {
                    host = isHttps ? HostConfig.HOST_NAME_BABY_TEST : HostConfig.HOST_NAME_BABY_TEST1;
                } else if (isAUC(url)) {
                    if (isHttps) {
                        host = launcherSp.isDevServer() ? HostConfig.HOST_NAME_AUC_DEV : HostConfig.HOST_NAME_AUC_TEST;
                    } else {
                        host = launcherSp.isDevServer() ? HostConfig.HOST_NAME_AUC_DEV : HostConfig.HOST_NAME_AUC_TEST;
                    }
                } else {
                    host = isHttps ? launcherSp.getHttpsHost() : launcherSp.getHost(false);
                }
            }

        }
        // The trailing "?" lets getRequestParam's output be appended directly to form the full
        // URL.
        return host + url + "?";
    }

    public static String getFileConnectUrl(Request request, String url, boolean isHttps, boolean isSpecialConfig) {
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        String host;
        // Every environment resolves to the stored file host for the chosen scheme; only the
        // branch taken differs.
        if (!(launcherSp.isTestServer() || launcherSp.isTestCustomIpType() || launcherSp.isPrerServer() || launcherSp.isDevServer())) {
            host = isHttps ? launcherSp.getFileHttpsHost() : launcherSp.getFileHost();
        } else {
            if (launcherSp.isTestServer()) {
                if (isHttps) {
                    host = launcherSp.getFileHttpsHost();
                } else {
                    host = launcherSp.getFileHost();
                }
            } else {
                if (isHttps) {
                    host = launcherSp.getFileHttpsHost();
                } else {
                    host = launcherSp.getFileHost();
                }
            }
        }
        return host + url + "?";
    }

    public static String getFileConnectUrl(Request request, String ip, String url, boolean isHttps, boolean isSpecialConfig, boolean isUseHttpDns) {
        LauncherSp launcherSp = BTEngine.singleton().getSpMgr().getLauncherSp();
        String host;
        if (!(launcherSp.isTestServer() || launcherSp.isTestCustomIpType() || launcherSp.isPrerServer() || launcherSp.isDevServer())) {
            if (isHttps) {
                host = isUseHttpDns && !TextUtils.isEmpty(ip) ? ("https://" + ip) : launcherSp.getFileHttpsHost();
            } else {
                host = isUseHttpDns && !TextUtils.isEmpty(ip) ? ("http://" + ip) : launcherSp.getFileHost();
            }
        } else {
            if (launcherSp.isTestServer()) {
                if (isHttps) {
                    host = isUseHttpDns && !TextUtils.isEmpty(ip) ? ("https://" + ip) : launcherSp.getFileHttpsHost();
                } else {
                    host = isUseHttpDns && !TextUtils.isEmpty(ip) ? ("http://" + ip) : launcherSp.getFileHost();
                }
            } else {
                if (isUseHttpDns && !TextUtils.isEmpty(ip)) {
                    host = isHttps ? ("https://" + ip) : ("http://" + ip);
                } else {
                    if (isHttps) {
                        host = launcherSp.getFileHttpsHost();
                    } else {
                        host = launcherSp.getFileHost();
                    }
                }
            }
        }
        return host + url + "?";
    }

    @Override
    public boolean isTestCustomIp() {
        return BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIpType();
    }

    /**
     * Adds the common parameters into the caller's map, creating one if params is null, so the
     * caller's map is changed. The token is required unless url is exactly "/auth". Entries whose
     * key or string value is empty or null are left out of both the query and the sign. The query
     * keeps the map's iteration order and does not escape values.
     */
    public static String getRequestParam(String url, HashMap<String, Object> params, boolean isHttps, String bodySign) throws TokenException {
        String token = BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
        if (params == null) {
            params = new HashMap<>();
        }

        String appkey = BTEngine.singleton().getConfig().getAppKey();
        params.put("appKey", appkey);
        if (token != null) {
            params.put("token", token);
        } else if (!"/auth".equals(url)) {
            throw new TokenException("url: " + url + "  but token is null");
        }
        int versionCode = BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode();
        params.put("versionCode", versionCode);
        String channel = BTEngine.singleton().getChannel();
        params.put("channel", channel);
        params.put("protocol", isHttps ? 1 : 0);
        // Uses the server-adjusted clock, so the timestamp follows the server whenever the local
        // clock is off by a minute or more.
        String timeStamp = String.valueOf(getCurrentServerTime());
        params.put("timestamp", timeStamp);
        if (!TextUtils.isEmpty(bodySign)) {
            params.put("bodySign", bodySign);
        }
        //生成sign
        ArrayList<String> values = new ArrayList<>();
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        StringBuilder originUrlBuilder = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();

            if (entry == null || entry.getValue() == null) {
                continue;
            }
            String key = entry.getKey();
            //暂时不对特殊字符进行转换
            String value = entry.getValue().toString();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                values.add(value);

                if (null == originUrlBuilder || originUrlBuilder.length() == 0 || TextUtils.isEmpty(originUrlBuilder.toString())) {
                    originUrlBuilder.append(key);
                    originUrlBuilder.append("=");
                    originUrlBuilder.append(value);
                } else {
                    originUrlBuilder.append("&");
                    originUrlBuilder.append(key);
                    originUrlBuilder.append("=");
                    originUrlBuilder.append(value);
                }
            }

        }
        // Only values are signed, not keys, sorted by String.compareTo (UTF-16 code unit order);
        // e.g. values "b" and "a" contribute "a" then "b".
        Collections.sort(values, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // The signed text is secret + sorted values + secret, e.g. secret + "ab" + secret for the
        // example above, then passed to Sha1Util.calculateRFC2104HMAC keyed with the same secret.
        String sign = BTEngine.singleton().getConfig().getAppSecret();
        for (String value : values) {
            // Each value is URI-decoded before signing, while the query string carries it as
            // given, so the sign covers decoded text.
            value = BTUriUtils.paramURIDecode(value);
            sign += value;
        }

        sign += BTEngine.singleton().getConfig().getAppSecret();

        try {
            sign = Sha1Util.calculateRFC2104HMAC(sign, BTEngine.singleton().getConfig().getAppSecret());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // sign is always the last parameter, after the "&" that follows the other pairs.
        originUrlBuilder.append("&sign=");
        originUrlBuilder.append(sign);
        return originUrlBuilder.toString();
    }

    @Override
    public void onSSLException(Exception e) {
        long serverTime = CloudCommand.getCurrentServerTime();
        long localTime = System.currentTimeMillis();
        long diff = Math.abs(serverTime - localTime);
        // 本地时间与服务器时间差在1分钟以上
        if (diff > 60 * 1000) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    sendCloudCommandMessage(SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG, msg);
                }
            });
        }
    }

    @Override
    public Map<String, String> customDefaultHttpHeaders() {
        return super.customDefaultHttpHeaders();
    }

    @Override
    public int handleSycResponse(Object obj) {
        int rc = 100;

        if (obj instanceof CommonRes) {
            rc = ((CommonRes) obj).getRc();
        }

        return rc;
    }


    @Override
    public int handleResponse(Object obj) {
        int rc = 100;

        if (obj instanceof CommonRes) {
            CommonRes res = (CommonRes) obj;
            rc = res.getRc();
            // A missing config version counts as 0, which can never exceed the stored version, so
            // no refresh is triggered.
            int ccdVersion = 0;
            if (res.getCcdVersion() != null) {
                ccdVersion = res.getCcdVersion();
            }
            Config config = BTEngine.singleton().getConfig();
            if (res.getServerTime() != null) {
                long curServerTime = res.getServerTime().getTime();
                long diff = Math.abs(System.currentTimeMillis() - curServerTime);
                // 本地时间与服务器时间差在1小时以上
                if (diff >= 60 * 60 * 1000) {
                    if (config.isLocalTimeCorrect()) {
                        config.setLocalTimeCorrect(false);
                        config.setNeedShowAdjustTime(true);
                    }
                } else {
                    if (!config.isLocalTimeCorrect()) {
                        config.setLocalTimeCorrect(true);
                    }
                }
                // Server time and device uptime are saved as a pair; getCurrentServerTime
                // extrapolates from them.
                mServerTime = curServerTime;
                mElapsedRealTime = SystemClock.elapsedRealtime();
            }

            if (!TextUtils.isEmpty(res.getSerAppInfo())) {
                BTEngine.singleton().getSpMgr().getSettingSp().setSerAppInfo(res.getSerAppInfo());
            }

            // A higher version from the server is stored first, then client config and file config
            // are refetched.
            if (ccdVersion > BTEngine.singleton().getSpMgr().getSettingSp().getCcdVersion()) {
                BTEngine.singleton().getSpMgr().getSettingSp().setCcdVersion(ccdVersion);
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                ImageUrlUtil.getFileConfig();
            }

            // rc 1006 and 1008 are turned into CMD_NEED_SIGNIN and CMD_INVALID_TOKEN messages with
            // the code in arg1; the caller still receives rc.
            if (rc == 1006) {
                Message msg = Message.obtain();
                msg.arg1 = 1006;
                sendCloudCommandMessage(CMD_NEED_SIGNIN, msg);
            } else if (rc == 1008) {
                Message msg = Message.obtain();
                msg.arg1 = 1008;
                sendCloudCommandMessage(CMD_INVALID_TOKEN, msg);
            }
        }

        return rc;
    }

    @Override
    public int onTokenException() {
        return 1009;
    }

    /**
     * Extrapolates the server time by the uptime elapsed since it was recorded. Example:
     * mServerTime 1,000,000 recorded at uptime 5,000, with uptime now 65,000, gives 1,060,000.
     * With a local time of 1,000,500 the offset is 59,500, so the local time is returned; with a
     * local time of 1,200,000 the offset is 140,000, so 1,060,000 is returned.
     */
    public static long getCurrentServerTime() {
        if (mServerTime <= 0) {
            return System.currentTimeMillis();
        }
        long elapsedtime = SystemClock.elapsedRealtime();
        long diff = elapsedtime - mElapsedRealTime;
        long serverTime = mServerTime + diff;
        long localTime = System.currentTimeMillis();
        long offset = Math.abs(serverTime - localTime);
        // 本地时间与服务器时间差在1分钟以上以服务器时间为准
        if (offset >= 60 * 1000) {
            return serverTime;
        } else {
            return localTime;
        }
    }

    /**
     * Returns null for a null request, a GET request or a missing body. Otherwise the body is
     * serialized to JSON with Gson and hashed with MD5: over the gzip-compressed bytes when
     * Content-Encoding is exactly "gzip", or over the UTF-8 text when it is not. Any exception
     * also yields null, and getRequestParam then omits bodySign.
     */
    public static String getBodySign(Request request) {
        String bodySign = null;
        if (request == null || request.isGet || request.requestBody == null) {
            return bodySign;
        }

        try {
            bodySign = GsonUtil.createGson().toJson(request.requestBody);
            boolean requestBodyGzip = false;
            if (request.customHeaders != null) {
                String str = request.customHeaders.get("Content-Encoding");
                if (!TextUtils.isEmpty(str) && str.equals("gzip")) {
                    requestBodyGzip = true;
                }
            }
            if(requestBodyGzip){
                byte[] bytes = GzipUtils.compressGzipToBytes(bodySign);
                bodySign = MD5Digest.MD5Encode(bytes);
            }else {
                bodySign = MD5Digest.MD5Encode(bodySign,"utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bodySign = null;
        }


        return bodySign;
    }

    /**
     * Path-prefix tests used to pick the host; a null url throws NullPointerException.
     */
    public static boolean isFileApi(String url) {
        return url.startsWith("/file/");
    }

    public static boolean isQbbApi(String url) {
        return url.startsWith("/baby/") || url.startsWith("/commons/") || url.startsWith("/mall/")
                || url.startsWith("/miniprogram/") || url.startsWith("/feedback/add/with/image");
    }

    public static boolean isUCApi(String url) {
        // "/auth" must match exactly, while the other user-center paths match by prefix.
        return (url.startsWith("/user/")||url.equals("/auth")||url.startsWith("/identification/")||url.startsWith("/device/"));
    }


    public static boolean isAUC(String url) {
        return url.startsWith("/auc/");
    }
}
