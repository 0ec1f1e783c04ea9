/*
 * Binds a study row: the logo loads through the image loader with this holder as the target, the
 * title and description are set as text, and a bottom spacer is shown only on the last row. The
 * spacer follows the isLast flag stored in the item when it was built, so a list that changes
 * order needs its items rebuilt for the spacing to follow.
 */
package com.dw.edu.maths.explanation.adapter;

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

public class EvaluationReportStudyHolder extends BaseRecyclerHolder implements ITarget<Bitmap>{
    public CustomImageView mIvOperateLogo;
    public TextView mTvOperateTitle;
    public TextView mTvOperateDesc;
    public Space mBottomSpace;
    public Context mContext;
    public EvaluationReportStudyHolder(View itemView) {
        super(itemView);
        mIvOperateLogo = itemView.findViewById(R.id.iv_operate_logo);
        mTvOperateTitle = itemView.findViewById(R.id.tv_operate_title);
        mTvOperateDesc = itemView.findViewById(R.id.tv_operate_desc);
        mBottomSpace= itemView.findViewById(R.id.bottom_space);

        mContext = itemView.getContext();
    }

    public void setInfo(EvaluationReportStudyItem item){
        if(item!=null){

            if(mContext!=null){
                // The item sets avatarOldItem only when it has a non-empty logo.
                ImageLoaderUtil.loadImage(mContext,item.avatarOldItem,this);
            }

            // An empty or null title or description is written as "" so a recycled holder never
            // keeps another row's text.
            if(TextUtils.isEmpty(item.getTitle())){
                mTvOperateTitle.setText("");
            }else{
                mTvOperateTitle.setText(item.getTitle());
            }

            if(TextUtils.isEmpty(item.getDesc())){
                mTvOperateDesc.setText("");
            }else{
                mTvOperateDesc.setText(item.getDesc());
            }

            // isLast comes from the item, so only the row built as the last one gets the extra
            // bottom space.
            if(item.isLast()){
                ViewUtils.setViewVisible(mBottomSpace);
            }else{
                ViewUtils.setViewGone(mBottomSpace);
            }
        }
    }


    /**
     * Unlike loadError and a null result, the placeholder callback leaves the logo untouched, so
     * the logo keeps whatever it showed before until the load ends.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int i) {

    }

    @Override
    public void loadError(Drawable drawable, int i) {
        mIvOperateLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if(bitmap!=null){
            mIvOperateLogo.setImageBitmap(bitmap);
        }else{
            mIvOperateLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }
}
