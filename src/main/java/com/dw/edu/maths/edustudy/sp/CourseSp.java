/*
 * Keeps course-screen state in the private "course_file" preferences: display titles, refresh
 * timestamps, per-lesson video positions, a cached server time, review-reminder JSON and per-user
 * purchase and bubble flags. Every write uses apply, so it returns before the value reaches disk,
 * while reads through the same preferences see it at once. Video positions and review reminders
 * build their keys with CourseMgr.makeKey, and the other per-item keys join ids with underscores.
 */
package com.dw.edu.maths.edustudy.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.edu.maths.edustudy.engine.dao.CourseMgr;

import java.util.Date;

public class CourseSp {
    public Context mContext;

    public SharedPreferences mPreferences;

    public CourseSp(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("course_file", Context.MODE_PRIVATE);
    }

    public void setTodayTitle(String title) {
        // Passing null removes the key, so getTodayTitle falls back to its default again.
        mPreferences.edit().putString("KEY_TODAY_TITLE", title).apply();
    }

    public String getTodayTitle() {
        // Default titles apply until a value is stored.
        return mPreferences.getString("KEY_TODAY_TITLE", "今日学习");
    }

    public void setTodayOldTitle(String title) {
        mPreferences.edit().putString("KEY_TODAY_OLD_TITLE", title).apply();
    }

    public String getTodayOldTitle() {
        return mPreferences.getString("KEY_TODAY_OLD_TITLE", "往期课程");
    }

    /**
     * 记录today数据上一次刷新时间
     *
     * @param time 上一次刷新时间
     */
    public void setLastTodayDataRefreshTime(long time) {
        mPreferences.edit().putLong("KEY_LAST_TODAY_REFRESH_TIME", time).apply();
    }

    public long getLastTodayDataRefreshTime() {
        // 0 means never refreshed, as in getLastMapRefreshTime.
        return mPreferences.getLong("KEY_LAST_TODAY_REFRESH_TIME", 0);
    }

    /**
     * 地图数据上次请求时间
     *
     * @param time 上次请求时间
     */
    public void setLastMapRefreshTime(long time) {
        mPreferences.edit().putLong("KEY_LAST_MAP_REFRESH_TIME", time).apply();
    }

    public long getLastMapRefreshTime() {
        return mPreferences.getLong("KEY_LAST_MAP_REFRESH_TIME", 0);
    }

    public void recordLastPos(long lessonId, long courseId, long sectionId, long pos) {
        // One stored position per lesson, course and section combination.
        String courseDataKey = CourseMgr.makeKey(lessonId, courseId, sectionId);
        // A later call for the same lesson, course and section overwrites the earlier position.
        mPreferences.edit().putLong("last_video_pos_" + courseDataKey, pos).apply();
    }

    public long getLastPos(long lessonId, long courseId, long sectionId) {
        // Lesson and course both -1 return 0 without a lookup, whatever sectionId is.
        if (lessonId == -1 && courseId == -1) {
            return 0;
        }
        String courseDataKey = CourseMgr.makeKey(lessonId, courseId, sectionId);
        return mPreferences.getLong("last_video_pos_" + courseDataKey, 0);
    }

    public void setCurrentTime(Date date) {
        // date must not be null.
        mPreferences.edit().putLong("current_server_time", date.getTime()).apply();
    }

    public Date getCurrentTime() {
        // When nothing is stored, this returns the device clock at the time of the call.
        long timemillis = mPreferences.getLong("current_server_time", System.currentTimeMillis());
        return new Date(timemillis);
    }

    /**
     * 保存复习提醒数据
     */
    public void setRelearnDialogData(long bid, long lessonId, long courseId, String json) {
        // sectionId is fixed at 0 in the key, so there is one reminder per bid, lesson and course,
        // and a later call replaces it.
        mPreferences.edit().putString("relearn_dialog_" + bid + "_" + CourseMgr.makeKey(lessonId, courseId, 0), json).apply();
    }

    public boolean isHomeBubbleRead(long bid, long courseId, long lessonId) {
        // The key puts courseId before lessonId, matching setHomeBubbleRead; bid 5, course 7,
        // lesson 9 gives "home_bubble_read_5_7_9". An unwritten key reads as unread.
        return mPreferences.getBoolean("home_bubble_read_" + bid + "_" + courseId + "_" + lessonId, false);
    }

    public void setHomeBubbleRead(long bid, long courseId, long lessonId) {
        mPreferences.edit().putBoolean("home_bubble_read_" + bid + "_" + courseId + "_" + lessonId, true).apply();
    }

    /**
     * 记录当前用户是否购买过课程
     */
    public void setCurrentUsrBuyCourse(long uid, boolean buy) {
        // One flag per uid, so users on the same device don't share the value.
        mPreferences.edit().putBoolean("current_user_buy_course_" + uid, buy).apply();
    }

    public boolean getCurrentUsrBuyCourse(long uid) {
        // false for any uid never recorded.
        return mPreferences.getBoolean("current_user_buy_course_" + uid, false);
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        // Also erases every per-lesson position, reminder and per-user flag, and the titles return
        // to their defaults.
        mPreferences.edit().clear().apply();
    }
}
