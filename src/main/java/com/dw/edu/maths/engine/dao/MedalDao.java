/*
 * Keeps Medal objects in the MedalDao table of the study database, each row holding the medal id
 * in mid and the medal as JSON in data. objectToContentValues fills both columns for each written
 * object, and single-medal reads, updates and deletes select rows by mid. The write methods are
 * synchronized on the shared instance, while the two queries are not.
 */
package com.dw.edu.maths.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class MedalDao extends BaseDao {
    public static MedalDao mInstance;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static MedalDao getInstance() {
        if (mInstance == null) {
            synchronized (MedalDao.class) {
                if (mInstance == null) {
                    mInstance = new MedalDao();
                }
            }
        }
        return mInstance;
    }

    static final String TABLE_NAME = "MedalDao";
    static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,mid LONG, data TEXT)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored medal.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = StudyEngine.singleton().getStudyDatabaseHelper();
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

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        // Objects other than Medal, or a failed serialization, leave values empty.
        if (obj instanceof Medal) {
            Medal data = (Medal) obj;
            Gson gson = GsonUtil.createSimpleGson();
            String gsonObj;
            try {
                gsonObj = gson.toJson(data);
            } catch (Exception e) {
                return;
            }
            // A medal without an id is stored with mid -1, so it can only be selected with a mid
            // of -1.
            values.put("mid", data.getMedalId() == null ? -1L : data.getMedalId());
            values.put("data", gsonObj);
        }
    }

    public List<Medal> queryMedalList() {
        return queryList(TABLE_NAME, null, null, null, null, Medal.class);
    }

    public Medal queryMedal(long mid) {
        // Returns the medal stored under mid, deserialized from its data column.
        return query(TABLE_NAME, "mid=" + mid, null, null, Medal.class);
    }

    synchronized public int insertMedal(Medal data) {
        return insertObj(TABLE_NAME, data);
    }

    synchronized public int insertMedalList(List<Medal> medals) {
        return insertList(TABLE_NAME, medals);
    }

    synchronized public int updateMedal(Medal data) {
        // A null medal or a medal without an id returns -1 without touching the table.
        if (data != null && data.getMedalId() != null) {
            return update(TABLE_NAME, "mid=" + data.getMedalId(), null, data);
        }
        return -1;
    }

    synchronized public int deleteMedal(long mid) {
        return delete(TABLE_NAME, "mid=" + mid, null);
    }

    synchronized public void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
