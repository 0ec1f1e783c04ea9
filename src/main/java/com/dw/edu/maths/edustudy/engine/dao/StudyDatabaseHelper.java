/*
 * Names the module's SQLite file and its version, and hands table creation and upgrades to three
 * DAO singletons, so each DAO keeps its own schema.
 */
package com.dw.edu.maths.edustudy.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.edu.maths.engine.dao.MedalDao;

/**
 * The study module's database; it holds the CourseStudyItemDao, CourseDetailDao and MedalDao tables.
 */
public class StudyDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "edustudy.db";

    public StudyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file does not yet exist, and each DAO creates
        // its table in this order.
        CourseStudyItemDao.Instance().onCreate(db);
        CourseDetailDao.Instance().onCreate(db);
        MedalDao.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three DAOs see the same old and new version. Raising DATABASE_VERSION is what makes
        // this run on devices that already have the file.
        CourseStudyItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CourseDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MedalDao.getInstance().onUpgrade(db, oldVersion, newVersion);
    }
}
