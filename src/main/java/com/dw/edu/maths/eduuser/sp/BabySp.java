/*
 * Keeps the current baby as JSON in the private "baby_file" preferences, together with an
 * in-memory copy that setCurrentBaby sets and deleteAll clears. When no copy is held, reads fall
 * back to parsing the stored JSON.
 */
package com.dw.edu.maths.eduuser.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.baby.BabyData;

public class BabySp {

    private SharedPreferences mPreferences;
    private Context mContext;
    private BabyData mBabyData = null;


    public BabySp(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("baby_file", Context.MODE_PRIVATE);
    }


    public void deleteAll() {
        mBabyData = null;
        mPreferences.edit().clear().apply();
    }

    /**
     * 保存当前宝贝，传 null 时清除
     */
    public void setCurrentBaby(BabyData currentBaby) {
        // The in-memory copy is set first, so getCurrentBaby returns it at once; a null argument
        // removes the key instead of storing a value.
        mBabyData = currentBaby;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (currentBaby == null) {
            editor.remove("key_current_baby");
        } else {
            editor.putString("key_current_baby", GsonUtil.createSimpleGson().toJson(currentBaby));
        }
        editor.apply();

    }


    /**
     * 获取宝贝实体类
     */
    public BabyData getCurrentBaby() {
        // With no copy held, the stored JSON is parsed on each call and the result is not kept. A
        // missing key passes null to Gson, which yields null, and any parse failure is swallowed
        // and also ends in null.
        if (mBabyData == null) {
            try {
                final String jsonBaby = mPreferences.getString("key_current_baby", null);
                BabyData babyData = GsonUtil.createSimpleGson().fromJson(jsonBaby, BabyData.class);
                return babyData;
            } catch (Exception e) {
            }
        } else {
            return mBabyData;
        }
        return null;
    }


    public void setLastRefreshBabyListTime(long time) {
        mPreferences.edit().putLong("key_last_refresh_babylist", time).apply();
    }

    public long getLastRefreshBabyListTime() {
        return mPreferences.getLong("key_last_refresh_babylist", 0);
    }

}
