/*
 * Acts as the app's HTTP client: it sets process-wide HTTP options (User-Agent header, SSL socket
 * factory, DNS, log listener) and chains request and response interceptors around each call.
 * Public run methods build a Request2 through CloudCommandUtils and submit it either
 * asynchronously or synchronously. The response interceptors are added in a fixed order and hand
 * data forward through the response's "other" slot. The first decrypts the body, the second parses
 * it into the requested Type, and the third checks the type and reacts to result codes. The fourth
 * rebuilds the SSL factory after SSL errors, and the fifth maps failures to result codes and
 * notifies listeners. Static state shared across calls holds the last server time, the SSL-error
 * flag and the app version, which getRequestParam also uses to sign file URLs.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dw.cloudcommand.CloudCommand2;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.cloudcommand.log.Logger;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.RandomUtils;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.net.AddHeadersRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.AddParamsRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.ApiNetLogListener;
import com.dw.edu.maths.baselibrary.engine.net.BTSNISocketFactory;
import com.dw.edu.maths.baselibrary.engine.net.BTSSLSocketFactory;
import com.dw.edu.maths.baselibrary.engine.net.CacheRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.CloudCommandUtils;
import com.dw.edu.maths.baselibrary.engine.net.SignRequestInterceptor;
import com.dw.edu.maths.baselibrary.engine.net.SimpleResponseInterceptor;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTUriUtils;
import com.dw.edu.maths.baselibrary.sp.LauncherSp;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.commons.CommonRes;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Dns;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Extends CloudCommand2 and adds only configuration and interceptors; init(Context) must run
 * before requests, because that is where the interceptors get registered.
 */
public class CloudCommand extends CloudCommand2 {

  /**
   * Connect timeout in milliseconds: 20000 ms is 20 seconds.
   */
  public static final int TIMEOUT_CONNECTION = 20000;

  /**
   * Socket timeout in milliseconds: 90000 ms is 90 seconds.
   */
  public static final int TIMEOUT_SOCKET = 90000;

  /**
   * 8 * 1024 = 8192 bytes.
   */
  public static final int SOCKET_BUFFER_SIZE = 8 * 1024;

  /**
   * Message key sent by the third response interceptor when an async CommonRes carries rc 1006;
   * the code is also put in arg1.
   */
  public static final String CMD_NEED_SIGNIN = "cmd_need_signin";

  /**
   * Message key sent for rc 10001003 on async responses.
   */
  public static final String CMD_NOT_STUDY_BABY = "cmd_not_study_baby";

  /**
   * Message key sent for rc 1008 on async responses.
   */
  public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";

  /**
   * Becomes true in onSSLException and is passed to BTSNISocketFactory on every later rebuild;
   * nothing shown sets it back to false.
   */
  private static boolean mSSLException;

  /**
   * Message key posted on the main handler when an SSL error happens while the recorded server
   * time and the device clock differ by more than a minute.
   */
  public static final String SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG = "ssl_error_cause_local_time_wrong_msg";

