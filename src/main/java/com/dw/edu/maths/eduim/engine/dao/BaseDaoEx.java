package com.dw.edu.maths.eduim.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IM DAOs, over the IM database (BlockUploadDBAdapter). A subclass turns an object
 * into a row (objectToContentValues, with the object's JSON in the "data" column); this class
 * creates and drops tables and inserts, updates, deletes and queries rows, reading an object back
 * from its "data" column. Failures are printed and give 0, -1 or null.
 */
public abstract class BaseDaoEx {
    private static final String COLUMN_DATA = "data";

    protected abstract void objectToContentValues(Object obj, ContentValues values);

    protected SQLiteDatabase getDB() {
        BlockUploadDBAdapter adapter = BlockUploadDBAdapter.Instance();
        return adapter == null ? null : adapter.getDatabase();
    }

    public void createTable(SQLiteDatabase db, String table, String schema) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + schema);
    }

    public void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /** The new row's id, or -1. */
    public int insertObj(String table, Object obj) {
        SQLiteDatabase db = getDB();
        if (db == null || obj == null) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            objectToContentValues(obj, values);
            return (int) db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** How many rows were inserted; all or none. */
    public int insertList(String table, List<?> list) {
        SQLiteDatabase db = getDB();
        if (db == null || list == null) {
            return 0;
        }
        int count = 0;
        db.beginTransaction();
        try {
            for (Object obj : list) {
                if (obj == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                objectToContentValues(obj, values);
                if (db.insert(table, null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int update(String table, String where, String[] whereArgs, Object obj) {
        SQLiteDatabase db = getDB();
        if (db == null || obj == null) {
            return 0;
        }
        try {
            ContentValues values = new ContentValues();
            objectToContentValues(obj, values);
            return db.update(table, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(String table, String where, String[] whereArgs) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return 0;
        }
        try {
            return db.delete(table, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteAll(String table) {
        return delete(table, null, null);
    }

    /** The first row's object, or null. */
    public <T> T query(String table, String where, String[] whereArgs, String orderBy, Class<T> clazz) {
        List<T> list = queryList(table, where, whereArgs, orderBy, "1", clazz);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> ArrayList<T> queryList(String table, String where, String[] whereArgs, String orderBy,
                                      String limit, Class<T> clazz) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        Gson gson = GsonUtil.createGson();
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{COLUMN_DATA}, where, whereArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                T obj = gson.fromJson(cursor.getString(0), clazz);
                if (obj != null) {
                    list.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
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
