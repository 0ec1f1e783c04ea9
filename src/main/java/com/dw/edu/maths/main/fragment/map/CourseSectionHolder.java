/*
 * Binds one study-section row. setInfo writes the title and shows or hides the finished mark from
 * a CourseSectionItem. The ITarget callbacks put the cover into mIvCourseCover once the image
 * loader reports back. The adapter binds the text first and then starts the cover load with this
 * holder as the target, so the placeholder, error and result calls reach the same holder later.
 */
package com.dw.edu.maths.main.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

public class CourseSectionHolder extends BaseRecyclerHolder implements ITarget<Bitmap>{
    public  CustomImageView mIvCourseCover;
    public TextView mTvTitle;
    public TextView mTvTime;
    public ImageView mIvFinish;
    public Context mContext;

    public CourseSectionHolder(View itemView,Context context) {
        super(itemView);
        mIvCourseCover = itemView.findViewById(R.id.iv_lesson_img);
        mTvTitle = itemView.findViewById(R.id.tv_item_lesson_name);
        mTvTime= itemView.findViewById(R.id.tv_course_time);
        mIvFinish= itemView.findViewById(R.id.ic_finish);
        mContext=context;
    }

    /**
     * A null item leaves every view as it was, so a recycled row keeps its previous title and
     * finished mark.
     */
    public void setInfo(CourseSectionItem item) {
        if (item != null) {
            mTvTitle.setText(item.getTitle());
            if(item.isFinish()){
                ViewUtils.setViewVisible(mIvFinish);
            }else {
                ViewUtils.setViewGone(mIvFinish);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        mIvCourseCover.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        mIvCourseCover.setImageDrawable(new ColorDrawable(0xffe0e0e0));

    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if(bitmap!=null){
            mIvCourseCover.setImageBitmap(bitmap);
        }else {
            // A null bitmap is handled like an error and gets the same solid fill as the
            // placeholder.
            mIvCourseCover.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

    }
}
