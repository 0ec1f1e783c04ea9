/*
 * Keeps one lazily created StudyEngine that owns the study module's course, cocos and medal
 * managers, its preferences and its database helper. Callers get it from singleton(), call init
 * once with a context, then reach each part through its getter. Every getter returns null until
 * init has run.
 */
package com.dw.edu.maths.edustudy.engine;

import android.content.Context;

import com.dw.edu.maths.edustudy.engine.dao.CourseMgr;
import com.dw.edu.maths.edustudy.engine.dao.StudyDatabaseHelper;
import com.dw.edu.maths.edustudy.sp.StudySpMgr;
import com.dw.edu.maths.engine.MedalMgr;

/**
 * Entry point of the study module: course and cocos managers, the study preferences and the
 * study database.
 */
public class StudyEngine {
    private static StudyEngine instance;
    private CourseMgr mCourseMgr = null;
    private CocosMgr mCocosMgr = null;
    private MedalMgr mMedalMgr = null;
    private StudySpMgr mStudySpMgr = null;
    private StudyDatabaseHelper mStudyDatabaseHelper = null;

    private Context mContext;

    private StudyEngine() {

    }

    /**
     * The lock is taken only while no instance exists. The second check inside it stops two
     * threads that both saw null from each creating an engine.
     */
    public static StudyEngine singleton() {
        if (instance == null) {
            synchronized (StudyEngine.class) {
                if (instance == null) {
                    instance = new StudyEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any manager is used; the preferences come first because the managers read
     * them.
     */
    public void init(Context context) throws IllegalArgumentException {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held for the life of the process.
        mContext = context.getApplicationContext();
        mStudySpMgr = new StudySpMgr();
        mStudySpMgr.initContext(mContext);
        // Building the helper does not open the database; SQLiteOpenHelper opens it on first use.
        mStudyDatabaseHelper = new StudyDatabaseHelper(mContext);
        mCourseMgr = new CourseMgr();
        mCourseMgr.init(mContext);
        mCocosMgr = new CocosMgr();
        mCocosMgr.init(mContext);
        mMedalMgr = new MedalMgr();
        mMedalMgr.init(mContext);
    }

    public CourseMgr getCourseMgr() {
        return mCourseMgr;
    }

    public CocosMgr getCocosMgr() {
        return mCocosMgr;
    }

    public MedalMgr getMedalMgr() {
        return mMedalMgr;
    }

    public StudySpMgr getStudySpMgr() {
        return mStudySpMgr;
    }

    public StudyDatabaseHelper getStudyDatabaseHelper() {
        return mStudyDatabaseHelper;
    }
}