  /**
   * Wrapped by Collections.synchronizedMap, so single get/put calls are synchronized, but
   * iterating over it needs a manual lock on the map.
   */
  public static Map<String, String> httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());

  public CloudCommand(String serverUrl) {
    super(serverUrl);
  }

  @Override
  public void init(Context context) {
    // The parent is initialized first; the interceptors are added to it afterwards.
    super.init(context);
    initRequestInterceptors();
    initResponseInterceptors();
  }

  public static void initHttpGlobalConfig(String serverUrl, String versionName, int versionCode) {
    // Stored statically so later code can read the version without passing it around; these fields
    // stay 0 and null until this method runs.
    mVersionName = versionName;
    mVersionCode = versionCode;
    // The map holds only User-Agent, so it is the only header handed to setGlobalHeaders here.
    ArrayMap<String, String> headers = new ArrayMap<>();
    headers.put("User-Agent", getHttpUserAgent(getEnvStr2(serverUrl), versionName,
        versionCode));
    HttpGlobalConfig.getInstance().setGlobalHeaders(headers);
    // Uses the current value of mSSLException, which is false at startup unless an SSL error has
    // already happened.
    initSSLSocketFactory();
  }

  /** Qbb/版本名/版本号/环境 (型号; Android 系统版本; 语言) **/
  public static String getHttpUserAgent(String envStr, String versionName, long versionCode) {
    // Example: versionName "2.1", versionCode 210 and env "test" give "Qbb/2.1/210/test (<model>;
    // Android <release>; <language>)".
    return "Qbb/" + versionName + "/" + versionCode + "/" + envStr + " (" + android.os.Build.MODEL
        + "; Android " + android.os.Build.VERSION.RELEASE + "; "
        + Locale.getDefault().getLanguage() + ")";
  }

  public static String getEnvStr2(String serverUrl) {
    // An empty or null URL returns "prod" without reading LauncherSp at all.
    if (TextUtils.isEmpty(serverUrl)) {
      return "prod";
    }
    // The flags are checked in the order test, dev, prer, so if several are set the earlier one
    // wins; with none set the result is "prod".
    if (BTEngine.singleton().getSpMgr().getLauncherSp().isTestServer()) {
      return "test";
    } else if (BTEngine.singleton().getSpMgr().getLauncherSp().isDevServer()) {
      return "dev";
    } else if (BTEngine.singleton().getSpMgr().getLauncherSp().isPrerServer()) {
      return "prer";
    }
    return "prod";
  }

  public static void initDns(Dns httpDns) {
    HttpGlobalConfig.getInstance().setHttpDns(httpDns);
  }

  /**
   * 初始化SSLSocketFactory
   */
  private static void initSSLSocketFactory() {
    final SSLSocketFactory sf = getSSLSocketFactory(mSSLException);
    HttpGlobalConfig.getInstance().setHttpClientSSLSocketFactory(sf);
  }

  /**
   * Three outcomes. With disallowHttpDns on and API below 23, it uses BTSSLSocketFactory over an
   * empty key store. With disallowHttpDns on and API 23 or higher, it uses Apache's default
   * factory. Otherwise it uses BTSNISocketFactory, which also receives the SSL-error flag.
   */
  public static SSLSocketFactory getSSLSocketFactory(boolean mSSLExceptionThrown) {
    SSLSocketFactory sf;
    try {
      if (BtimeSwitcher.disallowHttpDns) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
          // load(null, null) initializes an empty key store; without it the KeyStore cannot be
          // used and an exception is thrown.
          trustStore.load(null, null);
          sf = new BTSSLSocketFactory(trustStore);
        } else {
          sf = SSLSocketFactory.getSocketFactory();
        }
      } else {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        sf = new BTSNISocketFactory(trustStore, mSSLExceptionThrown);
      }
    } catch (Exception e) {
      // Any failure while building a custom factory, such as a key store error, falls back to
      // Apache's default factory, so a factory is returned in every case.
      sf = SSLSocketFactory.getSocketFactory();
    }
    return sf;
  }

  /**
   * 设置日志拦截器
   */
  public static void initLogInterceptors() {
    // Removing existing listeners first means repeated calls leave exactly one ApiNetLogListener
    // rather than stacking duplicates.
    HttpGlobalConfig.getInstance().clearHttpLogListener();
    Logger.LOG_ENABLE = false;
    HttpGlobalConfig.getInstance().addHttpLogListener(new ApiNetLogListener());
  }

  /** 请求拦截器 **/
  protected void initRequestInterceptors() {
    // Registered in this order: headers, then common params, then signing.
    addRequestInterceptor(new AddHeadersRequestInterceptor());
    addRequestInterceptor(new AddParamsRequestInterceptor());
    addRequestInterceptor(new SignRequestInterceptor());
  }

  /** 响应拦截器 **/
  protected void initResponseInterceptors() {
    // 解密数据[1]
    addResponseInteceptor(new SimpleResponseInterceptor() {
      @Override
      public Response2 handleResponse(Request2 request, Response2 response) {
        if (response != null && response.isSuccess()) {
          String header = response.getHeader("enctype");
          String bodyStr = response.getBodyString();
          if (bodyStr != null) {
            if (!TextUtils.isEmpty(header) && header.equalsIgnoreCase("1")) {
              String decodedStr = decodeRequestStr(bodyStr);
              if (CloudCommandUtils.isJsonFormat(decodedStr)) {
                response.setRetString(decodedStr);
              }
            } else if (!CloudCommandUtils.isJsonFormat(bodyStr)) { // 非json时尝试解密
              String decodedStr = decodeRequestStr(bodyStr);
              if (CloudCommandUtils.isJsonFormat(decodedStr)) {
                response.setRetString(decodedStr);
              }
            }
          }
        }
        // Falls through to the base handler in every case, so undecoded bodies continue down the
        // chain unchanged.
        return super.handleResponse(request, response);
      }

      String decodeRequestStr(String retStr) {
        // When PwdMaker.decode returns null, the input is returned, so the caller's JSON check
        // then judges the original body.
        String decodedStr = PwdMaker.decode(retStr);
        if (decodedStr != null) {
          return decodedStr;
        }
        return retStr;
      }

      @Override
      public String getDescription() {
        return "4:解密响应数据";
      }
    });

    // 解析Json数据[2]
    addResponseInteceptor(new SimpleResponseInterceptor() {
      @Override
      public Response2 handleResponse(Request2 request, Response2 response) {
        if (response == null || !response.isSuccess()) {
          return response;
        }
        String decryptRequestStr = response.getBodyString();
        if (request == null || decryptRequestStr == null) {
          return response;
        }
        Map<String, Object> customConfig = request.getOthers();
        if (customConfig == null || customConfig.isEmpty()) {
          response.setOther(decryptRequestStr);
          return response;
        }
        Object retClassObj = customConfig.get("ret_class");
        if (retClassObj == null || retClassObj == String.class) {
          response.setOther(decryptRequestStr);
          return response;
        }
        if (retClassObj instanceof Type) {
          try {
            Object obj = GsonUtil.createGson()
                .fromJson(decryptRequestStr, (Type) retClassObj);
            response.setOther(obj);
          } catch (Exception e) {
            response.setOther(null);
            response.setThrowable(e);
          }
          return response;
        }
        return response;
      }

      @Override
      public String getDescription() {
        return "5:响应数据转Json";
      }
    });

    // 处理Json数据[3]
    addResponseInteceptor(new SimpleResponseInterceptor() {
      @Override
      public Response2 handleResponse(Request2 request, Response2 response) {
        if (response == null || request == null || !response.isSuccess()) {
          return response;
        }
        Object retObj = response.getOther();
        boolean sync = request.isSync();
        if (retObj == null) {
          return response;
        }
        if (sync) {
          if (!(retObj instanceof String) && !(retObj instanceof CommonRes)) {
            response.setOther(null);
            response.setThrowable(new RuntimeException("response is not String or Json"));
            return response;
          }
        } else {
          if (!(retObj instanceof String) && !(retObj instanceof CommonRes)) {
            response.setOther(null);
            response.setThrowable(new RuntimeException("response is not String or Json"));
            return response;
          }
          if (retObj instanceof CommonRes) {
            CommonRes commonRes = (CommonRes) retObj;

            int rc = commonRes.getRc();
            if (commonRes.getServerTime() != null) {
              // Server time and elapsed real time are saved as a pair, so getCurrentServerTime can
              // move the server time forward by the time elapsed since it was read, without
              // depending on the device clock.
              mServerTime = commonRes.getServerTime().getTime();
              mElapsedRealTime = SystemClock.elapsedRealtime();
            }
            // Each of 1006, 1008 and 10001003 sends its own message key with the code in arg1; any
            // other rc passes silently.
            if (rc == 1006) {
              Message message = Message.obtain();
              message.arg1 = 1006;
              CloudCommandUtils.sendCloudCommandMessage(CMD_NEED_SIGNIN, message);
            } else if (rc == 1008) {
              Message message = Message.obtain();
              message.arg1 = 1008;
              CloudCommandUtils.sendCloudCommandMessage(CMD_INVALID_TOKEN, message);

            } else if (rc == 10001003) {
              Message message = Message.obtain();
              message.arg1 = 10001003;
              CloudCommandUtils.sendCloudCommandMessage(CMD_NOT_STUDY_BABY, message);
            }
          }
        }
        return response;
      }

      @Override
      public String getDescription() {
        return "6:处理Json数据";
      }
    });

    // 检查异常[4]
    addResponseInteceptor(new SimpleResponseInterceptor() {

      // Only SSLException triggers an action; every response, including those with other
      // throwables, is returned unchanged.
      @Override
      public Response2 handleResponse(Request2 request, Response2 response) {
        if (response == null) {
          return response;
        }
        Throwable throwable = response.getThrowable();

        if (throwable instanceof SSLException) {
          onSSLException();
        } else if (throwable instanceof UnknownHostException) {
        }
        return response;
      }

      private void onSSLException() {
        // The flag is set before the rebuild so the new BTSNISocketFactory is built with it set to
        // true.
        mSSLException = true;
        initSSLSocketFactory();
        // The threshold is 60000 ms. Example: server time last read as 10:00:00, device clock at
        // 10:05:00 and no real time elapsed since. getCurrentServerTime returns 10:00:00, the gap
        // is 300000 ms, which is over 60000, so the wrong-clock message is posted on the main
        // handler.
        if (Math.abs(getCurrentServerTime() - System.currentTimeMillis()) > 1000 * 60) {
          BaseApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
              CloudCommandUtils.sendCloudCommandMessage(SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG, 0,
                  null);
            }
          });
        }
      }

      @Override
      public String getDescription() {
        return "7:检查异常";
      }
    });

    // 回调接口并发送广播[5]
    addResponseInteceptor(new SimpleResponseInterceptor() {
      @Override
      public Response2 handleResponse(Request2 request, Response2 response) {
        Map<String, Object> params = null;
        String cmd = null;
        boolean syncCall = false;
        OnResponseListener onResponseListener = null;
        if (request != null) {
          params = request.getParams();
          syncCall = request.isSync();
          Map<String, Object> extra = request.getOthers();
          if (extra != null) {
            Object listenerObj = extra.get("callback");
            if (listenerObj instanceof OnResponseListener) {
              onResponseListener = (OnResponseListener) listenerObj;
            }
            Object cmdObj = extra.get("key_api");
            if (cmdObj instanceof String) {
              cmd = (String) cmdObj;
            }
          }
        }
        if (syncCall || response == null) {
          return response;
        }
        int requestID = response.getRequestId();
        int resultCode = 100;
        Object retBody = response.getOther();
        Throwable throwable = response.getThrowable();
        if (!response.isSuccess()) {
          // The order of the checks matters. ConnectTimeoutException, HttpResponseException and
          // UnknownHostException are all IOException subclasses, so they must be tested before the
          // general IOException branch. For example, a SocketTimeoutException falls through to the
          // IOException branch and gives 200.
          if (throwable instanceof ConnectTimeoutException) {
            resultCode = 201;
            retBody = null;
          } else if (throwable instanceof HttpResponseException
              || throwable instanceof UnknownHostException) {
            resultCode = 202;
            retBody = null;
          } else if (throwable instanceof IOException) {
            resultCode = 200;
            retBody = null;
          } else if (throwable instanceof IllegalStateException) {
            resultCode = 101;
            retBody = null;
          } else if (throwable instanceof TokenException) {
            resultCode = 1009;
            retBody = null;
          } else {
            // An unrecognized throwable keeps the default code 100, with a null body.
            retBody = null;
          }
        }
        // These overrides apply only when a body survived: a String body gives 0 and a CommonRes
        // body gives its own rc. After any failure the body is null, so the code chosen above
        // stays.
        if (retBody instanceof String) {
          resultCode = 0;
        } else if (retBody instanceof CommonRes) {
          resultCode = ((CommonRes) retBody).getRc();
        }
        if (onResponseListener != null) {
          // onResponse runs on whatever thread runs this interceptor; afterResponse and the
          // broadcast run later on the main handler.
          onResponseListener.onResponse(requestID, resultCode, retBody);
        }
        BaseApplication.mHandler.post(new AfterResponseRunnable(cmd, requestID, resultCode, retBody,
            params, onResponseListener));
        return response;
      }

      @Override
      public String getDescription() {
        return "8:回调接口并发送广播";
      }
    });
  }

  /**
   * 服务器时间与本地时间相差1分钟以上时使用服务器时间
   **/
  private static long mServerTime = 0;

  private static long mElapsedRealTime = 0;

  /**
   * Before any server time is recorded, this returns the device clock. Otherwise it moves the
   * saved server time forward by the elapsed real time. Example: a server time T was saved, and
   * 30000 ms have elapsed since. The result is T+30000 if that differs from the device clock by
   * 60000 ms or more; otherwise it is the device clock.
   */
  public static long getCurrentServerTime() {
    if (mServerTime <= 0) {
      return System.currentTimeMillis();
    }
    long lastDeltaTime = android.os.SystemClock.elapsedRealtime() - mElapsedRealTime;
    long appServerTime = mServerTime + lastDeltaTime;
    long systemCurrentTime = System.currentTimeMillis();
    if (Math.abs(appServerTime - systemCurrentTime) >= 60 * 1000) {
      return appServerTime;
    } else {
      return systemCurrentTime;
    }
  }

  /**
   * onResponse gets the result right away, in the interceptor. afterResponse gets it on the main
   * handler, together with a Bundle of request params plus "requestId", just before the message is
   * broadcast.
   */
  public interface OnResponseListener {
    void onResponse(int requestID, int resultCode, Object retObj);

    void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle);
  }

  /** ----------------------Request  start ---------------------------- **/

  /**
   * 生成请求ID。
   */
  public int generateRequestID() {
    return TaskManager.getInstance().generateRequestID();
  }

  @Deprecated
  public int runGet(String url, Map<String, Object> param, Type type,
      OnResponseListener listener) {
    // Passing no cache interceptor.
    return runGet(url, param, type, listener, null);
  }

  @Deprecated
  public int runGet(String url, Map<String, Object> param, Type type,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    // The trailing false flags request plain http and the regular host. The request ID returned
    // below lets callers match it to the requestID given to the listener.
    Request2 request =
        CloudCommandUtils.buildGetRequest(url, param, type, listener, cacheInterceptor, false, false);
    callRequest(request, null);
    return request.getRequestId();
  }

  @Deprecated
  public int runPost(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener) {
    return runPost(url, param, body, retType, listener, null);
  }

  @Deprecated
  public int runPost(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    Request2 request =
        CloudCommandUtils.buildPostRequest(url, param, body, retType, listener, cacheInterceptor, false,
            false);
    callRequest(request, null);
    return request.getRequestId();
  }

  public int runGetHttps(String url, Map<String, Object> param, Type type,
      OnResponseListener listener) {
    return runGetHttps(url, param, type, listener, null);
  }

  public int runGetHttps(String url, Map<String, Object> param, Type type,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    // https is the inverse of isTestCustomIp(), so a custom-IP test setup always sends plain http.
    Request2 request =
        CloudCommandUtils.buildGetRequest(url, param, type, listener, cacheInterceptor, !isTestCustomIp(), false);
    callRequest(request, null);
    return request.getRequestId();
  }

  public int runPostHttps(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener) {
    return runPostHttps(url, param, body, retType, listener, null);
  }

  public int runPostHttps(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    Request2 request =
        CloudCommandUtils.buildPostRequest(url, param, body, retType, listener, cacheInterceptor, !isTestCustomIp(), false);
    callRequest(request, null);
    return request.getRequestId();
  }

  public int runImGetHttps(String url, Map<String, Object> param, Type type,
      OnResponseListener listener) {
    return runImGetHttps(url, param, type, listener, null);
  }

  public int runImGetHttps(String url, Map<String, Object> param, Type type,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    // The last flag set to true selects the IM host; the https rule is the same as runGetHttps.
    Request2 request =
        CloudCommandUtils.buildGetRequest(url, param, type, listener, cacheInterceptor, !isTestCustomIp(), true);
    callRequest(request, null);
    return request.getRequestId();
  }

  public int runImPostHttps(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener) {
    return runImPostHttps(url, param, body, retType, listener, null);
  }

  public int runImPostHttps(String url, Map<String, Object> param, Object body, Type retType,
      OnResponseListener listener, CacheRequestInterceptor cacheInterceptor) {
    Request2 request =
        CloudCommandUtils.buildPostRequest(url, param, body, retType, listener, cacheInterceptor, !isTestCustomIp(), true);
    callRequest(request, null);
    return request.getRequestId();
  }

  @Nullable
  public Object runGetSync(String url, Map<String, Object> param, Type retType, boolean https, boolean useImHost) {
    Request2 request =
        CloudCommandUtils.buildGetRequest(url, param, retType, null, null, !isTestCustomIp() && https,
            useImHost);
    Response2 response = callRequestSync(request);
    Throwable throwable = response != null ? response.getThrowable() : null;
    if (throwable != null) {
      throwable.printStackTrace();
    }
    return response != null && response.isSuccess() ? response.getOther() : null;
  }

  @Nullable
  public Object runPostSync(String url, Map<String, Object> param, Object body, Type retType, boolean https, boolean useImHost) {
    Request2 request =
        CloudCommandUtils.buildPostRequest(url, param, body, retType, null, null, !isTestCustomIp() && https, useImHost);
    Response2 response = callRequestSync(request);
    Throwable throwable = response != null ? response.getThrowable() : null;
    if (throwable != null) {
      throwable.printStackTrace();
    }
    return response != null && response.isSuccess() ? response.getOther() : null;
  }

  public boolean isTestCustomIp() {
    // Read fresh on each call, so changing the launcher setting affects the next request without a
    // restart.
    return BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIpType();
  }

  /** ----------------------Request  end ---------------------------- **/

  public String getFileApiUrl(String URL, boolean https,
      HashMap<String, Object> urlParams, boolean imUrl) {
    try {
      String str = getFileConnectUrl(URL, https, imUrl)
          + getRequestParam(URL, urlParams, https, null);
      return str;
    } catch (TokenException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String getFileConnectUrl(String apiInterface, boolean https, boolean imUrl) {
    // In any non-prod mode, only the test server sends imUrl to the fixed IM test host; custom-IP,
    // prer and dev ignore imUrl and use the saved file hosts. In prod, imUrl picks
    // HostConfig.FILE_HOST_IM, and otherwise the saved http or https file host is used.
    String host;
    LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
    if (sp.isTestServer() || sp.isTestCustomIpType() || sp.isPrerServer() || sp.isDevServer()) {
      if (sp.isTestServer()) { // 测试服
        if (https) {
          host = imUrl ? HostConfig.FILE_HOST_TEST_IM
              : sp.getFileHttpsHost();
        } else {
          host = imUrl ? HostConfig.FILE_HOST_TEST_IM
              : sp.getFileHost();
        }
      } else {
        if (https) {
          host = sp.getFileHttpsHost();
        } else {
          host = sp.getFileHost();
        }
      }
    } else {
      if (https) {
        host = imUrl ? HostConfig.FILE_HOST_IM : sp.getFileHttpsHost();
      } else {
        host = imUrl ? HostConfig.FILE_HOST_IM : sp.getFileHost();
      }
    }
    return host + apiInterface + "?";
  }

  public static String getRequestParam(String apiInterface,
      HashMap<String, Object> reqParams, boolean https, String bodySign) throws TokenException {
    // Adds the common keys into the caller's map (creating one when it is null), so a map passed
    // in comes back holding them. A null token is allowed only for "/auth"; any other path throws
    // TokenException.
    String token = BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
    if (reqParams == null) {
      reqParams = new HashMap<>();
    }
    reqParams.put("appKey", BTEngine.singleton().getConfig().getAppKey());
    if (token != null) {
      reqParams.put("token", token);
    } else {
      if (!"/auth".equals(apiInterface)) {
        throw new TokenException("url: " + apiInterface + "  but token is null");
      }
    }
    reqParams.put("versionCode", AddParamsRequestInterceptor.API_VERSION_CODE);
    reqParams.put("channel", BTEngine.singleton().getChannel());
    reqParams.put("protocol", https ? 1 : 0);
    reqParams.put("nonce_str", RandomUtils.getRandomString(32));
    // The timestamp uses the corrected server time, so a device clock that is off by more than a
    // minute does not affect it.
    long timeSt = getCurrentServerTime();
    reqParams.put("timestamp", String.valueOf(timeSt));
    if (!TextUtils.isEmpty(bodySign)) {
      reqParams.put("bodySign", bodySign);
    }
    // Entries with a null or empty key or value are left out of both the query and the signature.
    List<String> values = new ArrayList<>();
    StringBuilder queryString = new StringBuilder();
    // Query order follows HashMap iteration order, which can differ from the order the keys were
    // put in; only the signature depends on a fixed order.
    for (Map.Entry<String, Object> entry : reqParams.entrySet()) {
      if (entry == null) {
        continue;
      }
      if (entry == null || entry.getValue() == null) {
        continue;
      }
      String key = entry.getKey();
      String value = entry.getValue().toString();
      if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        continue;
      }
      values.add(value);
      if (0 == queryString.length()) {
        queryString.append(key);
        queryString.append("=");
        queryString.append(value);
      } else {
        queryString.append("&");
        queryString.append(key);
        queryString.append("=");
        queryString.append(value);
      }
    }
    String signStr = "";
    if (values.size() > 1) {
      // Only the values are sorted, as Strings, and the keys are not part of the signature.
      // Example: values "b1" and "a2" sort to "a2", "b1", which gives signStr "a2b1" before URI
      // decoding.
      Collections.sort(values, new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
          if (null == lhs) {
            lhs = "";
          }
          if (null == rhs) {
            rhs = "";
          }
          return lhs.compareTo(rhs);
        }
      });
    }
    for (String param : values) {
      // Each value is URI-decoded before it is concatenated, so the signature is built from
      // decoded text while the query keeps the values as they were put in the map.
      signStr += BTUriUtils.paramURIDecode(param);
    }
    String sign = BTEngine.singleton().native_getSign(signStr);
    // sign always comes last, with a leading "&", after all the other parameters.
    queryString.append("&" + "sign=" + sign);
    return queryString.toString();
  }

  /**
   * Keeps a copy of one async result so it can be delivered later on the main handler.
   */
  private static class AfterResponseRunnable implements Runnable {

    private OnResponseListener listener;

    private String cmd;

    private int requestID;

    private int resultCode;

    private Object retBody;

    private Map<String, Object> params;

    AfterResponseRunnable(String cmd, int requestID, int resultCode, Object retBody,
        Map<String, Object> params, OnResponseListener listener) {
      this.cmd = cmd;
      this.requestID = requestID;
      this.resultCode = resultCode;
      this.retBody = retBody;
      this.params = params;
      this.listener = listener;
    }

    @Override
    public void run() {
      // Message.obtain reuses a pooled message. getData creates its Bundle, and afterResponse
      // receives that same Bundle before the message is sent, so any entries the listener adds go
      // out with the broadcast.
      Message message = Message.obtain();
      message.arg1 = resultCode;
      Bundle bundle = message.getData();
      // The request params are added first and "requestId" is put afterwards, so "requestId"
      // replaces any param with that same key.
      CloudCommandUtils.addRequestParamToBundle(bundle, params);
      bundle.putInt("requestId", requestID);
      if (listener != null) {
        listener.afterResponse(requestID, message.arg1, retBody, bundle);
      }
      message.obj = retBody;
      CloudCommandUtils.sendCloudCommandMessage(cmd, message);
    }
  }


  /**
   * Set only by initHttpGlobalConfig; stays 0 and null before that.
   */
  public static int mVersionCode = 0;
  public static String mVersionName;

}
