/*
 * Binds a teacher's suggestion row and also acts as the image loader target for the teacher's
 * avatar: setInfo passes the item's avatarOldItem and this holder to ImageLoaderUtil, which
 * reports back through loadPlaceholder, loadError or loadResult. The name and description are
 * rewritten on each non-null bind, clearing any old text, and the suggestion block is hidden when
 * there is no suggestion.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class EvaluationReportSuggestionHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public CustomImageView mIvTeacherLogo;
    public TextView mTvTeacherName;
    public TextView mTvTeacherDesc;
    public TextView mTvSuggestion;
    public View mSuggestionContainer;
    public Context mContext;

    public EvaluationReportSuggestionHolder(View itemView) {
        super(itemView);
        mIvTeacherLogo= itemView.findViewById(R.id.iv_teacher_logo);
        mTvTeacherName=itemView.findViewById(R.id.tv_teacher_name);
        mTvTeacherDesc=itemView.findViewById(R.id.tv_teacher_desc);
        mTvSuggestion=itemView.findViewById(R.id.tv_course_suggestion);
        mSuggestionContainer=itemView.findViewById(R.id.suggestion_container);

        mContext = itemView.getContext();
    }

    public void setInfo(EvaluationReportSuggestionItem item){
        if(item!=null){
            // Without a context no image request is made, and the logo keeps its previous content.
            if(mContext!=null){
                ImageLoaderUtil.loadImage(mContext,item.avatarOldItem,this);
            }

            if(TextUtils.isEmpty(item.getTeacherName())){
                mTvTeacherName.setText("");
            }else{
                mTvTeacherName.setText(item.getTeacherName());
            }

            if(TextUtils.isEmpty(item.getTeacherDesc())){
                mTvTeacherDesc.setText("");
            }else{
                mTvTeacherDesc.setText(item.getTeacherDesc());
            }

            // An empty suggestion and a null one both count as missing and take the hide branch.
            if(TextUtils.isEmpty(item.getSuggestion())){
                ViewUtils.setViewGone(mSuggestionContainer);
                mTvSuggestion.setText("");
            }else{
                ViewUtils.setViewVisible(mSuggestionContainer);
                mTvSuggestion.setText(item.getSuggestion());
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        // The placeholder, a load error and a null result all paint the same flat light-grey
        // ColorDrawable, so a failed avatar looks the same as one that is still loading.
        mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if(bitmap!=null){
            mIvTeacherLogo.setImageBitmap(bitmap);
        }else{
            mIvTeacherLogo.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }
}
