/*
 * Stores the currently selected baby as JSON in "baby_file", alongside an in-memory copy, plus the
 * time the baby list was last refreshed. setCurrentBaby updates both copies together, and
 * getCurrentBaby prefers the memory copy and falls back to parsing the file. deleteAll drops the
 * memory copy as well as the file, so no earlier baby is returned afterwards.
 */
package com.dw.edu.maths.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.util.GsonUtil;

public class BabySp {
    public Context mContext;

    public SharedPreferences mPreferences;
    public BabyData mBabyData = null;

    public BabySp(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("baby_file", Context.MODE_PRIVATE);
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        mBabyData = null;
        mPreferences.edit().clear().apply();
    }


    public void setCurrentBaby(BabyData babyData) {
        mBabyData = babyData;
        SharedPreferences.Editor editor = mPreferences.edit();
        // Null removes the stored entry, so the file and the cache agree that there is no baby.
        if (babyData == null) {
            editor.remove("key_current_baby");
        } else {
            String json = GsonUtil.createSimpleGson().toJson(babyData);
            editor.putString("key_current_baby", json);
        }
        editor.apply();
    }

    /**
     * 获取当前选择的宝宝
     *
     * @return 当前宝宝数据
     */
    public BabyData getCurrentBaby() {
        BabyData babyData = mBabyData;
        // The parsed result is not stored into mBabyData, so each call with an empty cache parses
        // the file again.
        if (babyData == null) {
            try {
                String json = mPreferences.getString("key_current_baby", null);
                // Any exception thrown while reading or parsing leaves babyData null, so the
                // caller gets null instead of an error.
                babyData = GsonUtil.createSimpleGson().fromJson(json, BabyData.class);
            } catch (Exception ex) {
                // 解析失败时返回 null
            }
        }
        return babyData;
    }

    /**
     * 设置上次刷新宝宝列表时间
     *
     * @param time 上次刷新宝宝列表时间
     */
    public void setLastRefreshBabyListTime(long time) {
        mPreferences.edit().putLong("key_last_refresh_babylist", time).apply();
    }

    /**
     * 获取上次刷新宝宝列表时间
     *
     * @return 上次刷新宝宝列表时间
     */
    public long getLastRefreshBabyListTime() {
        // Returns 0 when no refresh time was ever recorded.
        return mPreferences.getLong("key_last_refresh_babylist", 0);
    }
}
