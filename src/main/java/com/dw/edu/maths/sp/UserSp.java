/*
 * Keeps the signed-in user's data in the private "user" preferences: the UserData object as Gson
 * JSON with its phone encoded by PwdMaker, the logout flag, an update timestamp, a contact string
 * and a password-set flag. getUser and isLogout cache their results in public fields, and the
 * matching setters refresh those fields before writing. Saving a non-null user also removes the
 * offline-keeping phone key. deleteAll clears the file and both caches.
 */
package com.dw.edu.maths.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dw.edu.maths.dto.user.UserData;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.PwdMaker;
import com.google.gson.Gson;

public class UserSp {
	
    /**
     * A Boolean so that null means not loaded yet; when nothing is stored it defaults to true,
     * i.e. logged out.
     */
    public Boolean mIsLogout;
    public UserData mUserData = null;
    public SharedPreferences mPreferences;
	
	public UserSp(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
	
	public void clearOfflineKeepingUserData() {
		Editor editor = mPreferences.edit();
		editor.remove("offline_keeping_phone");
		editor.apply();
	}
    
    public UserData getUser() {
        if (mUserData != null) {
            return mUserData;
        }
        String jsonUser = mPreferences.getString("user_data", "");
        // An empty string means no user is saved; setUser(null) writes exactly that.
        if (jsonUser.length() <= 0) {
            return  null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            mUserData = gson.fromJson(jsonUser, UserData.class);
			// Decodes the stored phone after parsing, so the cached object holds the plain value,
			// matching what setUser keeps in memory.
			if (!TextUtils.isEmpty(mUserData.getPhone())) {
				mUserData.setPhone(PwdMaker.decodePhone(mUserData.getPhone()));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserData;
    }

    public void setUser(UserData userData){
        mUserData=userData;
        // A null user is stored as "", which getUser reads back as null.
        String str = "";
		String phone = "";
		if (userData != null) {
			phone = userData.getPhone();
		}
        if (userData != null) {
			// the phone is stored encoded; the in-memory object keeps the plain value
			if (!TextUtils.isEmpty(phone)) {
				userData.setPhone(PwdMaker.encodePhone(phone));
			}
            str = GsonUtil.createGson().toJson(userData);
			// mUserData is the same instance as userData, so restoring the phone here also
			// restores it in the cache after serialization.
			userData.setPhone(phone);
        }
		Editor editor = mPreferences.edit();
        editor.putString("user_data", str);
		editor.commit();
        // Only when a user was actually saved is the offline-keeping phone dropped.
        if (mUserData != null) {
            clearOfflineKeepingUserData();
        }
    }

    public boolean isLogout() {
        if (mIsLogout == null) {
        	// Lazy load; the default true applies until setLogout is called.
        	mIsLogout = mPreferences.getBoolean("islogout", true);
        }
        return mIsLogout;
    }

    public void setLogout(boolean isLogout) {
        mIsLogout = isLogout;
		Editor editor = mPreferences.edit();
        editor.putBoolean("islogout", mIsLogout);
		editor.commit();
    }
	public void setUpdateUserDataTime() {
		Editor editor = mPreferences.edit();
		editor.putLong("key_update_user_data", System.currentTimeMillis());
		editor.apply();
	}
	public long getUpdateUserDataTime() {
		return mPreferences.getLong("key_update_user_data", 0L);
	}
	public void setUserContact(String value) {
		Editor editor = mPreferences.edit();
		editor.putString("key_user_contact", value);
		editor.apply();
	}
	public String getUserContact() {
		return mPreferences.getString("key_user_contact", null);
	}
	public void setUserSetPwd(boolean set) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("key_user_if_set_pwd", set);
		editor.apply();
	}
	public boolean getUserSetPwd() {
		return mPreferences.getBoolean("key_user_if_set_pwd", false);
	}

	public void deleteAll() {
		// After clearing, isLogout reads true again and getUser returns null until a user is
		// saved.
		mPreferences.edit().clear().apply();
		mIsLogout = null;
		mUserData = null;
	}
}
