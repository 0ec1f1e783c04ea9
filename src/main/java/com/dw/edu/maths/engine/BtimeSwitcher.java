package com.dw.edu.maths.engine;

import android.text.TextUtils;

import com.dw.edu.maths.sp.SettingSp;
import com.dw.edu.maths.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BtimeSwitcher {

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
}
