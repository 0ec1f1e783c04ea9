/*
 * Shows one lesson row of the timetable from the CourseLessonItem inside a TimeTableItem. setInfo
 * writes the title and sub title, shows the lock badge only when lockStatus is 1, and loads the
 * picture into picTarget. The placeholder, error and null results of that target all show the
 * default course cover. The bound item is kept for the adapter, which reads it back on attach for
 * view logging.
 */
package com.dw.edu.maths.edustudy.timetable.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds one lesson row: picture, title, sub title and the lock badge (lockStatus 1).
 */
public class TimeTableHolder extends BaseRecyclerHolder {

    private ImageView mIvPic;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private ImageView mIvLock;
    private Context mContext;
    private TimeTableItem mItem;

    /**
     * Every load outcome goes through loadResult, so a pending or failed load shows the default
     * cover instead of the previous lesson's picture.
     */
    private ITarget<Bitmap> picTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvPic.setImageBitmap(bitmap);
            } else {
                mIvPic.setImageResource(R.drawable.edustudy_ic_course_cover_default);
            }
        }
    };

    public TimeTableHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mIvPic = itemView.findViewById(R.id.iv_lesson_pic);
        mTvTitle = itemView.findViewById(R.id.tv_lesson_title);
        mTvDesc = itemView.findViewById(R.id.tv_lesson_desc);
        mIvLock = itemView.findViewById(R.id.iv_lesson_lock);
    }

    public TimeTableItem getItem() {
        return mItem;
    }

    public void setInfo(TimeTableItem item) {
        // The item is saved before the checks, so getItem returns it to the adapter even when it
        // has no lesson.
        mItem = item;
        // Without a lesson, none of the row's views are rewritten.
        if (item == null || item.getLessonItem() == null) {
            return;
        }
        CourseLessonItem lessonItem = item.getLessonItem();
        mTvTitle.setText(TextUtils.isEmpty(lessonItem.getTitle()) ? "" : lessonItem.getTitle());
        mTvDesc.setText(TextUtils.isEmpty(lessonItem.getSubhead()) ? "" : lessonItem.getSubhead());
        // A null lockStatus counts as 0; for example, 1 shows the badge, while 0, 2 or null hide
        // it.
        if ((lessonItem.getLockStatus() == null ? 0 : lessonItem.getLockStatus()) == 1) {
            BTViewUtils.setViewVisible(mIvLock);
        } else {
            BTViewUtils.setViewGone(mIvLock);
        }
        // With no picture model, the default cover is set at once.
        if (item.avatarItem != null) {
            ImageLoader2Utils.loadImage(mContext, item.avatarItem, picTarget);
        } else {
            picTarget.loadResult(null, 0);
        }
    }
}
