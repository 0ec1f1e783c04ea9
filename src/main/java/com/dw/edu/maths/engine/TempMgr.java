package com.dw.edu.maths.engine;

import android.graphics.Bitmap;
import android.support.v4.util.LongSparseArray;

import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.course.api.CourseStudyMedal;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory holder for values that live only while the app runs. deleteAll() resets most of them
 * when the session ends.
 */
public class TempMgr {

    public ArrayList<BabyData> mBabyList;

    public int doneCount;
    public int allCount;

    public String mNextSectionTitle;

    public String apkPath; //apk临时下载路径

    // 乐播投屏 投屏设备临时缓存列表
    public List<LelinkServiceInfo> mLeboDeviceCacheList;

    public long mLastShowNetWorkTipTime;

    public String mFeedBackContent;

    public boolean mTodayReLoad;

    //学习地图需要刷新
    public boolean mMapReLoad;

    /**
     * Puts fields back to their empty state. mShareMedals becomes null here and is rebuilt by
     * setShareMedal on the next put.
     */
    public void deleteAll() {
        mLastShowNetWorkTipTime = 0;
        mBabyList = null;
        doneCount = 0;
        allCount = 0;
        mNextSectionTitle = null;
        mLeboDeviceCacheList = null;
        mFeedBackContent = null;
        mTodayReLoad = false;
        mShareMedals = null;
        // The held bitmap is recycled here, so any caller that kept a reference from getBlurBitmap
        // must stop drawing it after this call.
        if (mBlurBitmap != null) {
            // Checking first avoids recycling a bitmap that was already recycled elsewhere.
            if (!mBlurBitmap.isRecycled()) {
                mBlurBitmap.recycle();
            }
            mBlurBitmap = null;
        }
    }

    public String getFeedBackContent() {
        return mFeedBackContent;
    }

    public void setFeedBackContent(String feedBackContent) {
        this.mFeedBackContent = feedBackContent;
    }


    public long getLastShowNetWorkTipTime() {
        return mLastShowNetWorkTipTime;
    }

    public void setLastShowNetWorkTipTime(long lastShowNetWorkTipTime) {
        this.mLastShowNetWorkTipTime = lastShowNetWorkTipTime;
    }

    public void setBabyList(ArrayList<BabyData> babyList) {
        this.mBabyList = babyList;
    }

    public ArrayList<BabyData> getBabyList() {
        return mBabyList;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setNextSectionTitle(String nextSectionTitle) {

        this.mNextSectionTitle = nextSectionTitle;
    }

    public String getNextSectionTitle() {
        return mNextSectionTitle;
    }

    public void setLeboDevices(List<LelinkServiceInfo> deviceList) {
        this.mLeboDeviceCacheList = deviceList;
    }

    public List<LelinkServiceInfo> getLeboDeviceCacheList() {
        return mLeboDeviceCacheList;
    }

    public void setTodayReLoad(boolean todayReLoad) {
        this.mTodayReLoad = todayReLoad;
    }

    public boolean isTodayReLoad() {
        return mTodayReLoad;
    }

    public void setMapReLoad(boolean mapReLoad) {
        this.mMapReLoad = mapReLoad;
    }

    public boolean isMapReLoad() {
        return mMapReLoad;
    }

    /**
     * Medals keyed by medal id, so a second medal with the same id replaces the first.
     */
    public LongSparseArray<CourseStudyMedal> mShareMedals = new LongSparseArray<>();

    /**
     * data must not be null, because its id is read directly. A medal whose id is null is dropped
     * without being stored.
     */
    public void setShareMedal(CourseStudyMedal data) {
        // Needed because deleteAll() sets the map to null.
        if (mShareMedals == null){
            mShareMedals = new LongSparseArray<>();
        }
        if (data.getMedalId() != null){
            mShareMedals.put(data.getMedalId(), data);
        }
    }

    /**
     * Returns null both when the id is not stored and after deleteAll() has cleared the map.
     */
    public CourseStudyMedal getShareMedal(long medalId) {
        if (mShareMedals != null) {
            return mShareMedals.get(medalId);
        }
        return null;

    }
    public Bitmap mBlurBitmap;
    /**
     * Passing null recycles and releases the current bitmap. Passing a non-null bitmap just
     * replaces the reference.
     */
    public void setBlurBgBitmap(Bitmap bitmap) {
        if (bitmap == null && mBlurBitmap != null) {
            if (!mBlurBitmap.isRecycled()) {
                mBlurBitmap.recycle();
            }
            mBlurBitmap = null;
        }
        mBlurBitmap = bitmap;
    }

    public Bitmap getBlurBitmap() {
        return mBlurBitmap;
    }

    public void setApkPath(String path) {
        this.apkPath = path;
    }

    public String getApkPath() {
        return apkPath;
    }

}
