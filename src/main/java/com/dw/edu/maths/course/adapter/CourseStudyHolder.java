/*
 * Binds a CourseStudyItem, which wraps a KnowledgePracticeItem, into a row with a wide image, a
 * title and an introduction. setInfo sizes the image from the screen width, starts the load with
 * the item's avatarOldItem, and builds the title from the practice's title and page. As in
 * CoursePreviewHolder, the holder is its own ITarget, so the loader's callbacks fill mIvStudy.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.course.api.KnowledgePracticeItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseStudyHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    public CustomImageView mIvStudy;
    public Context mContext;
    public TextView mTvTitle;
    public TextView mTvDesc;

    public CourseStudyHolder(View itemView) {
        super(itemView);
        mIvStudy = (CustomImageView) itemView.findViewById(R.id.iv_study_image);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_interaction_head_type_name);
        mTvDesc = (TextView) itemView.findViewById(R.id.tv_study_desc);
        mContext = itemView.getContext();
    }

    /**
     * Returns early with no changes when either the item or its practice is null.
     */
    public void setInfo(CourseStudyItem item) {
        if (item == null) {
            return;
        }
        KnowledgePracticeItem practice = item.getPractice();
        if (practice == null) {
            return;
        }
        //设置图片
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mIvStudy.getLayoutParams();
        // The width leaves a 24 dp margin on each side, and the height keeps a 327:216 ratio; with
        // a 1080 px screen and 24 dp = 72 px, the width is 1080 - 144 = 936 and the height is
        // (int)(936 * 216 / 327) = 618. The cast below needs the image's parent to be a
        // FrameLayout.
        param.width = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 24.0F) * 2;
        param.height = (int) (param.width * 216.0F / 327.0F);

        // avatarOldItem is built only when the practice has a picture.
        ImageLoaderUtil.loadImage(mContext, item.avatarOldItem, this);
        // The title is joined as "title·page"; with an empty title and a page of "12", the result
        // is "·12".
        StringBuilder titleStr = new StringBuilder();
        if (!TextUtils.isEmpty(practice.getTitle())) {
            titleStr.append(practice.getTitle());
        }
        if (!TextUtils.isEmpty(practice.getPage())) {
            titleStr.append("·");
            titleStr.append(practice.getPage());
        }
        // An empty title and page give empty text, which clears a recycled row.
        if (TextUtils.isEmpty(titleStr.toString())) {
            mTvTitle.setText("");
        } else {
            mTvTitle.setText(titleStr.toString());
        }
        if (TextUtils.isEmpty(practice.getIntroduction())) {
            mTvDesc.setText("");
        } else {
            mTvDesc.setText(practice.getIntroduction());
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        // The placeholder, the error and a null bitmap all show the same fixed color fill.
        mIvStudy.setImageDrawable(new ColorDrawable(-2039584));
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        mIvStudy.setImageDrawable(new ColorDrawable(-2039584));
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if (bitmap != null) {
            mIvStudy.setImageBitmap(bitmap);
        } else {
            mIvStudy.setImageDrawable(new ColorDrawable(-2039584));
        }
    }
}
