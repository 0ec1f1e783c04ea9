/*
 * Keeps app-wide settings in the private preferences file "common_file": a service address, the
 * times of several remote requests, a cached menu JSON, the privacy policy and a camera failure
 * counter. Each setter writes one key with apply, so the disk write happens asynchronously, while
 * later reads through the same SharedPreferences already see the new value. The timestamp getters
 * return 0 when nothing was stored, so a caller comparing against the current time treats a
 * missing record as very old.
 */
package com.dw.edu.maths.baselibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.privacy.PrivacyPolicy;

public class CommonSp {
    public Context mContext;

    public SharedPreferences mPreferences;

    public CommonSp(Context context) {
        // Holding the application context rather than the one passed in ties this object to the
        // app's lifetime instead of a screen's.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("common_file", Context.MODE_PRIVATE);
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        // Clears every key in this file, including the privacy policy and the camera counter, not
        // only cached responses.
        mPreferences.edit().clear().apply();
    }

    /**
     * 小程序服务地址
     *
     * @param url 小程序服务地址
     */
    public void setMicroProgramServiceUrl(String url) {
        mPreferences.edit().putString("key_microprogram_service_url", url).apply();
    }

    public String getMicroProgramServiceUrl() {
        // Returns an empty string, not null, when no address was saved.
        return mPreferences.getString("key_microprogram_service_url", "");
    }

    /**
     * 记录上次小程序请求时间
     *
     * @param time 上次请求时间
     */
    public void setLastMicroRequestTime(long time) {
        mPreferences.edit().putLong("KEY_MICROPROGRAM_REQUEST_TIME", time).apply();
    }

    public long getLastMicroRequestTime() {
        return mPreferences.getLong("KEY_MICROPROGRAM_REQUEST_TIME", 0);
    }

    /**
     * 记录上次app 检查更新的请求时间
     *
     * @param time 上次请求时间
     */
    public void setLastAppCheckUpdateTime(long time) {
        mPreferences.edit().putLong("KEY_APP_CHECK_UPDATE_REQUEST_TIME", time).apply();
    }

    public long getLastAppCheckUpdateTime() {
        return mPreferences.getLong("KEY_APP_CHECK_UPDATE_REQUEST_TIME", 0);
    }

    /**
     * 记录上次"我的"菜单配置请求时间
     */
    public void setLastMyMenuRequestTime(long time) {
        mPreferences.edit().putLong("KEY_MY_MENU_REQUEST_TIME", time).apply();
    }

    public long getLastMyMenuRequestTime() {
        return mPreferences.getLong("KEY_MY_MENU_REQUEST_TIME", 0);
    }

    /**
     * The last button config response, as JSON.
     */
    public void setMyMenuContent(String content) {
        mPreferences.edit().putString("key_my_menu_content", content).apply();
    }

    /**
     * 隐私政策内容, stored as JSON; null when none was saved or it can't be read.
     */
    public void setPrivacyContent(PrivacyPolicy privacyPolicy) {
        // A null policy stores a null string, which SharedPreferences treats as removing the key,
        // so the next read returns null.
        String content = privacyPolicy == null ? null : GsonUtil.createSimpleGson().toJson(privacyPolicy);
        mPreferences.edit().putString("key_privacy_content", content).apply();
    }

    public PrivacyPolicy getPrivacyContent() {
        String content = mPreferences.getString("key_privacy_content", null);
        // Both a missing key and an empty string stop here, before any parsing.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return GsonUtil.createSimpleGson().fromJson(content, PrivacyPolicy.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * How often the Camera2 page went down; from 3 on the camera page uses the old camera api.
     */
    public int getCameraDownTimes() {
        return mPreferences.getInt("key_camera_down_times", 0);
    }

    public void increaseCameraDownTimes() {
        // Reads the count and then writes it plus one; with nothing stored the first call writes 1
        // and the third writes 3.
        mPreferences.edit().putInt("key_camera_down_times", getCameraDownTimes() + 1).apply();
    }
}
