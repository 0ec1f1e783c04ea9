/*
 * Keeps one CourseStudyPageRes per bid as JSON text in a SQLite table named "CourseStudyItemDao",
 * using the same BaseDao pattern as the course detail DAO. insertCourseRes sets mBid and then
 * calls insertObj, whose objectToContentValues callback writes that bid and the Gson JSON into the
 * row. CourseMgr deletes the bid's rows and then inserts a fresh page after each successful
 * study-page request, and reads the page back through getCourseRes when its memory cache misses.
 */
package com.dw.edu.maths.edustudy.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.database.BaseDao;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.course.api.CourseStudyPageRes;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.google.gson.Gson;

public class CourseStudyItemDao extends BaseDao {

    private static CourseStudyItemDao mInstance = null;

    /**
     * Read by objectToContentValues; it holds the bid from the most recent insertCourseRes call.
     */
    private long mBid;

    public static CourseStudyItemDao Instance() {
        if (mInstance == null) {
            mInstance = new CourseStudyItemDao();
        }
        return mInstance;
    }

    private CourseStudyItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        // The date column is declared but objectToContentValues never fills it.
        String tableSchema = "(id INTEGER primary key autoincrement," +
                "bid LONG, date timestamp, data TEXT)";

        createTable(db, "CourseStudyItemDao", tableSchema);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, discarding cached study pages.
        if (oldVersion != newVersion) {
            dropTable(db, "CourseStudyItemDao");
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns null when the engine has no helper or opening the writable database throws.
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
        if (obj instanceof CourseStudyPageRes) {
            CourseStudyPageRes courseStudyPageRes = (CourseStudyPageRes) obj;
            String data;
            Gson gson = GsonUtil.createSimpleGson();
            try {
                data = gson.toJson(courseStudyPageRes);
            } catch (Exception e) {
                // A serialization failure leaves the ContentValues without bid or data.
                return;
            }
            value.put("bid", mBid);
            value.put("data", data);
        }
    }

    /**
     * 本地数据相关，插入首页详情数据
     */
    public synchronized int insertCourseRes(long bId, CourseStudyPageRes courseStudyItemRes) {
        // Setting mBid and inserting happen inside one synchronized call, so the callback sees
        // this call's bid.
        mBid = bId;
        return insertObj("CourseStudyItemDao", courseStudyItemRes);
    }

    /**
     * 本地数据相关，查询首页详情数据
     */
    public synchronized CourseStudyPageRes getCourseRes(long bid) {
        // Builds the where clause by concatenation, for example bid 42 gives "bid=42"; the page is
        // rebuilt as CourseStudyPageRes by BaseDao's query.
        return query("CourseStudyItemDao", "bid=" + bid, null, null,
                CourseStudyPageRes.class);
    }

    /**
     * 删除之前的缓存
     */
    public synchronized int deleteByBid(long bid) {
        // Removes every row for the bid, so a following insert leaves one row for that bid.
        return delete("CourseStudyItemDao", "bid=" + bid, null);
    }

    public void deleteAll() {
        // Clears all rows in the table.
        deleteAll("CourseStudyItemDao");
    }
}
