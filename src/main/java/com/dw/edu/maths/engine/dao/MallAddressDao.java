/*
 * Maps MallAddress objects to rows of the TbMallAddress table, storing each address as JSON in
 * data and its id in the aid column. Reads, updates and deletes of a single address select the row
 * by aid, while queryAddresses reads every row. objectToContentValues supplies the JSON and the
 * aid for each written address. The public data methods are synchronized on the shared instance.
 */
package com.dw.edu.maths.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.database.BaseDao;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MallAddressDao extends BaseDao {
    public static MallAddressDao mInstance;

    public static MallAddressDao Instance() {
        if (mInstance == null) {
            mInstance = new MallAddressDao();
        }
        return mInstance;
    }

    public static final String TABLE_NAME = "TbMallAddress";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, aid LONG, data TEXT )";

    /**
     * Column holding the address id; an address without an id is stored with aid 0.
     */
    static final String AID = "aid";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored addresses.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    static final String DATA = "data";


    @Override
    public SQLiteDatabase getDB() {
        return null;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String objGson = gson.toJson(obj);
            values.put(DATA, objGson);
            // The JSON is put before this cast, so an object that is not a MallAddress still gets
            // a data entry but no aid, and the ClassCastException is printed below.
            MallAddress mallAddress = (MallAddress) obj;

            if (mallAddress.getId() != null) {
                values.put(AID, mallAddress.getId());
            } else {
                values.put(AID, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public int insertAddresses(ArrayList<MallAddress> addresses) {
        return insertList(TABLE_NAME, addresses);
    }

    synchronized public int insertAddress(MallAddress address) {
        return insertObj(TABLE_NAME, address);
    }

    synchronized public void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    synchronized public ArrayList<MallAddress> queryAddresses() {
        // The base result is cast to ArrayList to match this method's return type.
        return (ArrayList<MallAddress>) queryList(TABLE_NAME, null, null, null, null, MallAddress.class);
    }

    /**
     * Returns the address stored under the given aid, deserialized from its data column.
     */
    synchronized public MallAddress queryAddress(long aid) {
        return query(TABLE_NAME, AID + "=" + aid, null, null, MallAddress.class);
    }

    synchronized public int updateAddress(MallAddress mallAddress) {
        // An address with a null id builds the clause "aid=null", which in SQL matches no row.
        return update(TABLE_NAME, AID + "=" + mallAddress.getId(), null, mallAddress);
    }

    synchronized public void deleteAddress(long aid) {
        delete(TABLE_NAME, AID + "=" + aid, null);
    }
}
