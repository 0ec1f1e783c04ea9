/*
 * Stores customer-service messages in the TbIMServiceMsgV1 table of the IM database and reads them
 * back as IMServiceMessageV1 objects. objectToContentValues builds every row written: the lookup
 * columns come from the message's getters and the "data" column holds the whole message as Gson
 * JSON. The inherited BaseDao helpers use that mapping for writes and turn the JSON back into
 * objects for reads. Every public method is synchronized on the single instance, so reads and
 * writes from different threads do not interleave.
 */
package com.dw.edu.maths.eduim.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

import java.util.ArrayList;

/**
 * The customer-service messages kept on the device. The row id is the message's localId; the
 * msgId, upload state (local), time and read flag have columns for lookups, the message itself
 * is the "data" JSON.
 */
public class IMServiceMsgV1Dao extends BaseDaoEx {
    /**
     * All of this DAO's queries, updates and deletes use this table name.
     */
    private static final String TABLE_NAME = "TbIMServiceMsgV1";

    private static IMServiceMsgV1Dao mInstance;

    /**
     * Lazily created singleton; synchronized so two threads calling it at once get the same
     * instance.
     */
    public static synchronized IMServiceMsgV1Dao Instance() {
        if (mInstance == null) {
            mInstance = new IMServiceMsgV1Dao();
        }
        return mInstance;
    }

    private IMServiceMsgV1Dao() {
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        IMServiceMessageV1 msg = (IMServiceMessageV1) obj;
        values.put("msgId", msg.getMsgId());
        values.put("local", msg.getLocal());
        // A message without a create date is stored with time 0, so it sorts before all dated
        // messages in queryList and after them in queryLast.
        values.put("createTime", msg.getCreateDate() != null ? msg.getCreateDate().getTime() : 0L);
        // Stored as 1 or 0 so that queryUnreadCount and queryUnreadList can find unread rows with
        // read = 0.
        values.put("read", msg.isRead() ? 1 : 0);
        // The JSON is taken from the object as it is at this moment, so anything set on the
        // message later is stored only by another update.
        values.put("data", GsonUtil.createGson().toJson(msg));
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, "(id INTEGER primary key autoincrement, msgId LONG, local INTEGER, "
                + "createTime LONG, read INTEGER, data TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db, TABLE_NAME, "(id INTEGER primary key autoincrement, msgId LONG, local INTEGER, "
                + "createTime LONG, read INTEGER, data TEXT)");
    }

    /** Stores a new message and gives it its localId (the row id); the id or -1. */
    public synchronized int insert(IMServiceMessageV1 msg) {
        // When the row is written, the JSON still holds the message's old localId, because the id
        // is only known afterwards.
        int id = insertObj(TABLE_NAME, msg);
        if (id > 0) {
            msg.setLocalId(id);
            // Writes the row again so that its stored JSON also carries the new localId.
            update(msg);
        }
        return id;
    }

    public synchronized int update(IMServiceMessageV1 msg) {
        if (msg == null) {
            return 0;
        }
        // Matches on the row id, so a message that was never inserted, or that has a different
        // localId, updates nothing.
        return update(TABLE_NAME, "id = ?", new String[]{String.valueOf(msg.getLocalId())}, msg);
    }

    /** Messages not yet sent (local other than 0), oldest first. */
    public synchronized ArrayList<IMServiceMessageV1> queryLocalList() {
        // Ordered by row id, which is insertion order, not by createTime.
        return queryList(TABLE_NAME, "local != ?", new String[]{"0"}, "id ASC", null, IMServiceMessageV1.class);
    }

    /** The whole conversation, oldest first. */
    public synchronized ArrayList<IMServiceMessageV1> queryList() {
        // Rows with the same createTime keep their insertion order through the id tie-break.
        return queryList(TABLE_NAME, null, null, "createTime ASC, id ASC", null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryByMsgId(long msgId) {
        return query(TABLE_NAME, "msgId = ?", new String[]{String.valueOf(msgId)}, null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryByLocalId(long localId) {
        return query(TABLE_NAME, "id = ?", new String[]{String.valueOf(localId)}, null, IMServiceMessageV1.class);
    }

    /** The newest message, or null. */
    public synchronized IMServiceMessageV1 queryLast() {
        return query(TABLE_NAME, null, null, "createTime DESC, id DESC", IMServiceMessageV1.class);
    }

    public synchronized int queryUnreadCount() {
        // As in BaseDaoEx.count, this gives 0 both when there are no unread rows and when the
        // database cannot be opened or the query fails.
        return count(TABLE_NAME, "read = ?", new String[]{"0"});
    }

    public synchronized ArrayList<IMServiceMessageV1> queryUnreadList() {
        return queryList(TABLE_NAME, "read = ?", new String[]{"0"}, "id ASC", null, IMServiceMessageV1.class);
    }

    public synchronized int deleteByMsgId(long msgId) {
        return delete(TABLE_NAME, "msgId = ?", new String[]{String.valueOf(msgId)});
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
