package com.dw.edu.maths.baselibrary.qbb_fun.farm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.file.FarmData;
import com.dw.edu.maths.edubean.file.FileConfigRes;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.file.FileType;

import java.util.List;
import java.util.Locale;

/**
 * Holds the server's file configuration: the file farms (where stored files are served from and
 * which cache sizes exist) and the file types (id and extension). The last configuration received
 * is kept in preferences, so it is known again on the next start before the server is asked.
 */
public class FarmMgr {
    private static final String PREF_NAME = "farm_config";
    private static final String KEY_CONFIG = "file_config";
    private static FarmMgr sInstance;

    private FileConfigRes mConfig;

    public static synchronized FarmMgr getInstance() {
        if (sInstance == null) {
            sInstance = new FarmMgr();
            sInstance.load();
        }
        return sInstance;
    }

    /** Takes the file configuration from the server (/file/config) and keeps it. */
    public synchronized void setFileConfig(FileConfigRes config) {
        if (config == null) {
            return;
        }
        mConfig = config;
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            sp.edit().putString(KEY_CONFIG, GsonUtil.createGson().toJson(config)).apply();
        }
    }

    /** The farm of the file's farm name, or the first farm when the file names none. */
    public synchronized FarmData getFarm(FileData fileData) {
        List<FarmData> farms = mConfig == null ? null : mConfig.getFarmDataList();
        if (fileData == null || farms == null || farms.isEmpty()) {
            return null;
        }
        String farm = fileData.getFarm();
        if (TextUtils.isEmpty(farm)) {
            return farms.get(0);
        }
        for (FarmData farmData : farms) {
            if (farmData != null && farm.equals(farmData.getFarm())) {
                return farmData;
            }
        }
        return null;
    }

    public synchronized FileType getFileType(Integer fileType) {
        List<FileType> types = mConfig == null ? null : mConfig.getFileTypeList();
        if (fileType == null || types == null) {
            return null;
        }
        for (FileType type : types) {
            if (type != null && fileType.equals(type.getFileType())) {
                return type;
            }
        }
        return null;
    }

    /** The file type id whose extension matches ext (".jpg" or "jpg", any case), else null. */
    public synchronized Integer getFileTypeByExt(String ext) {
        List<FileType> types = mConfig == null ? null : mConfig.getFileTypeList();
        if (TextUtils.isEmpty(ext) || types == null) {
            return null;
        }
        String want = normalize(ext);
        for (FileType type : types) {
            if (type != null && type.getExt() != null && want.equals(normalize(type.getExt()))) {
                return type.getFileType();
            }
        }
        return null;
    }

    private static String normalize(String ext) {
        String e = ext.trim().toLowerCase(Locale.US);
        return e.startsWith(".") ? e.substring(1) : e;
    }

    private void load() {
        SharedPreferences sp = getPrefs();
        String json = sp == null ? null : sp.getString(KEY_CONFIG, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                mConfig = GsonUtil.createGson().fromJson(json, FileConfigRes.class);
            } catch (Exception e) {
                mConfig = null;
            }
        }
    }

    private static SharedPreferences getPrefs() {
        Context context = BTEngine.singleton().getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
