/*
 * Binds a CoursePreviewItem to a row with a logo, a title, a description and an optional bottom
 * space. The holder is its own image load target: setInfo starts the load with the item's
 * avatarOldItem, and the loader then calls back into loadPlaceholder, loadError or loadResult,
 * which write into the logo view. Text fields are cleared when empty, so a recycled row never
 * keeps text from an earlier item.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Implementing ITarget lets the holder receive the loaded bitmap directly, with no separate target
 * object.
 */
public class CoursePreviewHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public CustomImageView mIvOperateLogo;
    public TextView mTvOperateTitle;
    public TextView mTvOperateDesc;
    public Context mContext;

    public Space mBottomSpace;

    public CoursePreviewHolder(View itemView) {
        super(itemView);
        mIvOperateLogo = (CustomImageView) itemView.findViewById(R.id.iv_operate_logo);
        mTvOperateTitle = (TextView) itemView.findViewById(R.id.tv_operate_title);
        mTvOperateDesc = (TextView) itemView.findViewById(R.id.tv_operate_desc);
        mBottomSpace = (Space) itemView.findViewById(R.id.bottom_space);
        mContext = itemView.getContext();
    }
    /**
     * A null item leaves the row exactly as it was last bound.
     */
    public void setInfo(CoursePreviewItem item) {
        if (item != null) {
            if (mContext != null) {
                // The image load is skipped when the view has no context, and then the logo is
                // left unchanged.
                ImageLoaderUtil.loadImage(mContext,item.avatarOldItem,this);
            }
            // Setting empty text on purpose clears any title left over from a recycled row.
            if (TextUtils.isEmpty(item.getTitle())) {
                mTvOperateTitle.setText("");
            } else {
                mTvOperateTitle.setText(item.getTitle());
            }
            if (TextUtils.isEmpty(item.getDesc())) {
                mTvOperateDesc.setText("");
            } else {
                mTvOperateDesc.setText(item.getDesc());
            }
            // The bottom space shows only under the last preview, which adds padding after the
            // final row.
            if (item.isLast()) {//last one
                ViewUtils.setViewVisible(mBottomSpace);
            } else {//not last one
                ViewUtils.setViewGone(mBottomSpace);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        // The placeholder, the error and a null result all use this same fixed color fill.
        mIvOperateLogo.setImageDrawable(new ColorDrawable(-2039584));
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        mIvOperateLogo.setImageDrawable(new ColorDrawable(-2039584));
    }

    /**
     * A null bitmap falls back to the same fill used by the placeholder.
     */
    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if (bitmap != null) {
            mIvOperateLogo.setImageBitmap(bitmap);
        } else {
            mIvOperateLogo.setImageDrawable(new ColorDrawable(-2039584));
        }
    }
}
