/*
 * Static helpers for the log hub. They read device and network facts (device id, subscriber id,
 * operator name, connectivity), read manifest meta-data, compress text with gzip and Base64, and
 * post JSON over HTTP. Each helper catches its own exceptions and returns null, false or a default
 * instead of throwing, so callers test the result rather than catch. No helper keeps state between
 * calls.
 */
package com.dw.loghub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class LogHubUtil {
    private static final String TAG = "LogHubUtil";

    /**
     * Null when the permission is missing or the device gives no id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Any failure, such as a SecurityException raised by the platform, returns null instead of
        // propagating.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        // Same pattern as getIMEI: a SecurityException or any other failure gives null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getSubscriberId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNetOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or any exception gives null.
            return tm != null ? tm.getNetworkOperatorName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The install channel from the manifest meta-data "logChannel"; the app sets its own later.
     */
    public static String getChannel(Context context) {
        // An absent or empty value returns the empty-string default rather than null.
        return getMetaData(context, "logChannel", "");
    }

    public static boolean networkIsAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No connectivity service or no active network gives false, and so does a network that
            // exists but is not yet connected.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gzip of the UTF-8 text, Base64 encoded; null when compressing fails.
     */
    public static String compressForGzip(String str) {
        if (str == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(str.getBytes("UTF-8"));
            // close finishes the gzip stream and writes its trailer, so bos must be read after it,
            // not before.
            gzip.close();
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the JSON body and returns the response text for a 2xx answer, otherwise null. In test
     * mode the exchange is written to the debug log.
     */
    public static String postUploadJson(String url, String body, boolean isTest) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 seconds. The call blocks the calling thread, and Android refuses
            // network calls on the main thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body is sent as zero bytes.
            byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            // Sends the request and waits for the status. For example, 204 goes on and returns an
            // empty string, while 404 or 500 returns null without reading the body.
            int code = conn.getResponseCode();
            if (isTest) {
                DebugLogger.d(TAG, "post " + url + " -> " + code);
            }
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the response in 4 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            String result = bos.toString("UTF-8");
            if (isTest) {
                DebugLogger.d(TAG, "response: " + result);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Values of any type are turned into text, so an integer meta-data value 5 gives "5".
            // An empty result falls back to def.
            if (metaData != null && metaData.get(key) != null) {
                String value = String.valueOf(metaData.get(key));
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
