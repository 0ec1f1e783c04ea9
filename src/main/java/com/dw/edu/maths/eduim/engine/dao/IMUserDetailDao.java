/*
 * Persists IM user details in the SQLite table TbIMUserDetail. Each object is stored as Gson JSON
 * in the data column next to its uid, and the uid is the key for delete, update and query. A
 * lazily created singleton forwards to the generic helpers of BaseDaoEx, and objectToContentValues
 * fills each row's columns. onCreate and onUpgrade manage the schema, and the data methods are
 * synchronized on the one instance.
 */
package com.dw.edu.maths.eduim.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.google.gson.Gson;

import java.util.List;

/**
 * @info IM用户详情
 */

public class IMUserDetailDao extends BaseDaoEx {

    private static IMUserDetailDao mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IMUserDetailDao Instance() {
        if (mInstance == null) {
            mInstance = new IMUserDetailDao();
        }
        return mInstance;
    }


    private IMUserDetailDao() {

    }

    private String TABLE_NAME = "TbIMUserDetail";

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            IMUserDetail imUserDetail = (IMUserDetail) obj;
            // A null uid is stored as 0. If obj is not an IMUserDetail, the cast throws after data
            // is already set; the exception is printed and swallowed, so the row has no uid.
            values.put("uid", imUserDetail.getUid() != null ? imUserDetail.getUid() : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase database) {
        createTable(database, TABLE_NAME, "(id INTEGER primary key autoincrement, " +
                "uid LONG, " +
                "data TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int currentVersion = oldVersion;
        // An oldVersion of 2 or more keeps the table. An oldVersion of 0 or 1 drops and recreates
        // it and loses every stored row; for example, 1 stays 1, which is not 7, so the table is
        // rebuilt.
        if (oldVersion >= 2) {
            currentVersion = 7;
        }


        if (currentVersion != 7) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }


    }


    public synchronized long insert(IMUserDetail data) {

        return insertObj(TABLE_NAME, data);
    }


    public synchronized int insertList(List<IMUserDetail> data) {

        return insertList(TABLE_NAME, data);
    }

    public synchronized void deleteAll() {

        deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long id) {

        // Matches the uid column, not the autoincrement id primary key.
        return delete(TABLE_NAME, "uid" + " = " + id, null);
    }

    public synchronized int update(IMUserDetail data) {
        if (data == null) return 0;

        // A null uid targets rows whose uid is 0, the same value objectToContentValues writes for
        // a null uid.
        return update(TABLE_NAME, "uid" + " = " + (data.getUid() != null ? data.getUid() : 0), null, data);
    }


    public synchronized IMUserDetail query(long id) {
        return query(TABLE_NAME, "uid" + " = " + id, null, null, IMUserDetail.class);
    }

    public synchronized List<IMUserDetail> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, IMUserDetail.class);
    }
}
