/*
 * Stores app settings in the private "setting" preferences: the server app info, module flag and
 * switch strings, the relationship list and update version info saved as Gson JSON, a log-flow
 * timestamp and feedback contacts. String and object values are cached in public fields after the
 * first read, and deleteAll clears both the file and those caches. mCauseGcTime lives only in
 * memory. hasNewVersion compares the stored update item's last version code with the version code
 * from PersistSp, reached through BTEngine's SpMgr.
 */
package com.dw.edu.maths.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dw.edu.maths.dto.baby.RelationshipCode;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.view.update.UpdateVersionItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingSp {

	public int mCcdVersion;
	public SharedPreferences mPreferences;
    public String mSerAppInfo;
    public String mModuleFlag;
    public String mModuleSwitch;
    public UpdateVersionItem mUpdateVersionItem = null;
    public long mCauseGcTime = 0;

	public List<RelationshipCode> mRelationshipList = null;
	
	public SettingSp(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
	
	public int getCcdVersion() {
    	// Reads preferences on every call and overwrites the field, so the field acts only as the
    	// last value read.
    	mCcdVersion = mPreferences.getInt("ccd_version", 0);
        return mCcdVersion;
    }
    
    public void setCcdVersion(int value) {
        mCcdVersion = value;
		Editor editor = mPreferences.edit();
		editor.putInt("ccd_version", mCcdVersion);
		editor.commit();
    }
    
    public long getCauseGcTime(){
    	return mCauseGcTime;
    }

    public void setCauseGcTime(long mCauseGcTime){
    	// Kept only in memory; nothing here persists it.
    	this.mCauseGcTime = mCauseGcTime;
    }
    
    public String getSerAppInfo() {
    	// Lazy cache; an empty or missing value leads to another read on the next call.
    	if (TextUtils.isEmpty(mSerAppInfo)) {
    		mSerAppInfo = mPreferences.getString("ser_appinfo", null);
    	}
        return mSerAppInfo;
    }
    
    public void setSerAppInfo(String info) {
    	mSerAppInfo = info;
		Editor editor = mPreferences.edit();
    	// An empty value removes the key rather than storing "", so the getter returns null
    	// afterwards.
    	if (!TextUtils.isEmpty(info)) {
    		editor.putString("ser_appinfo", mSerAppInfo);
    	} else {
    		editor.remove("ser_appinfo");
    	}
		editor.commit();
    }
    
    public String getModuleFlag() {
    	if (TextUtils.isEmpty(mModuleFlag)) {
    		mModuleFlag = mPreferences.getString("module_flag", null);
    	}
        return mModuleFlag;
    }
    
    public void setModuleFlag(String flag) {
    	mModuleFlag = flag;
		Editor editor = mPreferences.edit();
    	if (!TextUtils.isEmpty(flag)) {
    		editor.putString("module_flag", mModuleFlag);
    	} else {
    		editor.remove("module_flag");
    	}
		editor.commit();
    }
    public String getModuleSwitch() {
    	if (TextUtils.isEmpty(mModuleSwitch)) {
    		mModuleSwitch = mPreferences.getString("module_switch", null);
    	}
    	return mModuleSwitch;
    }
    
    public void setModuleSwitch(String switchInfo) {
    	mModuleSwitch = switchInfo;
    	Editor editor = mPreferences.edit();
    	if (!TextUtils.isEmpty(switchInfo)) {
    		editor.putString("module_switch", mModuleSwitch);
    	} else {
    		editor.remove("module_switch");
    	}
    	editor.commit();
    }
	public void setLastLogFlowTime() {
		Editor editor = mPreferences.edit();
		// Records the current wall-clock time in milliseconds.
		editor.putLong("key_last_log_flow_time", System.currentTimeMillis());
		editor.apply();
	}

	public long getLastFlowTime() {
		return mPreferences.getLong("key_last_log_flow_time", 0L);
	}

	public synchronized List<RelationshipCode> getRelationshipList(boolean firstGet) {
		// A cached list is returned without touching preferences; the method is synchronized with
		// the setter so the cache and the stored JSON change together.
		if (mRelationshipList != null) {
			return mRelationshipList;
		}
		String json = mPreferences.getString("relationshipList", "");
		if (TextUtils.isEmpty(json)) {
			// With nothing stored and firstGet true, this asks the common manager to refresh the
			// client config; either way this call returns null.
			if (firstGet) {
				BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
			}
			return null;
		}
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<RelationshipCode>>(){}.getType();
        try {
			// If parsing throws, mRelationshipList stays null, so null is returned and the next
			// call parses again.
			mRelationshipList = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mRelationshipList;
	}
	
	public synchronized void setRelationshipList(List<RelationshipCode> value) {
		// The cache is set before serializing; a null list, or a failed serialization that leaves
		// json as "", removes the stored key instead.
		mRelationshipList = value;
		String json = "";
		if (mRelationshipList != null) {
			try {
				Type type = new TypeToken<ArrayList<RelationshipCode>>(){}.getType();
				json = GsonUtil.createGson().toJson(mRelationshipList, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Editor editor = mPreferences.edit();
		if (!TextUtils.isEmpty(json)) {
			editor.putString("relationshipList", json);
		} else {
			editor.remove("relationshipList");
		}
		editor.commit();
	}

	public void setFeedbackContact(List<String> list) {
		String json = null;
		// A null or empty list stores null; putString with null is treated by SharedPreferences as
		// removing the key.
		if (list != null && !list.isEmpty()) {
			json = GsonUtil.createSimpleGson().toJson(list);
		}
		mPreferences.edit().putString("key_feedback_contact", json).apply();
	}

	public List<String> getFeedbackContact() {
		String json = mPreferences.getString("key_feedback_contact", null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		List<String> result = null;
		try {
			// A parse failure is swallowed and null is returned, the same as when nothing is
			// stored.
			Type type = new TypeToken<List<String>>(){}.getType();
			result = GsonUtil.createSimpleGson().fromJson(json, type);
		} catch (Exception ignored) {
		}
		return result;
	}
    /**
	 * 获得存储更新版本信息
	 */
    public UpdateVersionItem getUpdateVersionItem(){
    	// Returns the cached item; otherwise it is built from the stored JSON.
    	if(this.mUpdateVersionItem!=null){
    		return mUpdateVersionItem;
    	}
    	String jsonUpdateVersion= mPreferences.getString("update_version", null);
		if (jsonUpdateVersion != null && jsonUpdateVersion.length() > 0) {
			Gson gson = GsonUtil.createGson();
			try {
				mUpdateVersionItem = gson.fromJson(jsonUpdateVersion, UpdateVersionItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // A parse failure gives an empty item, so this method never returns null.
            if (mUpdateVersionItem == null) {
                mUpdateVersionItem = new UpdateVersionItem();
            }
			return mUpdateVersionItem;
		}
		// With no stored JSON, a fresh empty item is cached and returned.
		this.mUpdateVersionItem=new UpdateVersionItem();
		return mUpdateVersionItem;
	}
    /**
	 * 存储更新版本信息
	 */
	public void setUpdateVersionItem(UpdateVersionItem item){
		// A null item is ignored, leaving both the cache and the stored JSON unchanged.
		if(item==null){
			return;
		}
		this.mUpdateVersionItem=item;
		String jsonUpdateVersion =GsonUtil.createGson().toJson(mUpdateVersionItem);
		Editor editor = mPreferences.edit();
		editor.putString("update_version", jsonUpdateVersion);
		editor.apply();
	}

	public boolean hasNewVersion() {
		UpdateVersionItem item = getUpdateVersionItem();
		if (item != null) {
			int versionCode = BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode();
			// Example: a stored last version code of 120 against an installed 118 returns true;
			// equal codes return false.
			if (item.getLastVersionCode() > versionCode) {
				return true;
			}
		}
		return false;
	}

	public void deleteAll() {
		// Clears the file, then resets the caches so the getters read storage again; mCauseGcTime
		// and mCcdVersion are not reset.
		mPreferences.edit().clear().apply();
		mSerAppInfo = null;
		mModuleFlag = null;
		mModuleSwitch = null;
		mRelationshipList = null;
		mUpdateVersionItem = null;
	}

}
