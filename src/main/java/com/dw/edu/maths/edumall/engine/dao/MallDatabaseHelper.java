package com.dw.edu.maths.edumall.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The mall module's own database (area items and course SKUs). It has its own file, so its version
 * never meets the tables of the base DatabaseHelper.
 */
public class MallDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "edumall.db";

    public MallDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MallAreaItemDao.Instance().onCreate(db);
        CourseSkuDao.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MallAreaItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CourseSkuDao.getInstance().onUpgrade(db, oldVersion, newVersion);
    }
}
