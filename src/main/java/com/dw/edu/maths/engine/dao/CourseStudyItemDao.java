/*
 * Stores one serialized CourseStudyPageRes per bid in the CourseStudyItemDao table of the main
 * database and reads single study items back out of it. Inserts and updates first store the bid in
 * mBid, because objectToContentValues reads that field to fill the bid column next to the JSON.
 * The query helpers deserialize the whole page for a bid, then walk studyPage, begin, lesson and
 * studyFlow to reach the list of study items. updateStudyItem changes one item's status inside
 * that tree and writes the whole page back under the same bid.
 */
package com.dw.edu.maths.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.database.BaseDao;
import com.dw.edu.maths.dto.course.api.CourseBegin;
import com.dw.edu.maths.dto.course.api.CourseLesson;
import com.dw.edu.maths.dto.course.api.CourseStudyFlow;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;
import com.dw.edu.maths.dto.course.api.CourseStudyPage;
import com.dw.edu.maths.dto.course.api.CourseStudyPageRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class CourseStudyItemDao extends BaseDao {
    public static CourseStudyItemDao mInstance;

    /**
     * Bid to write with the next serialized page; it is shared between the insert or update call
     * and objectToContentValues, so it must be set before any call that builds row values.
     */
    public long mBid;

    public static CourseStudyItemDao Instance() {
        if(mInstance == null) {
            mInstance = new CourseStudyItemDao();
        }
        return mInstance;
    }

    static final String TABLE_NAME = "CourseStudyItemDao";
    /**
     * Every query, update and delete below selects rows by bid, not by id.
     */
    static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,bid LONG, date timestamp, data TEXT)";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteOpenHelper helper = BTEngine.singleton().getDatabaseHelper();
        if(helper != null) {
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
        // Objects of any other type add nothing to values, and a serialization failure also
        // returns with values left empty.
        if(obj instanceof CourseStudyPageRes) {
            CourseStudyPageRes data = (CourseStudyPageRes)obj;
            Gson gson = GsonUtil.createSimpleGson();
            String gsonObj;
            try {
                gsonObj = gson.toJson(data);
            }catch (Exception e) {
                return;
            }
            values.put("bid", mBid);
            values.put("data", gsonObj);
        }
    }

    /**
     * Sets mBid before the insert so the stored row carries this bid.
     */
    public synchronized int insertCourseRes(long bid,CourseStudyPageRes data) {
        mBid = bid;
        return insertObj(TABLE_NAME,data);
    }

    public synchronized CourseStudyPageRes getCourseRes(long bid) {
        // Loads the row whose bid matches and deserializes its data column into a
        // CourseStudyPageRes.
        return query(TABLE_NAME,"bid=" + bid,null,null, CourseStudyPageRes.class);
    }

    /**
     * Returns null when no page is stored for the bid, when any level from study page down to the
     * item list is missing, or when no item matches all three ids.
     */
    public CourseStudyItem queryStudyItem(long bid,long courseId,long lessonId,long sectionId) {
        CourseStudyPageRes pageRes = query(TABLE_NAME,"bid=" + bid,null,null, CourseStudyPageRes.class);
        if(pageRes == null) {
            return null;
        }
        CourseStudyPage studyPage = pageRes.getStudyPage();
        if(studyPage == null) {
            return null;
        }
        CourseBegin begin = studyPage.getBegin();
        if(begin == null) {
            return null;
        }
        CourseLesson lesson = begin.getLesson();
        if(lesson == null) {
            return null;
        }
        CourseStudyFlow flow = lesson.getStudyFlow();
        if(flow == null) {
            return null;
        }
        List<CourseStudyItem> studyItems = flow.getStudyItems();
        if(studyItems == null) {
            return null;
        }
        for(int i=0; i<studyItems.size(); i++) {
            CourseStudyItem studyItem = studyItems.get(i);
            // Items lacking any of the three ids are skipped, since comparing a null Long with a
            // long would unbox it and throw a NullPointerException.
            if(studyItem.getCourseId() == null || studyItem.getLessonId() == null || studyItem.getSectionId() == null) {
                continue;
            }
            // Each Long is unboxed, so the ids compare by value; the first item matching all three
            // is returned.
            if(courseId == studyItem.getCourseId()
                && lessonId == studyItem.getLessonId()
                && sectionId == studyItem.getSectionId()) {
                return studyItem;
            }
        }
        return null;
    }
    public List<CourseStudyItem> queryStudyItemsByBid(long bid) {
        CourseStudyPageRes pageRes = query(TABLE_NAME,"bid=" + bid,null,null, CourseStudyPageRes.class);
        if(pageRes == null) {
            return null;
        }
        CourseStudyPage studyPage = pageRes.getStudyPage();
        if(studyPage == null) {
            return null;
        }
        CourseBegin begin = studyPage.getBegin();
        if(begin == null) {
            return null;
        }
        CourseLesson lesson = begin.getLesson();
        if(lesson == null) {
            return null;
        }
        CourseStudyFlow flow = lesson.getStudyFlow();
        if(flow == null) {
            return null;
        }
        // The list may be null here, and it belongs to the freshly deserialized page, so changing
        // it does not change the database.
        List<CourseStudyItem> studyItems = flow.getStudyItems();

        return studyItems;
    }

    /**
     * Returns 0 for a null item, -1 when the stored page or any level down to the item list is
     * missing, otherwise the result of the update.
     */
    public synchronized int updateStudyItem(long bid,CourseStudyItem item) {
        if(item == null) {
            return 0;
        }
        // Missing ids in the given item become 0; for example, an item with a null sectionId
        // matches only a stored item whose sectionId is 0.
        long courseId = item.getCourseId() == null ? 0 : item.getCourseId();
        long lessonId = item.getLessonId() == null ? 0 : item.getLessonId();
        long sectionId = item.getSectionId() == null ? 0 : item.getSectionId();
        CourseStudyPageRes pageRes = getCourseRes(bid);
        if(pageRes == null) {
            return -1;
        }
        CourseStudyPage studyPage = pageRes.getStudyPage();
        if(studyPage == null) {
            return -1;
        }
        CourseBegin begin = studyPage.getBegin();
        if(begin == null) {
            return -1;
        }
        CourseLesson lesson = begin.getLesson();
        if(lesson == null) {
            return -1;
        }
        CourseStudyFlow flow = lesson.getStudyFlow();
        if(flow == null) {
            return -1;
        }
        List<CourseStudyItem> studyItems = flow.getStudyItems();
        if(studyItems == null) {
            return -1;
        }
        for(int i=0; i<studyItems.size(); i++) {
            CourseStudyItem courseStudyItem = studyItems.get(i);
            if(courseStudyItem.getCourseId() == null || courseStudyItem.getLessonId() == null || courseStudyItem.getSectionId() == null) {
                continue;
            }
            if(courseId == courseStudyItem.getCourseId()
                    && lessonId == courseStudyItem.getLessonId()
                    && sectionId == courseStudyItem.getSectionId()) {
                // Only the status is copied; the other fields of the given item are ignored.
                courseStudyItem.setStatus(item.getStatus());
                break;
            }
        }
        // If no item matched, the loop changed nothing and the page is still written back as it
        // was; mBid is set so the rewritten row keeps this bid.
        mBid = bid;
        return update(TABLE_NAME,"bid=" + bid,null,pageRes);
    }

    synchronized public int deleteByBid(long bid) {
        return delete(TABLE_NAME,"bid="+bid,null);
    }

    public void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
