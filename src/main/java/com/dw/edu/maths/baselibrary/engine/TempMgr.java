/*
 * Holds in-memory session state that screens share: the baby list, done and total counts, the next
 * section title, a feedback draft, the last network-tip time, reload flags, a blurred background
 * bitmap and an APK download path. Each value is reachable as a public field or through a getter
 * and setter. deleteAll returns most of these to empty values and frees the bitmap, while
 * mMapReLoad and apkPath keep their values.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.graphics.Bitmap;

import com.dw.edu.maths.edubean.baby.BabyData;

import java.util.ArrayList;

public class TempMgr {

    public ArrayList<BabyData> mBabyList;

    /**
     * Progress counts, and no relation between the two is enforced; deleteAll sets both back to 0.
     */
    public int doneCount;
    public int allCount;

    public String mNextSectionTitle;

    public String apkPath; //apk临时下载路径

    /**
     * A time value where 0 means none is recorded; deleteAll puts it back to 0.
     */
    public long mLastShowNetWorkTipTime;

    public String mFeedBackContent;

    public boolean mTodayReLoad;

    //学习地图需要刷新
    public boolean mMapReLoad;

    /**
     * Puts fields back to their empty state.
     */
    public void deleteAll() {
        mLastShowNetWorkTipTime = 0;
        mBabyList = null;
        doneCount = 0;
        allCount = 0;
        mNextSectionTitle = null;
        mFeedBackContent = null;
        mTodayReLoad = false;
        // The bitmap is recycled before the reference is dropped so that its pixel memory is
        // released now; an already recycled bitmap only has its reference cleared.
        if (mBlurBitmap != null) {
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

    public Bitmap mBlurBitmap;
    /**
     * Passing null recycles and clears the current bitmap; passing a bitmap just replaces the
     * reference, and the previous one is not recycled here.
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
