package com.dw.edu.maths.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values in "common_file", each written asynchronously with apply.
 */
public class CommonSp {
    public Context mContext;

    public SharedPreferences mPreferences;

    public CommonSp(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("common_file", Context.MODE_PRIVATE);
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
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
        // Empty string when never set.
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
        // 0 means no request has been recorded.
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
        // 0 means no check has been recorded.
        return mPreferences.getLong("KEY_APP_CHECK_UPDATE_REQUEST_TIME", 0);
    }
}
