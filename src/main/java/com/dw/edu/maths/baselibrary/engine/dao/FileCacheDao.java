/*
 * Keeps a log of cached files in the TbFileCache table of the engine's main database, one row per
 * file with its path, size and insert time in epoch milliseconds. insert adds a row stamped with
 * the current time, and getOldestItem reads back the row with the smallest date as a map. delete
 * removes that row when the same map is passed back, so a caller can trim the cache oldest first.
 * getDB opens the writable database from the engine's helper on each call.
 */
package com.dw.edu.maths.baselibrary.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.baselibrary.engine.BTEngine;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends BaseDao {
    public static FileCacheDao mInstance;
    /**
     * Creates the single shared instance on the first call and returns the same one afterwards.
     */
    public static FileCacheDao getInstance() {
        if (mInstance == null) {
            mInstance = new FileCacheDao();
        }
        return mInstance;
    }

    public static final String TABLE_NAME = "TbFileCache";
    /**
     * The date column holds milliseconds since the epoch as written by insert, and getOldestItem
     * sorts on it.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, fileSize INTEGER, date INTEGER, filePath TEXT )";

    static final String ID = "id";
    static final String FILE_PATH = "filePath";
    static final String FILE_SIZE = "fileSize";
    static final String DATE = "date";

    @Override
    public SQLiteDatabase getDB() {
        // Returns null both when the engine has no helper and when opening the database throws.
        SQLiteOpenHelper helper = BTEngine.singleton().getDatabaseHelper();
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
        createTable(db, TABLE_NAME,TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 9 on count as version 2
        oldVersion = oldVersion >= 9 ? 2 : oldVersion;
        // Example: an old version of 5 drops and recreates the table, losing every row, while an
        // old version of 2 or 12 keeps it.
        if(oldVersion != 2) {
            dropTable(db,TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {

    }

    public HashMap<String,Object> getOldestItem() {
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        HashMap<String,Object> result = new HashMap<>();
        try {
            String where = null;
            // Sorting by date ascending with a limit of "1" returns only the earliest inserted
            // row.
            cursor = db.query(TABLE_NAME, null, where, null, null, null, DATE + " asc", "1");

            // On an empty table or a failed query the map stays empty, so callers get a map with
            // no keys rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                result.put(ID, cursor.getInt(cursor.getColumnIndex(ID)));
                result.put(FILE_SIZE, cursor.getLong(cursor.getColumnIndex(FILE_SIZE)));
                result.put(FILE_PATH, cursor.getString(cursor.getColumnIndex(FILE_PATH)));
                result.put(DATE, cursor.getLong(cursor.getColumnIndex(DATE)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void insert(String filePath,long fileSize){
        ContentValues values = new ContentValues();
        values.put(FILE_PATH,filePath);
        values.put(FILE_SIZE,fileSize);
        // Stamps the row with the current time so it sorts after every earlier insert.
        values.put(DATE,new Date().getTime());
        SQLiteDatabase db = getDB();
        try {
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(HashMap<String,Object> data) {
        SQLiteDatabase db = getDB();
        try {
            // With the empty map that getOldestItem returns for an empty table, the clause becomes
            // "id = null", which in SQL matches no row.
            db.delete(TABLE_NAME, ID + " = " + data.get(ID), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
