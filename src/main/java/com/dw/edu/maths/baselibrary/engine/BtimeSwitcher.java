package com.dw.edu.maths.baselibrary.engine;

import android.os.Build;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.sp.SettingSp;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BtimeSwitcher {

    /**
     * Set to keep HTTP DNS off (plain system DNS, platform SSL factory) whatever the server says.
     */
    public static boolean disallowHttpDns = false;

    /**
     * 服务器端返回的app的一些配置信息
     */
    public static HashMap<String, String> getAppInfo() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        String appInfo = settingSp.getSerAppInfo();
        if (!TextUtils.isEmpty(appInfo)) {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(appInfo, type);
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    /**
     * True only when the key is present and its value parses to the integer 1. A missing key, a
     * non-numeric value or a missing map gives false.
     */
    public static boolean allowHttpsFailedTrust() {
        HashMap<String, String> map = getAppInfo();
        if (map != null && map.containsKey("https_failed_trust_allowed")) {
            String tmp = map.get("https_failed_trust_allowed");
            try {
                int flag = Integer.valueOf(tmp);
                if (flag == 1) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static boolean isHttpUrlConnection() {
        return true;
    }

    /**
     * HTTP DNS is used only when the server switches it on (app info "httpdns_open" = 1) and it is
     * not disallowed here.
     */
    public static boolean isHttpDNSOpen() {
        if (disallowHttpDns) {
            return false;
        }
        HashMap<String, String> map = getAppInfo();
        return map != null && "1".equals(map.get("httpdns_open"));
    }

    /**
     * The Camera2 api exists from Android 5.0 (API 21).
     */
    public static boolean isSupportCamera2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
