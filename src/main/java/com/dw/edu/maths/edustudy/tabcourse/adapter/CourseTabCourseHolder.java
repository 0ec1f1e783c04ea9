/*
 * Shows one course row of the course tab. setInfo copies the title and description into the text
 * views and loads the cover into coverTarget. A placeholder, an error and a missing cover all fall
 * back to the default cover drawable. The bound item is kept so callers can read it back through
 * getItem.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds one course row: cover, title and description.
 */
public class CourseTabCourseHolder extends BaseRecyclerHolder {

    private ImageView mIvCover;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Context mContext;
    private CourseTabCourseItem mItem;

    /**
     * Kept as a field, one per holder, so the same target object receives every load made for this
     * row.
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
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
                mIvCover.setImageBitmap(bitmap);
            } else {
                mIvCover.setImageResource(R.drawable.edustudy_ic_course_cover_default);
            }
        }
    };

    public CourseTabCourseHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mIvCover = itemView.findViewById(R.id.iv_course_cover);
        mTvTitle = itemView.findViewById(R.id.tv_course_title);
        mTvDesc = itemView.findViewById(R.id.tv_course_desc);
    }

    public CourseTabCourseItem getItem() {
        return mItem;
    }

    public void setInfo(CourseTabCourseItem item) {
        // The item is stored before the null check, so getItem also returns null after a null
        // bind.
        mItem = item;
        if (item == null) {
            return;
        }
        // Null or empty text becomes an empty string, which clears text left from a recycled row.
        mTvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        mTvDesc.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
        if (item.avatarItem != null) {
            ImageLoader2Utils.loadImage(mContext, item.avatarItem, coverTarget);
        } else {
            // With no cover model, the default cover is set at once, replacing the previous
            // course's cover.
            coverTarget.loadResult(null, 0);
        }
    }
}
