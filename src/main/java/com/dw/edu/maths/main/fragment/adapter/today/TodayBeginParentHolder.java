/*
 * Binds a course-guidance row: the title and description text, plus an avatar image. The avatar
 * FileItem is prepared in advance by TodayBeginParentItem. This holder acts as the ITarget for
 * ImageLoaderUtil, so the load callbacks put either the bitmap or a light-grey fill into the image
 * view.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.course.api.CourseLessonGuidance;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 课程导读
 */
public class TodayBeginParentHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public TextView mTvTitle;
    public TextView mTvDesc;
    public ImageView mIvParentImage;
    public Context mContext;

    public TodayBeginParentHolder(View itemView) {
        super(itemView);

        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvDesc = itemView.findViewById(R.id.tv_desc);
        mIvParentImage = itemView.findViewById(R.id.iv_parent_image);
        mContext = itemView.getContext();
    }

    /**
     * 设置课程导读
     */
    public void setInfo(TodayBeginParentItem todayBeginParentItem) {
        // guidance must not be null. An empty title or description clears the text, so a recycled
        // holder does not keep the text it showed before.
        CourseLessonGuidance guidance = todayBeginParentItem.getGuidance();
        String title = guidance.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        } else {
            mTvTitle.setText("");
        }
        String desc = guidance.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            mTvDesc.setText(desc);
        } else {
            mTvDesc.setText("");
        }

        // An item without an avatar gets the grey fill right away, so a recycled holder does not
        // keep the previous row's image.
        if (mContext != null) {
            FileItem avatar = todayBeginParentItem.getAvatar();
            if (avatar != null) {
                // The holder itself is the target, so the image is set later by the callbacks
                // below, not here.
                ImageLoaderUtil.loadImage(mContext, avatar, this);
            } else {
                mIvParentImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int tag) {
        // The drawable passed in is ignored; both the placeholder and the error case show the same
        // solid light grey.
        mIvParentImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        mIvParentImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadResult(Bitmap bitmap, int tag) {
        // A null bitmap also falls back to the grey fill.
        if (bitmap != null) {
            mIvParentImage.setImageBitmap(bitmap);
        } else {
            mIvParentImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }
}
