/*
 * Opens loghub.db at version 1 and creates the event table through LogHubDao on first open.
 */
package com.dw.loghub.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The log hub's own database: one table of stored events waiting for upload.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "loghub.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogHubDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops the table, so stored events that were not yet uploaded are lost
        // before the new table is made.
        db.execSQL("DROP TABLE IF EXISTS " + LogHubDao.TABLE_NAME);
        LogHubDao.createTable(db);
    }
}
