/*
 * Stores CourseUnit objects in the CourseUnitDao table of the main database, one JSON row per unit
 * tagged with the bid it belongs to. The insert methods set mBid first because
 * objectToContentValues reads it for the bid column. queryCourseUnitListByBid and deleteByBid then
 * select the rows by that bid.
 */
package com.dw.edu.maths.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.dto.course.api.CourseUnit;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class CourseUnitDao extends BaseDao {
    public static CourseUnitDao mInstance;

    /**
     * Bid written with each unit; objectToContentValues reads it, so the insert methods set it
     * inside synchronized calls.
     */
    public long mBid;

    public static CourseUnitDao Instance() {
        if(mInstance == null) {
            mInstance = new CourseUnitDao();
        }
        return mInstance;
    }

    public static final String TABLE_NAME = "CourseUnitDao";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,bid LONG, data TEXT)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored units rather than migrating them.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = BTEngine.singleton().getDatabaseHelper();
        if(helper != null) {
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
    public void objectToContentValues(Object obj, ContentValues values) {
        // Anything that is not a CourseUnit, or that fails to serialize, leaves values empty.
        if(obj instanceof CourseUnit) {
            CourseUnit data = (CourseUnit)obj;
            Gson gson = GsonUtil.createSimpleGson();
            String gsonObj;
            try {
                gsonObj = gson.toJson(data);
            }catch (Exception e) {
                return;
            }
            values.put("bid", mBid);
            values.put("data", gsonObj);
        }
    }

    synchronized public int insertCourseUnit(long bid,CourseUnit data) {
        mBid = bid;
        return insertObj(TABLE_NAME,data);
    }

    /**
     * One mBid applies to every unit in the list, so all of them are stored under the same bid.
     */
    synchronized public int insertCourseUnitList(long bid,List<CourseUnit> units) {
        mBid = bid;
        return insertList(TABLE_NAME,units);
    }

    public List<CourseUnit> queryCourseUnitListByBid(long bid) {
        // Returns every unit stored under the bid, each deserialized from its data column.
        return queryList(TABLE_NAME,"bid=" + bid,null,null,null, CourseUnit.class);
    }

    synchronized public int deleteByBid(long bid) {
        return delete(TABLE_NAME,"bid="+bid,null);
    }

    synchronized public void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
