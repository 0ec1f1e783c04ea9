package com.dw.edu.maths.eduim.engine.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IM DAOs: BaseDao over the IM database (BlockUploadDBAdapter). A subclass turns an
 * object into a row (objectToContentValues, with the object's JSON in the "data" column). Lists
 * come back as ArrayList, empty on failure; count gives the matching rows.
 */
public abstract class BaseDaoEx extends BaseDao {

    @Override
    public SQLiteDatabase getDB() {
        BlockUploadDBAdapter adapter = BlockUploadDBAdapter.Instance();
        return adapter == null ? null : adapter.getDatabase();
    }

    @Override
    public <T> ArrayList<T> queryList(String table, String where, String[] whereArgs, String orderBy,
                                      String limit, Class<T> clazz) {
        List<T> list = super.queryList(table, where, whereArgs, orderBy, limit, clazz);
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    /** Rows matching where. */
    public int count(String table, String where, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{"count(*)"}, where, whereArgs, null, null, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
