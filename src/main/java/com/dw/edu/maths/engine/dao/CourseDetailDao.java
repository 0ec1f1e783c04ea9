/*
 * Caches CourseDetail objects as Gson JSON, keyed by a bid column, in a SQLite table from
 * BTEngine's database helper. Insert and update set mBid before writing so that
 * objectToContentValues puts that bid on the row. Lookups, updates and deletes select rows by bid.
 */
package com.dw.edu.maths.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.dto.course.api.CourseDetail;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.util.GsonUtil;
import com.google.gson.Gson;

public class CourseDetailDao extends BaseDao {

    public static final String TABLE_NAME = "CourseDetailDao";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + "bid LONG, "
            + "data TEXT)";


    public static CourseDetailDao mInstance;
    /**
     * The bid for the row being written; objectToContentValues reads it, so it must be set before
     * insertObj or update.
     */
    public long mBid;

    /**
     * Created on the first call; the null check is not synchronized.
     */
    public static CourseDetailDao Instance() {
        if (mInstance == null) {
            mInstance = new CourseDetailDao();
        }
        return mInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, discarding cached details.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = BTEngine.singleton().getDatabaseHelper();
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }


    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        if (data instanceof CourseDetail) {
            CourseDetail courseDetailData = (CourseDetail) data;
            Gson gson = GsonUtil.createSimpleGson();
            String json;
            try {
                json = gson.toJson(courseDetailData);
            } catch (Exception ex) {
                // If serialization throws, neither bid nor data is put.
                return;
            }
            values.put("bid", mBid);
            values.put("data", json);
        }

    }

    public CourseDetail queryCourseDetail(long bid) {
        // Selects by bid only, and the result is cast to CourseDetail.
        return (CourseDetail) query(TABLE_NAME, "bid=" + bid, null, null,
                CourseDetail.class);
    }

    public synchronized int insertCourseDetail(long bid, CourseDetail data) {
        mBid = bid;
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int updateCourseDetail(long bid, CourseDetail data) {
        // Setting mBid means the bid column is rewritten with the same value used in the where
        // clause.
        mBid = bid;
        return update(TABLE_NAME, "bid=" + bid, null, data);
    }

    public synchronized int deleteCourse(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


}
