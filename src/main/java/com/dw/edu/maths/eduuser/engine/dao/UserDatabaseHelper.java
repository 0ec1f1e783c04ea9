/*
 * Opens the eduuser.db SQLite file at schema version 1 and hands table creation, upgrades and
 * wiping to the BabyDao singleton. SQLiteOpenHelper decides when onCreate or onUpgrade runs, and
 * BabyDao supplies the table's own schema code.
 */
package com.dw.edu.maths.eduuser.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user module's database; it holds the BabyDao table.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the next
     * open, and BabyDao must then migrate its table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "eduuser.db";

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BabyDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }

    public void deleteAllDB() {
        BabyDao.Instance().deleteAll();
    }
}
