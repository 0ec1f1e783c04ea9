/*
 * Keeps app settings in the private "setting" SharedPreferences file, each value under its own
 * key, with JSON text built through GsonUtil for lists and for the update record. Several values
 * are mirrored in fields: getters fill the field from storage when it is empty, and setters update
 * the field and storage together, so a read after a set sees the new value without parsing again.
 * deleteAll wipes the file and drops those cached fields, so the next reads go back to storage.
 * The relationship list getter and setter are synchronized on the instance and share
 * mRelationshipList.
 */
package com.dw.edu.maths.baselibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.view.update.UpdateVersionItem;
import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingSp {
    private int mCcdVersion;
    private SharedPreferences mPreferences;

    private String mSerAppInfo;
    private UpdateVersionItem mUpdateVersionItem = null;

    private long mCauseGcTime = 0;

    private List<RelationshipCode> mRelationshipList = null;

    public SettingSp(Context context) {
        final Context appContext = context.getApplicationContext();
        mPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Always reads storage again, defaulting to 0 when the key is absent, so the field only copies
     * the last value read or written.
     */
    public int getCcdVersion() {
        mCcdVersion = mPreferences.getInt("ccd_version", 0);
        return mCcdVersion;
    }

    /**
     * Uses commit, which writes to disk before returning, unlike the apply used by the other
     * setters; the boolean it returns is ignored.
     */
    public void setCcdVersion(int ccdVersion) {
        mCcdVersion = ccdVersion;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("ccd_version", mCcdVersion);
        editor.commit();
    }

    /**
     * Only a non-empty value is cached. While the field is null or empty, every call reads
     * "ser_appinfo" again, and that read may still return null.
     */
    public String getSerAppInfo() {
        if (TextUtils.isEmpty(mSerAppInfo)) {
            mSerAppInfo = mPreferences.getString("ser_appinfo", null);
        }
        return mSerAppInfo;
    }

    /**
     * A null or empty value removes the key instead of storing an empty string, which matches the
     * getter treating empty as absent.
     */
    public void setSerAppInfo(String appInfo) {
        mSerAppInfo = appInfo;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(mSerAppInfo))
            editor.putString("ser_appinfo", mSerAppInfo);
        else
            editor.remove("ser_appinfo");
        editor.apply();
    }


    /**
     * Returns the cached list when there is one; otherwise it parses "relationshipList". When
     * nothing is stored it returns null and, if request is true, asks the common manager to
     * refresh client config, so callers must handle null. A parse failure is printed and also
     * gives null, and the next call tries parsing again.
     */
    public synchronized List<RelationshipCode> getRelationshipList(boolean request) {
        if (mRelationshipList != null) {
            return mRelationshipList;
        }
        //获取字段
        String json = mPreferences.getString("relationshipList", "");
        if (TextUtils.isEmpty(json)) {
            if (request) {
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }
            return null;
        }
        Gson gson = GsonUtil.createGson();
        // The anonymous TypeToken subclass captures the generic ArrayList<RelationshipCode> type,
        // so Gson builds RelationshipCode elements rather than maps.
        Type listType = new TypeToken<ArrayList<RelationshipCode>>() {
        }.getType();
        try {
            mRelationshipList = gson.fromJson(json, listType);
        } catch (Exception e) {
            //捕获异常，防止崩溃
            e.printStackTrace();
        }
        return mRelationshipList;
    }

    /**
     * Caches the list before storing its JSON. A null list, or a serialization that throws, leaves
     * json empty, so the key is removed while the cache still holds the given list.
     */
    public synchronized void setRelationshipList(List<RelationshipCode> list) {
        mRelationshipList = list;
        //对象字符化
        String json = "";
        if (list != null) {
            try {
                Type listType = new TypeToken<ArrayList<RelationshipCode>>() {
                }.getType();
                json = GsonUtil.createGson().toJson(list, listType);
            } catch (Exception e) {
                //捕获异常，防止崩溃
                e.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        if (!TextUtils.isEmpty(json))
            editor.putString("relationshipList", json);
        else
            editor.remove("relationshipList");
        editor.apply();
    }

    /**
     * A null or empty list stores null, which SharedPreferences treats as removing the key; any
     * other list is saved as a JSON array.
     */
    public void setFeedbackContact(List<String> contacts) {
        String contact = null;
        if (contacts != null && !contacts.isEmpty()) {
            contact = GsonUtil.createSimpleGson().toJson(contacts);
        } else {
            contact = null;
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("key_feedback_contact", contact).apply();
    }

    /**
     * Returns null both for a missing or empty value and for text that Gson cannot parse, because
     * that exception is swallowed.
     */
    public List<String> getFeedbackContact() {
        String contacts = mPreferences.getString("key_feedback_contact", null);
        if (TextUtils.isEmpty(contacts))
            return null;

        List<String> result = null;
        try {
            result = GsonUtil.createSimpleGson().fromJson(contacts,
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Never returns null. A missing value, or one that fails to parse, gives a fresh default
     * UpdateVersionItem, which is cached but not written back to storage.
     */
    public UpdateVersionItem getUpdateVersionItem() {
        if (mUpdateVersionItem != null) {
            return mUpdateVersionItem;
        }

        String json = mPreferences.getString("update_version", null);
        if (json == null || json.length() <= 0) {
            mUpdateVersionItem = new UpdateVersionItem();
            return mUpdateVersionItem;
        }
        Gson gson = GsonUtil.createGson();
        try {
            mUpdateVersionItem = gson.fromJson(json, UpdateVersionItem.class);
        } catch (Exception e) {
            //捕获异常，防止崩溃
            e.printStackTrace();
        }
        if (mUpdateVersionItem == null) {
            mUpdateVersionItem = new UpdateVersionItem();
        }
        return mUpdateVersionItem;
    }

    /**
     * A null argument is ignored, leaving both the cache and the stored JSON unchanged.
     */
    public void setUpdateVersionItem(UpdateVersionItem updateVersionItem) {
        if (updateVersionItem == null) {
            return;
        }
        mUpdateVersionItem = updateVersionItem;
        String json = GsonUtil.createGson().toJson(mUpdateVersionItem);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("update_version", json);
        editor.apply();
    }

    /**
     * Compares the stored latest version code with the installed code kept in the persist
     * preferences. For example, 12 against 10 gives true, while equal codes give false.
     */
    public boolean hasNewVersion() {
        UpdateVersionItem updateVersionItem = getUpdateVersionItem();
        return updateVersionItem != null && updateVersionItem.getLastVersionCode() > BTEngine.singleton().getSpMgr().getPersistSp()
                .getVersionCode();
    }

    public void setTeacherUrl(String teacherUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("key_teacher_url", teacherUrl).apply();
    }

    public String getTeacherUrl() {
        return mPreferences.getString("key_teacher_url", "");
    }

    /**
     * Clears every key in this file and resets the three cached objects so their getters reload;
     * mCcdVersion is not reset, but its getter reads storage anyway.
     */
    public void deleteAll() {
        mPreferences.edit().clear().apply();
        mSerAppInfo = null;
        mRelationshipList = null;
        mUpdateVersionItem = null;
    }
}
