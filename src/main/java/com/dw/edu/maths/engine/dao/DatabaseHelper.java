package com.dw.edu.maths.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this calls onUpgrade in every DAO. Most DAOs drop their table on any version
     * difference. FileCacheDao keeps its table when the old version maps to 2.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "maths.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO creates its own table here. A new DAO needs entries both here and in onUpgrade.
        CourseDetailDao.Instance().onCreate(db);
        BabyDao.Instance().onCreate(db);
        CourseUnitDao.Instance().onCreate(db);
        CourseStudyItemDao.Instance().onCreate(db);
        MedalDao.getInstance().onCreate(db);
        MallAddressDao.Instance().onCreate(db);
        MallAreaItemDao.Instance().onCreate(db);
        CourseSkuDao.getInstance().onCreate(db);
        FileCacheDao.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CourseDetailDao.Instance().onUpgrade(db,oldVersion,newVersion);
        BabyDao.Instance().onUpgrade(db,oldVersion,newVersion);
        CourseUnitDao.Instance().onUpgrade(db,oldVersion,newVersion);
        CourseStudyItemDao.Instance().onUpgrade(db,oldVersion,newVersion);
        MedalDao.getInstance().onUpgrade(db,oldVersion,newVersion);
        MallAddressDao.Instance().onUpgrade(db,oldVersion,newVersion);
        MallAreaItemDao.Instance().onUpgrade(db,oldVersion,newVersion);
        CourseSkuDao.getInstance().onUpgrade(db,oldVersion,newVersion);
        FileCacheDao.getInstance().onUpgrade(db,oldVersion,newVersion);
    }
    /**
     * Clears rows but keeps the tables. MallAddressDao and MallAreaItemDao are not cleared here.
     */
    public void deleteAllDB() {
        CourseDetailDao.Instance().deleteAll();
        BabyDao.Instance().deleteAll();
        CourseUnitDao.Instance().deleteAll();
        CourseStudyItemDao.Instance().deleteAll();
        MedalDao.getInstance().deleteAll();
        CourseSkuDao.getInstance().deleteAll();
        FileCacheDao.getInstance().deleteAll();
    }
}
