package com.dw.edu.maths.eduim.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The IM module's database ("im.db"): the block upload table and the IM user and service message
 * tables. One per application: made with the application context (Instance(Context)), then
 * reached with Instance().
 */
public class BlockUploadDBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "im.db";
    /** Block upload schema 4 and IM user schema 7 both hold at this version. */
    private static final int DB_VERSION = 7;

    private static BlockUploadDBAdapter mInstance;

    public static synchronized BlockUploadDBAdapter Instance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new BlockUploadDBAdapter(app);
        }
        return mInstance;
    }

    public static synchronized BlockUploadDBAdapter Instance() {
        return mInstance;
    }

    private final Context mContext;

    private BlockUploadDBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The writable database, or null when it cannot be opened. */
    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableBlockUpload.Instance().onCreate(db);
        IMUserDetailDao.Instance().onCreate(db);
        IMServiceMsgV1Dao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TableBlockUpload.Instance().onUpgrade(db, oldVersion, newVersion);
        IMUserDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IMServiceMsgV1Dao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
