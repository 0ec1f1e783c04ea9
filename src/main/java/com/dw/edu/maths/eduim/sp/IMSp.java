package com.dw.edu.maths.eduim.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

/**
 * IM values of the signed-in user in "im_file": the longest video the camera may record and the
 * record of the customer-service conversation (its last message), which the message-group list
 * shows.
 */
public class IMSp {
    /** Three minutes. */
    private static final int DEFAULT_MAX_VIDEO_DURATION = 3 * 60 * 1000;

    private final SharedPreferences mPreferences;

    public IMSp(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("im_file", Context.MODE_PRIVATE);
    }

    /** ms */
    public int getMaxVideoDuration() {
        return mPreferences.getInt("key_max_video_duration", DEFAULT_MAX_VIDEO_DURATION);
    }

    public void setMaxVideoDuration(int duration) {
        mPreferences.edit().putInt("key_max_video_duration", duration).apply();
    }

    /** The last message of the service conversation, or null when there is none. */
    public IMServiceMessageV1 getServiceRecord() {
        String json = mPreferences.getString("key_service_record", null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.createSimpleGson().fromJson(json, IMServiceMessageV1.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setServiceRecord(IMServiceMessageV1 msg) {
        if (msg == null) {
            mPreferences.edit().remove("key_service_record").apply();
        } else {
            mPreferences.edit().putString("key_service_record", GsonUtil.createSimpleGson().toJson(msg)).apply();
        }
    }

    public void deleteAll() {
        mPreferences.edit().clear().apply();
    }
}
