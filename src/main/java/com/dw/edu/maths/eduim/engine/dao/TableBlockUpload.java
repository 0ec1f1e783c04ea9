/*
 * Tracks the chunks of files being uploaded in the SQLite table block_upload. Each row holds one
 * block's source path, file id, secret, block index, block file path, state, size, last-block flag
 * and host. Every call takes a BlockUploadDBAdapter and uses the database from its getDatabase(),
 * so the singleton itself holds only the table name. FileBlock objects are written through
 * fileBlockToValues and read back through cursorToFileBlock. getFileBlocks is the read path behind
 * the uploaded-size and uploaded-count totals, and updateBlockState moves one block between the
 * STATE_ constants.
 */
package com.dw.edu.maths.eduim.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dw.edu.maths.baselibrary.utils.BTLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableBlockUpload {

    private static TableBlockUpload mInstance;

    /**
     * Lazily creates the one instance on first call; later calls return the same object.
     */
    public static TableBlockUpload Instance() {

        if (null == mInstance) {
            mInstance = new TableBlockUpload();
        }

        return mInstance;
    }

    private TableBlockUpload() {

    }

    protected String mTableName = "block_upload";

    /**
     * Creates the current schema directly. Here host has no default, while the version-3 upgrade
     * path gives it the DefaultHost value.
     */
    public void onCreate(SQLiteDatabase db) {
        StringBuilder strSql = new StringBuilder();
        strSql.append("CREATE TABLE ").append(mTableName).append("(");
        strSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");     //行号
        strSql.append("src TEXT,");                                  //源文件
        strSql.append("fileid LONG,");                               //文件id
        strSql.append("secret TEXT,");                               //密钥
        strSql.append("block_index INTEGER,");                           //块id
        strSql.append("path TEXT,");                                 //块源文件
        strSql.append("state INTEGER,");                             //状态(0未上传1上传成功2上传失败)
        strSql.append("size LONG,");                                   //块大小
        strSql.append("host TEXT,");    //上传服务
        strSql.append("last INTEGER"); //是否属于最后一个分块
        strSql.append(");");

        db.execSQL(strSql.toString());

    }

    /**
     * The switch handles only old versions 1, 2 and 3, and each case adds the missing columns in a
     * transaction. When every ALTER succeeds, oldVersion becomes 3 (cases 1 and 2) or 4 (case 3).
     * If an ALTER throws, the transaction is rolled back and oldVersion keeps its value. The
     * checks after the switch then decide whether the table is kept or rebuilt.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {
            case 1:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN size INTEGER" + " NOT" +
                            " NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN last INTEGER" + " NOT" +
                            " NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN host TEXT" + " NOT" +
                            " NULL DEFAULT NULL;");
                    oldVersion = 3;

                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    Log.e(TableBlockUpload.class.getSimpleName(), ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
                break;
            case 2:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN last INTEGER" + " NOT" +
                            " NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN host TEXT" + " NOT" +
                            " NULL DEFAULT NULL;");
                    db.setTransactionSuccessful();

                    oldVersion = 3;
                } catch (SQLException ex) {
                    Log.e(TableBlockUpload.class.getSimpleName(), ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
                break;
            case 3:
                db.beginTransaction();
                try {
                    // The default host string is concatenated into the SQL as a quoted literal, so
                    // existing rows get that host.
                    db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN host TEXT" + " NOT" +
                            " NULL DEFAULT '" + DefaultHost.getDetaultHost() + "';");
                    db.setTransactionSuccessful();

                    oldVersion = 4;
                } catch (SQLException ex) {
                    Log.e(TableBlockUpload.class.getSimpleName(), ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
                break;
        }

        // Versions above 4 are treated as 4 so that the table is kept.
        if (oldVersion >= 4) {
            oldVersion = 4;
        }

        // Any other end value rebuilds the table. For example, oldVersion 1 ends at 3 and the
        // table is dropped. oldVersion 3 ends at 4 if its ALTER succeeds and stays 3, so the table
        // is dropped, if the ALTER fails.
        if (oldVersion != 4) {
            String strSql = "DROP TABLE IF EXISTS " + mTableName;
            db.execSQL(strSql);
            onCreate(db);
        }
    }

    /**
     * Holds one block row in memory. startPos (default -1) and useMemory have no table column, so
     * they are not saved and come back as -1 and 0 after a read.
     */
    public static class FileBlock {
        public String srcPath;                  //源文件
        public String indexPath;                //块源文件
        public String secret;                   //密钥
        public long fileId;                     //文件id
        public int index;                       //块id
        public int startPos = -1;               //块起始位置
        public int state;                       //状态(0未上传1上传成功2上传失败)
        public int useMemory;
        public long size;                       //块大小
        public int last;                        //是否为最后一块
        public String host;                     //上传服务

        @Override
        public String toString() {
            return "srcPath : " + srcPath + ", indexPath : " + indexPath + ", secret : " + secret + ", fileId : " + fileId
                    + ", index : " + index + ", state : " + state + ", size : " + size + ", last : " + last
                    + ", host : " + host;
        }
    }

    /**
     * Maps each stored FileBlock field onto its column name; these names must match the CREATE
     * TABLE columns in onCreate.
     */
    private void fileBlockToValues(FileBlock block, ContentValues out) {
        out.put("src", block.srcPath);
        out.put("fileid", block.fileId);
        out.put("secret", block.secret);
        out.put("path", block.indexPath);
        out.put("block_index", block.index);
        out.put("state", block.state);
        out.put("size", block.size);
        out.put("last", block.last);
        out.put("host", block.host);
    }

    /**
     * Looks each column up by name, so it needs a cursor that includes all of these columns, as
     * the null projections in the queries give.
     */
    private FileBlock cursorToFileBlock(Cursor cursor) {
        FileBlock block = new FileBlock();
        block.srcPath = cursor.getString(cursor.getColumnIndex("src"));
        block.fileId = cursor.getLong(cursor.getColumnIndex("fileid"));
        block.secret = cursor.getString(cursor.getColumnIndex("secret"));
        block.indexPath = cursor.getString(cursor.getColumnIndex("path"));
        block.index = cursor.getInt(cursor.getColumnIndex("block_index"));
        block.state = cursor.getInt(cursor.getColumnIndex("state"));
        block.size = cursor.getInt(cursor.getColumnIndex("size"));
        block.last = cursor.getInt(cursor.getColumnIndex("last"));
        block.host = cursor.getString(cursor.getColumnIndex("host"));

        BTLog.d("TableBlockUpload", "cursorToFileBlock: " + block.toString());

        return block;
    }

    /**
     * 插入数据
     * 插入多条数据
     */
    public synchronized int insert(BlockUploadDBAdapter adapter, List<FileBlock> blocks) {

        // Null input returns 0 before the database is touched.
        if (adapter == null || blocks == null) return 0;

        int totalRows = blocks.size();
        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null || totalRows < 0) return 0;

        // Builds every ContentValues before the transaction opens, so the transaction covers only
        // the inserts.
        ContentValues[] valuesArray = new ContentValues[totalRows];
        //将数据转换成ContentValues[]
        for (int i = 0; i < totalRows; i++) {
            ContentValues values = new ContentValues();
            fileBlockToValues(blocks.get(i), values);
            valuesArray[i] = values;
        }

        int rowId = 0;
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // If the transaction cannot begin, nothing is inserted and 0 is returned.
            return rowId;
        }

        try {
            //增加数据
            for (ContentValues bean : valuesArray) {
                // The batch is all-or-nothing. A failed insert returns 0 before
                // setTransactionSuccessful, so endTransaction rolls back the rows already
                // inserted. An exception likewise ends the transaction without success, so none of
                // the batch persists.
                long _id = db.insert(mTableName, null, bean);
                if (_id >= 0) {
                    rowId++;
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
            // Example: three blocks that all insert return 3, and the commit happens in the
            // finally block.
            return rowId;
        } catch (Exception e) {
            e.printStackTrace();
            return rowId;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the new row id cast to int, or -1 if SQLiteDatabase.insert fails. It returns 0 for
     * null input, a missing database or a transaction that cannot begin.
     */
    public synchronized int insert(BlockUploadDBAdapter adapter, FileBlock block) {

        if (adapter == null || block == null) return 0;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return 0;

        ContentValues values = new ContentValues();
        fileBlockToValues(block, values);

        int rowId = 0;
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return rowId;
        }

        try {
            //添加数据
            long _id = db.insert(mTableName, null, values);
            rowId = (int) _id;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rowId;
    }

    /**
     * Returns the blocks of src ordered by block_index ascending. The result is an empty list,
     * never null, for a null adapter, empty src, missing database, no rows or a failed query. If
     * reading fails partway, the rows read so far are returned.
     */
    public synchronized ArrayList<FileBlock> getFileBlocks(BlockUploadDBAdapter adapter, String src) {
        ArrayList<FileBlock> fileBlockList = new ArrayList<>();

        if (adapter == null || TextUtils.isEmpty(src)) return fileBlockList;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return fileBlockList;

        String[] selectionArgs = new String[]{src};

        Cursor cursor = null;
        try {
            cursor = db.query(mTableName, null, "src=?",
                    selectionArgs, null, null, "block_index ASC");
            // moveToFirst is false for an empty result, which skips the loop; the cursor is closed
            // in finally on every path.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    fileBlockList.add(cursorToFileBlock(cursor));
                } while (cursor.moveToNext());
                return fileBlockList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return fileBlockList;
    }

    /**
     * True when at least one row exists for src. Query errors are printed and give false.
     */
    public synchronized boolean haveBlocks(BlockUploadDBAdapter adapter, String src) {
        if (adapter == null) return false;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return false;

        String[] selectionArgs = new String[]{src};

        int numblock = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(mTableName, null, "src=?",
                    selectionArgs, null, null, null);
            if (cursor != null) {
                numblock = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return numblock > 0;
    }

    public synchronized boolean haveLastBlocks(BlockUploadDBAdapter adapter, String src) {
        if (adapter == null) return false;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return false;

        // last is compared with the string "1"; SQLite applies the INTEGER affinity of the column,
        // so this matches rows flagged 1.
        String[] selectionArgs = new String[]{src, "1"};

        int numblock = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(mTableName, null, "src=? and last=?",
                    selectionArgs, null, null, null);
            if (cursor != null) {
                numblock = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return numblock > 0;
    }

    /**
     * Removes every block row of src. Errors are printed and otherwise ignored, and the caller
     * gets no count.
     */
    public synchronized void delete(BlockUploadDBAdapter adapter, String src) {
        if (adapter == null) return;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return;

        String where = "src=?";
        String[] wherevalue = new String[]{src};

        try {
            db.delete(mTableName, where, wherevalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates the state of the row matching both fileid and block_index. It returns true only when
     * exactly one row changed. For example, no match gives 0 and two duplicate rows give 2, and
     * both return false even though the duplicates were updated.
     */
    public synchronized boolean updateBlockState(BlockUploadDBAdapter adapter, long fileid, int index, int state) {
        if (adapter == null) return false;

        SQLiteDatabase db = adapter.getDatabase();

        //数据库为空或没有数据
        if (db == null) return false;

        String where = "fileid=? and block_index=?";
        String[] wherevalue = new String[2];
        wherevalue[0] = Long.toString(fileid);
        wherevalue[1] = Integer.toString(index);

        ContentValues values = new ContentValues();
        values.put("state", state);

        try {
            if (1 == db.update(mTableName, values, where, wherevalue)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Sums the bytes of STATE_DONE blocks. A size of 0 or less, as in rows given the size default
     * 0 on upgrade, falls back to the length of the block file. That length is 0 for a missing
     * file. Example: a done 512-byte block, a done block of size 0 whose file holds 300 bytes, and
     * a failed block give 812.
     */
    public long getuploadedSize(BlockUploadDBAdapter adapter, String srcFile) {
        if (adapter == null || TextUtils.isEmpty(srcFile)) return 0;

        ArrayList<FileBlock> blocks = getFileBlocks(adapter, srcFile);
        if (blocks == null) return 0;

        long fs = 0;
        for (int i = 0; i < blocks.size(); i++) {
            FileBlock block = blocks.get(i);
            // Counts only STATE_DONE blocks; waiting and failed blocks add nothing.
            if (block.state == STATE_DONE) {
                //上传成功
                if (block.size <= 0) {
                    File file = new File(block.indexPath);
                    fs += file.length();
                } else {
                    fs += block.size;
                }
            }
        }

        return fs;
    }


    /**
     * Counts STATE_DONE blocks only. Waiting and failed blocks are ignored.
     */
    public int getuploadedBlocks(BlockUploadDBAdapter adapter, String src) {
        if (adapter == null || TextUtils.isEmpty(src)) return 0;

        ArrayList<FileBlock> blocks = getFileBlocks(adapter, src);
        if (blocks == null) return 0;

        int uploads = 0;

        // Example: blocks with states 1, 0, 1 and 2 give 2.
        for (int i = 0; i < blocks.size(); ++i) {
            if (blocks.get(i).state == STATE_DONE) {
                //该块已上传
                ++uploads;
            }
        }

        return uploads;
    }


    /**
     * Supplies the host string used as the column default in the version-3 upgrade.
     */
    public static class DefaultHost {
        public static String getDetaultHost() {
            return "upload.example";
        }
    }

    //分块未上传
    public static final int STATE_WAITING = 0;
    //分块已上传
    public static final int STATE_DONE = 1;
    //分块上传失败
    public static final int STATE_FAILED = 2;

    public static final String DefaultArea = "HD1";
}
