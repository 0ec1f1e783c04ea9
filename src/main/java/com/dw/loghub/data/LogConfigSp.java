package com.dw.loghub.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the log hub: the last cleanup time, the persisted public params and the counter
 * behind each event's private id.
 */
public class LogConfigSp {
    private static final String SP_NAME = "loghub_config";
    private static final String KEY_LAST_CLEAR_EXPIRED_TIME = "last_clear_expired_time";
    private static final String KEY_BASIC_LOG = "basic_log";
    private static final String KEY_LOG_PRIVATE_ID = "log_private_id";

    private final SharedPreferences mSp;

    public LogConfigSp(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public long getLastClearExpiredTime() {
        return mSp.getLong(KEY_LAST_CLEAR_EXPIRED_TIME, 0);
    }

    public void setLastClearExpiredTime(long time) {
        mSp.edit().putLong(KEY_LAST_CLEAR_EXPIRED_TIME, time).apply();
    }

    public void saveBasicLog(String basicLog) {
        mSp.edit().putString(KEY_BASIC_LOG, basicLog).apply();
    }

    public String getBasicLog() {
        return mSp.getString(KEY_BASIC_LOG, null);
    }

    /**
     * Hands out the next id (0, 1, 2, ...) and stores the counter.
     */
    public synchronized long getLogPrivateId() {
        long id = mSp.getLong(KEY_LOG_PRIVATE_ID, 0);
        mSp.edit().putLong(KEY_LOG_PRIVATE_ID, id + 1).apply();
        return id;
    }
}
