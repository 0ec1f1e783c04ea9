/*
 * Stores CourseDetail objects as JSON text in a SQLite table, one row per bid, through a single
 * lazily created instance. Writes go through BaseDao's insertObj and update, which call back
 * objectToContentValues to fill the row; that callback takes the bid from the mBid field, which
 * the calling method sets just before. Reads select by bid and give CourseDetail.class to
 * BaseDao's query to rebuild the object. Each getDB call asks the study engine's database helper
 * for a writable database.
 */
package com.dw.edu.maths.edustudy.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.database.BaseDao;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.course.api.CourseDetail;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.google.gson.Gson;

public class CourseDetailDao extends BaseDao {

    public static final String TABLE_NAME = "CourseDetailDao";
    /**
     * The id column is an autoincrement key, bid holds the owner id, and data holds the Gson JSON
     * of a CourseDetail.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement," + "bid LONG, "
            + "data TEXT" + ")";

    private static CourseDetailDao mInstance = null;

    /**
     * The bid that objectToContentValues writes into the row. It is set by insertCourseDetail
     * and updateCourseDetail right before insertObj or update, so both steps must stay inside
     * the same synchronized call.
     */
    private long mBid;

    public static CourseDetailDao Instance() {
        if (mInstance == null) {
            mInstance = new CourseDetailDao();
        }
        return mInstance;
    }

    private CourseDetailDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored course details are
        // discarded rather than migrated.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns null when the engine has no helper yet or when opening the writable database
        // throws.
        StudyDatabaseHelper helper = StudyEngine.singleton().getStudyDatabaseHelper();
        if (helper != null) {
            try {
                return helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues value) {
        if (obj instanceof CourseDetail) {
            CourseDetail courseDetail = (CourseDetail) obj;
            String data;
            Gson gson = GsonUtil.createSimpleGson();
            try {
                data = gson.toJson(courseDetail);
            } catch (Exception e) {
                // If serialization throws, nothing is put, so the ContentValues carries neither
                // bid nor data for this object.
                return;
            }
            value.put("bid", mBid);
            value.put("data", data);
        }
    }

    /**
     * 查询本地的课程信息
     */
    public CourseDetail queryCourseDetail(long bid) {
        // The where clause is built by concatenating the number, for example bid 42 gives
        // "bid=42", with no selection arguments.
        return query(TABLE_NAME, "bid=" + bid, null, null, CourseDetail.class);
    }

    /**
     * 插入本地的课程信息
     */
    public synchronized int insertCourseDetail(long bid, CourseDetail courseDetail) {
        mBid = bid;
        return insertObj(TABLE_NAME, courseDetail);
    }

    public synchronized int updateCourseDetail(long bid, CourseDetail courseDetail) {
        mBid = bid;
        // The update applies to every row whose bid matches, with data replaced by the new JSON.
        return update(TABLE_NAME, "bid=" + bid, null, courseDetail);
    }

    /**
     * 根据 bid 删除课程数据
     */
    public synchronized int deleteCourse(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }


    public synchronized void deleteAll() {
        // Clears every row of this DAO's table.
        deleteAll(TABLE_NAME);
    }

}
