package com.dw.edu.maths.eduim.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IM values shared by all users of the device in "im_common_file": the upload server the file
 * host named (host, area) and when it was last asked.
 */
public class IMCommonSp {
    private final SharedPreferences mPreferences;

    public IMCommonSp(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("im_common_file", Context.MODE_PRIVATE);
    }

    public String getUploadServerHost() {
        return mPreferences.getString("key_upload_server_host", null);
    }

    public void updateUploadServerHost(String host) {
        mPreferences.edit().putString("key_upload_server_host", host).apply();
    }

    /** When the upload server was last asked (ms); 0 when never. */
    public long getUploadServerGetTime() {
        return mPreferences.getLong("key_upload_server_get_time", 0);
    }

    public void updateUploadServerGetTime() {
        mPreferences.edit().putLong("key_upload_server_get_time", System.currentTimeMillis()).apply();
    }

    public void removeUploadServerGetTime() {
        mPreferences.edit().remove("key_upload_server_get_time").apply();
    }

    public String getUploadServerArea() {
        return mPreferences.getString("key_upload_server_area", null);
    }

    public void updateUploadServerArea(String area) {
        mPreferences.edit().putString("key_upload_server_area", area).apply();
    }

    public void deleteAll() {
        mPreferences.edit().clear().apply();
    }
}
