/*
 * Reads and writes app-wide values in the private "persist_file" preferences: version code,
 * WebView user agent, device uuid, OS release, custom host and test flag, mall item count and
 * fetch time, current phone, the phone-state permission flag and privacy dialog state. Version
 * code, user agent and device uuid are cached in public fields after the first read, and their
 * setters update the field before writing. Every other value is read straight from preferences on
 * each call. Writes use apply (written in the background) or commit (written before returning),
 * depending on the key.
 */
package com.dw.edu.maths.baselibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class PersistSp {
	
	/**
	 * Cached version code; a value of 0 or less counts as not loaded, so getVersionCode reads
	 * preferences again.
	 */
	public int mVersionCode = 0;      
    /**
     * Held only in memory: nothing here writes it to preferences, so it stays null until
     * setVersionName runs in this process.
     */
    public String mVersionName = null; 
    public String mUserAgent;
	/**
	 * Starts empty so the first getDeviceUuid call loads the saved value.
	 */
	public String deviceUuid="";
	public SharedPreferences mPreferences;
	public Context mContext;
	
	public PersistSp(Context context) {
		// Uses the application context so this long-lived object does not keep an Activity alive.
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences("persist_file", Context.MODE_PRIVATE);
	}
	
	public String getVersionName() {
        return mVersionName;
	}
	
	public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
	}
	
	public int getVersionCode() {
        // Lazy load; if nothing was saved the stored default 0 is cached, so later calls read
        // preferences again.
        if (mVersionCode <= 0) {
        	mVersionCode = mPreferences.getInt("key_version_code", 0);
        }
        return mVersionCode;
    }
	
	public void setVersionCode(int mVersionCode) {
		 // The field is set before the background apply, so getVersionCode returns the new value
		 // at once.
		 this.mVersionCode = mVersionCode;
		 Editor editor = mPreferences.edit();
         editor.putInt("key_version_code", this.mVersionCode);
         editor.apply();
    }
	
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
		Editor editor = mPreferences.edit();
		editor.putString("webview_user_agent", mUserAgent).apply();
    }
    
    public String getUserAgent() {
    	// Both null and "" trigger a reload; if the key was never saved this returns null.
    	if (TextUtils.isEmpty(mUserAgent)) {
    		mUserAgent = mPreferences.getString("webview_user_agent", null);
    	}
        return mUserAgent;
    }

	/**获取device  uuid*/
	public String getDeviceUuid(){
		if(TextUtils.isEmpty(deviceUuid)){
			// An unsaved key yields "", so every call reads preferences again until a uuid is
			// stored.
			deviceUuid = mPreferences.getString("device_uuid", "");
		}
		return deviceUuid;
	}
	    
	/**保存device  uuid*/
	public void setDeviceUuid(String deviceUuid){
		this.deviceUuid=deviceUuid;
		Editor editor = mPreferences.edit();
		editor.putString("device_uuid", this.deviceUuid);
		// commit writes synchronously, so the uuid is on disk when this method returns.
		editor.commit();
	}
	public String getOSReleaseVersion() {
		return mPreferences.getString("os_release_version", "");
	}

	public void setOSReleaseVersion(String osReleaseVersion) {
		Editor editor = mPreferences.edit();
		editor.putString("os_release_version", osReleaseVersion);
		editor.apply();
	}

	public String getCustomHost() {
		// Falls back to a fixed default host when none has been saved.
		return mPreferences.getString("custom_host", "http://apitest.example");
	}

	public void setCustomHost(String host) {
		Editor editor = mPreferences.edit();
		editor.putString("custom_host", host);
		editor.commit();
	}

	public int getTestCustomIpType() {
		return mPreferences.getInt("is_test_custom_ip", 0);
	}

	public void setIsTestCustom(int is) {
		Editor editor = mPreferences.edit();
		editor.putInt("is_test_custom_ip", is);
		editor.commit();
	}

	public void setMallAreaItemCount(int count) {
		Editor editor = mPreferences.edit();
		editor.putInt("mall_area_item_count", count);
		editor.apply();
	}

	public int getMallAreaItemCount() {
		return mPreferences.getInt("mall_area_item_count", 0);
	}

	public void setLastFetchAreaItemTime(long time) {
		Editor e = mPreferences.edit();
		e.putLong("key_last_fetch_area_item_time", time);
		e.apply();
	}

	/**
	 * 0 means no fetch time has been recorded.
	 */
	public long getLastFetchAreaItemTime() {
		return mPreferences.getLong("key_last_fetch_area_item_time", 0L);
	}

	public void setCurrentUserPhone(String phone) {
		Editor editor = mPreferences.edit();
		editor.putString("key_current_user_phone", phone);
		editor.apply();
	}

	public String getCurrentUserPhone() {
		return mPreferences.getString("key_current_user_phone", "");
	}

	public boolean hasAskPhoneStatePermission() {
		return mPreferences.getBoolean("key_ask_phone_state_permission", false);
	}

	public void setAskPhoneStatePermission(boolean asked) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("key_ask_phone_state_permission", asked);
		editor.apply();
	}

	/**
	 * Privacy dialog state: 0 = show it, 1 = agreed on this device, 2 = confirmed by a logged-in
	 * user.
	 */
	public int isShowPrivacyDialog() {
		return mPreferences.getInt("key_show_privacy_dialog", 0);
	}

	public void setShowPrivacyDialog(int state) {
		Editor editor = mPreferences.edit();
		editor.putInt("key_show_privacy_dialog", state);
		editor.apply();
	}

}
