/*
 * Stores the signed-in user's data, WeChat auth info, SNS profile and WeChat account as JSON in
 * the "user" preferences file, next to plain flags for logout state, login type, contact, password
 * setting and last update time. Each object getter returns its cached field when set; otherwise it
 * parses the stored JSON and keeps the result. Each setter replaces the cached field and writes
 * the JSON. deleteAll empties the file and every cached field, so later reads fall back to their
 * defaults.
 */
package com.dw.edu.maths.eduuser.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.engine.WeiXinAuthInfo;
import com.google.gson.Gson;

public class UserSp {

    private SharedPreferences mPreferences;

    /**
     * Boxed so that null can mean "not read yet"; isLogout loads it lazily and deleteAll resets it
     * to null.
     */
    private Boolean mIsLogout;

    private UserData mUserData = null;
    private WeiXinAuthInfo mWeiXinAuthInfo = null;
    private SNSUserDetail mSnsUserInfo = null;
    private WeiXinAccount mWeiXinAccount = null;


    public UserSp(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Called by setUser once a non-null user is saved, which drops the "offline_keeping_phone"
     * entry.
     */
    public void clearOfflineKeepingUserData() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove("offline_keeping_phone");
        editor.apply();
    }

    public UserData getUser() {
        if (mUserData != null) {
            return mUserData;
        }

        String gsonStr = mPreferences.getString("user_data", "");
        // setUser(null) stores an empty string, so an empty value is treated the same as no saved
        // user.
        if (gsonStr.length() <= 0) {
            return null;
        }

        Gson gson = GsonUtil.createGson();
        try {
            mUserData = gson.fromJson(gsonStr, UserData.class);
            // The phone is stored in its PwdMaker.encodePhone form, so decodePhone turns it back
            // before the object is cached. A parse failure is only logged, and null is then
            // returned.
            if(!TextUtils.isEmpty(mUserData.getPhone()))
                mUserData.setPhone(PwdMaker.decodePhone(mUserData.getPhone()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserData;
    }

    public void setUser(UserData userData) {
        mUserData = userData;
        String gsonStr = "";
        // Keeps the caller's plain phone so it can be put back on the same object after
        // serialising.
        final String realPhone = userData != null ? userData.getPhone() : "";

        if (userData != null) {
            if(!TextUtils.isEmpty(realPhone)) {
                // The phone is swapped for its encoded form only for the toJson call and restored
                // right after. The cached object and the caller's object therefore keep the plain
                // phone, while the file holds the encoded one.
                userData.setPhone(PwdMaker.encodePhone(realPhone));
            }
            Gson gson = GsonUtil.createGson();
            gsonStr = gson.toJson(userData);
            userData.setPhone(realPhone);
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("user_data", gsonStr);
        editor.apply();
        // Saving a non-null user also removes the offline-kept phone entry.
        if (mUserData != null) {
            clearOfflineKeepingUserData();
        }
    }

    public boolean isLogout() {
        if (mIsLogout == null) {
            // With no stored flag, the user counts as logged out, since the default is true.
            mIsLogout = mPreferences.getBoolean("islogout", true);
        }
        return mIsLogout;
    }

    public void setLogout(boolean isLogout) {
        mIsLogout = isLogout;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("islogout", mIsLogout);
        editor.apply();
    }

    public void setUpdateUserDataTime() {
        // Stores the current wall-clock time in milliseconds; getUpdateUserDataTime returns 0
        // until this has run.
        mPreferences.edit().putLong("key_update_user_data", System.currentTimeMillis()).apply();

    }

    public long getUpdateUserDataTime() {
        return mPreferences.getLong("key_update_user_data", 0);
    }

    public void setUserContact(String contact) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("key_user_contact", contact);
        editor.apply();
    }

    public String getUserContact() {
        return mPreferences.getString("key_user_contact", null);
    }

    public void setUserSetPwd(boolean isSetPwd) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean("key_user_if_set_pwd", isSetPwd);
        edit.apply();
    }

    public boolean getUserSetPwd() {
        return mPreferences.getBoolean("key_user_if_set_pwd", false);
    }

    public int getLoginType(){
        return mPreferences.getInt("login_type",0);
    }

    public void setLoginType(int loginType){
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt("login_type", loginType);
        edit.apply();
    }

    public WeiXinAuthInfo getWeiXinAuthInfo() {
        if (mWeiXinAuthInfo != null) {
            return mWeiXinAuthInfo;
        }

        String gsonStr = mPreferences.getString("weixin_info", null);
        // A missing or empty entry returns the cached field, which is still null at this point.
        if (TextUtils.isEmpty(gsonStr)) {
            return mWeiXinAuthInfo;
        }

        Gson gson =  GsonUtil.createGson();
        try {
            mWeiXinAuthInfo = gson.fromJson(gsonStr, WeiXinAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWeiXinAuthInfo;
    }

    public void setWeiXinAuthInfo(WeiXinAuthInfo weiXinAuthInfo) {
        mWeiXinAuthInfo = weiXinAuthInfo;
        String gsonStr = "";
        if (weiXinAuthInfo != null) {
            Gson gson = GsonUtil.createGson();
            gsonStr = gson.toJson(weiXinAuthInfo);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // An empty JSON string, which comes from a null argument, removes the key rather than
        // writing an empty value.
        if (!TextUtils.isEmpty(gsonStr))
            editor.putString("weixin_info", gsonStr);
        else
            editor.remove("weixin_info");
        editor.apply();
    }

    public SNSUserDetail getSNSUserInfo() {
        if (mSnsUserInfo != null) {
            return mSnsUserInfo;
        }

        String gsonStr = mPreferences.getString("sns_user_info", null);
        if (TextUtils.isEmpty(gsonStr)) {
            return mSnsUserInfo;
        }

        Gson gson =  GsonUtil.createGson();
        try {
            mSnsUserInfo = gson.fromJson(gsonStr, SNSUserDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSnsUserInfo;
    }

    public void setSNSUserInfo(SNSUserDetail snsUserInfo) {
        mSnsUserInfo = snsUserInfo;
        String gsonStr = "";
        if (mSnsUserInfo != null) {
            Gson gson = GsonUtil.createGson();
            gsonStr = gson.toJson(mSnsUserInfo);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // A null argument writes an empty string here, and getSNSUserInfo reads that back as
        // absent through TextUtils.isEmpty.
        editor.putString("sns_user_info", gsonStr);
        editor.apply();
    }

    public WeiXinAccount getWechatAccount() {
        if (mWeiXinAccount != null) {
            return mWeiXinAccount;
        }

        String gsonStr = mPreferences.getString("sns_wechat_account", null);
        if (TextUtils.isEmpty(gsonStr)) {
            return mWeiXinAccount;
        }

        Gson gson =  GsonUtil.createGson();
        try {
            mWeiXinAccount = gson.fromJson(gsonStr, WeiXinAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWeiXinAccount;
    }

    public void setWechatAccount(WeiXinAccount wechatAccount) {
        mWeiXinAccount = wechatAccount;
        String gsonStr = "";
        if (mWeiXinAccount != null) {
            Gson gson = GsonUtil.createGson();
            gsonStr = gson.toJson(mWeiXinAccount);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // A null argument stores "", which getWechatAccount reads back as null.
        editor.putString("sns_wechat_account", gsonStr);
        editor.apply();
    }

    public void deleteAll() {
        // apply updates the in-memory preferences at once, and the cached fields are reset after
        // it. The next isLogout therefore gives true, and the object getters give null.
        mPreferences.edit().clear().apply();
        mIsLogout = null;
        mUserData = null;
        mWeiXinAuthInfo = null;
        mSnsUserInfo = null;
        mWeiXinAccount = null;
    }
}
