/*
 * Keeps queued events as JSON text in one SQLite table, reached through the database helper held
 * by QBBMainLog's instance. insertLogHubs stores a batch in one transaction, taking each row's
 * time from the event's local_timestamp. queryLogs and getAllLogs read oldest first, and
 * delete(time) drops every row up to a time. The public methods synchronize on the single
 * instance, and failures are printed rather than thrown.
 */
package com.dw.loghub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.loghub.impl.QBBMainLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored events, one JSON text per row. Each row keeps the event's local_timestamp in log_time, so
 * rows are read oldest first and removed up to a given time.
 */
public class LogHubDao {
    static final String TABLE_NAME = "TbLogHub";
    private static final String COL_ID = "id";
    private static final String COL_TIME = "log_time";
    private static final String COL_DATA = "data";
    /**
     * Ties in time fall back to the row id, which is insertion order, so reads come back in a
     * stable order.
     */
    private static final String ORDER = COL_TIME + " ASC, " + COL_ID + " ASC";

    private static LogHubDao instance;

    public static synchronized LogHubDao Instance() {
        if (instance == null) {
            instance = new LogHubDao();
        }
        return instance;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TIME + " INTEGER, " + COL_DATA + " TEXT)");
    }

    private SQLiteDatabase getDB() {
        // Fetched on each call from QBBMainLog's instance, so its helper has to exist first.
        return QBBMainLog.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    public synchronized void deleteAll() {
        try {
            getDB().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<String> getAllLogs() {
        return query(null);
    }

    public synchronized List<String> queryLogs(int count) {
        // count becomes the SQL LIMIT on the oldest-first order; with count 50 the 50 oldest rows
        // come back.
        return query(String.valueOf(count));
    }

    /**
     * Returns how many rows were inserted.
     */
    public synchronized int insertLogHubs(List<String> logs) {
        int count = 0;
        if (logs == null || logs.isEmpty()) {
            return count;
        }
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            for (String log : logs) {
                ContentValues values = new ContentValues();
                values.put(COL_TIME, getLogTime(log));
                values.put(COL_DATA, log);
                // insert returns -1 on failure, so only stored rows are counted.
                if (db.insert(TABLE_NAME, null, values) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // After an error the transaction ends without being marked successful, so it rolls
            // back and no row of the batch stays; 0 reports that.
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Removes every row logged at or before the given time.
     */
    public synchronized void delete(long time) {
        try {
            getDB().delete(TABLE_NAME, COL_TIME + " <= ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> query(String limit) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDB().query(TABLE_NAME, new String[]{COL_DATA}, null, null, null, null, ORDER, limit);
            while (cursor.moveToNext()) {
                // If an error happens partway through the read, the rows already read stay in the
                // returned list.
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static long getLogTime(String log) {
        try {
            return Long.parseLong(new JSONObject(log).getString("local_timestamp"));
        } catch (Exception e) {
            // An event with no readable local_timestamp, or text that isn't JSON, is filed under
            // the current time.
            return System.currentTimeMillis();
        }
    }
}
