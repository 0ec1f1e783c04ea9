/*
 * Stand-in for com.dw.database.BaseDao of the in-house database library: the base of the app's
 * SQLite DAOs. A subclass supplies its database (getDB) and turns an object into a row
 * (objectToContentValues, which puts the object's JSON into the "data" column); this class creates
 * and drops tables and inserts, updates, deletes and queries rows, reading an object back from its
 * row's "data" column. Dates in that JSON are ISO-8601 UTC text as the app's GsonUtil writes them
 * ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), or epoch milliseconds. Failures are printed and give 0, -1 or
 * null.
 */
package com.dw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseDao {
    private static final String COLUMN_DATA = "data";
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
                String text = json.getAsString();
                try {
                    if (text.matches("-?\\d+")) {
                        return new Date(Long.parseLong(text));
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return format.parse(text);
                } catch (Exception e) {
                    throw new JsonParseException("not a date: " + text, e);
                }
            })
            .create();

    public abstract SQLiteDatabase getDB();

    protected abstract void objectToContentValues(Object obj, ContentValues values);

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

    /** How many rows were inserted; all or none (one transaction). */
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

    /** How many rows were changed. */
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

    /** How many rows were deleted. */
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

    /** The first matching row as clazz, or null. */
    public <T> T query(String table, String where, String[] whereArgs, String orderBy, Class<T> clazz) {
        List<T> list = queryList(table, where, whereArgs, orderBy, "1", clazz);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Every matching row as clazz (rows that can't be read are left out); null on failure. */
    public <T> List<T> queryList(String table, String where, String[] whereArgs, String orderBy,
                                    String limit, Class<T> clazz) {
        SQLiteDatabase db = getDB();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{COLUMN_DATA}, where, whereArgs, null, null, orderBy, limit);
            ArrayList<T> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                try {
                    T obj = GSON.fromJson(json, clazz);
                    if (obj != null) {
                        list.add(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
