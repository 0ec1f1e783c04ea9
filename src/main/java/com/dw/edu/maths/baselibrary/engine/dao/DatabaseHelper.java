package com.dw.edu.maths.baselibrary.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.edu.maths.eduuser.engine.dao.BabyDao;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this calls onUpgrade in every DAO. BabyDao drops its table on any version
     * difference. FileCacheDao keeps its table when the old version maps to 2. The course, medal
     * and mall tables live in the module databases now (study and mall engines).
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "maths.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO creates its own table here. A new DAO needs entries both here and in onUpgrade.
        BabyDao.Instance().onCreate(db);
        FileCacheDao.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BabyDao.Instance().onUpgrade(db,oldVersion,newVersion);
        FileCacheDao.getInstance().onUpgrade(db,oldVersion,newVersion);
    }
    /**
     * Clears rows but keeps the tables.
     */
    public void deleteAllDB() {
        BabyDao.Instance().deleteAll();
        FileCacheDao.getInstance().deleteAll();
    }
}
