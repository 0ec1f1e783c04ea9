/*
 * Caches CourseSkus objects as Gson JSON in the data column of one SQLite table, opened through
 * the mall engine's database helper. A lazily created shared instance supplies the database and
 * converts objects to column values. It also wraps the base class's insert, query and delete calls
 * for that table.
 */
package com.dw.edu.maths.edumall.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.edubean.course.api.CourseSkus;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

public class CourseSkuDao extends BaseDao {

    public static final String TABLE_NAME = "CourseSkuDao";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "data TEXT)";

    public static CourseSkuDao mInstance;

    /**
     * Created on the first call; the null check is not synchronized.
     */
    public static CourseSkuDao getInstance() {
        if (mInstance == null) {
            mInstance = new CourseSkuDao();
        }
        return mInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so cached SKUs are lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = MallEngine.singleton().getMallDatabaseHelper();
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
        if (data instanceof CourseSkus) {
            CourseSkus skus = (CourseSkus) data;
            Gson gson = GsonUtil.createSimpleGson();
            String json;
            try {
                json = gson.toJson(skus);
            } catch (Exception ex) {
                return;
            }

            values.put("data", json);
        }

    }

    public synchronized int insertCourseDetail( CourseSkus data) {
        return insertObj(TABLE_NAME, data);
    }

    public CourseSkus queryAllCourseSku() {
        return query(TABLE_NAME, null, null, null, CourseSkus.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
