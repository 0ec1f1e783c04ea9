/*
 * Caches BabyData objects as Gson JSON in a SQLite table from UserEngine's database helper, with
 * owner uid and baby bid columns for lookups. The insert methods set mUid first so that
 * objectToContentValues stamps that uid on each row. updateBaby raises mKeepUid so the update
 * leaves the stored uid alone. Rows are found by uid, by bid, or by both.
 */
package com.dw.edu.maths.eduuser.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BabyDao extends BaseDao {

    public static final String TABLE_NAME = "BabyDao";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + "uid LONG, " + "bid LONG, "
            + "data TEXT)";


    public static BabyDao mInstance;
    /**
     * The last uid given to an insert method; it is written into the uid column of every row built
     * while mKeepUid is false.
     */
    public long mUid;
    /**
     * True while updateBaby runs, so the row keeps the uid it already has.
     */
    private boolean mKeepUid;

    /**
     * Created on the first call; the null check is not synchronized.
     */
    public static BabyDao Instance() {
        if (mInstance == null) {
            mInstance = new BabyDao();
        }
        return mInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates the table, discarding cached babies.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = UserEngine.singleton().getUserDatabaseHelper();
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }


    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        if (data instanceof BabyData) {
            BabyData babyData = (BabyData) data;
            Gson gson = GsonUtil.createSimpleGson();
            String json;
            try {
                json = gson.toJson(babyData);
            } catch (Exception ex) {
                return;
            }

            // A missing BID is stored as 0.
            long bid = babyData.getBID() == null ? 0 : babyData.getBID();
            if (!mKeepUid) {
                values.put("uid", mUid);
            }
            values.put("bid", bid);
            values.put("data", json);
        }

    }

    public ArrayList<BabyData> queryBabyList(long uid) {
        // The uid is joined into the where clause as a number, so uid 7 gives "uid=7"; the list
        // result is cast to ArrayList.
        return (ArrayList<BabyData>) queryList(TABLE_NAME, "uid=" + uid,
                null, null, null, BabyData.class);
    }

    public BabyData queryBaby(long uid, long bid) {
        return query(TABLE_NAME, "uid=" + uid
                        + " and " + "bid=" + bid, null, null,
                BabyData.class);
    }

    public BabyData queryBaby(long bid) {
        // Matches on bid alone, whatever the owner.
        return query(TABLE_NAME, "bid=" + bid, null, null,
                BabyData.class);
    }

    public synchronized int insertBabyList(long uid, ArrayList<BabyData> babyList) {
        // mUid is set before insertList so that each row in babyList gets this uid; the method is
        // synchronized with the other writers so none changes mUid in between.
        mUid = uid;
        return insertList(TABLE_NAME, babyList);
    }

    public synchronized int insertBaby(long uid, BabyData data) {
        mUid = uid;
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int updateBaby(BabyData baby) {
        // Returns -1 without touching the table when the baby or its BID is null.
        if (baby != null && baby.getBID() != null) {
            mKeepUid = true;
            try {
                return update(TABLE_NAME, "bid=" + baby.getBID(), null, baby);
            } finally {
                mKeepUid = false;
            }
        }
        return -1;
    }

    public synchronized int deleteBaby(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized int deleteBabyWithUid(long uid) {
        return delete(TABLE_NAME, "uid=" + uid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


}
