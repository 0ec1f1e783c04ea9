/*
 * Caches a list of AreaItem objects in the TbMallAreaItem table of the mall database, each item
 * stored as one JSON string in the data column. insertList and queryList pass the table name and
 * item class to the base DAO, and objectToContentValues supplies the JSON for each written object.
 * getCount and deleteAll let a caller check or clear the cache. The public data methods are
 * synchronized on the shared instance, so a write and a count from different threads do not
 * interleave.
 */
package com.dw.edu.maths.edumall.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;

import java.util.List;

public class MallAreaItemDao extends BaseDao {
    public static MallAreaItemDao mInstance;

    public static MallAreaItemDao Instance() {
        if (mInstance == null) {
            mInstance = new MallAreaItemDao();
        }
        return mInstance;
    }

    static final String TABLE_NAME = "TbMallAreaItem";
    static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";

    static final String DATA = "data";

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = MallEngine.singleton().getMallDatabaseHelper();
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

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so the cached items are lost and have to be stored
        // again.
        if (newVersion != oldVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            // A serialization error is printed and leaves values without a data entry.
            values.put(DATA, GsonUtil.createSimpleGson().toJson(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public List<AreaItem> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, AreaItem.class);
    }

    synchronized public int insertList(List<AreaItem> data) {
        return insertList(TABLE_NAME, data);
    }

    synchronized public int getCount() {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Selects every row only to read the count; a missing database returns 0 above, and a
            // failed query falls through to 0 below.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    synchronized public void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
