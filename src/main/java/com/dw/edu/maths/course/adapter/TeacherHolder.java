/*
 * Holds one teacher row's views and fills them from a TeacherItem: setInfo writes name and
 * description, hides the suggestion block and the label when their text is empty, and starts
 * loading the avatar with this holder as the image target. The ITarget callbacks then set the
 * avatar: a real bitmap is shown as it is, while placeholder, error and null results fall back to
 * the default avatar drawable.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class TeacherHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public ImageView mIvAvatar;
    public TextView mTvTeacherName;
    public TextView mTvTeacherDesc;
    public TextView mTvTag;
    public TextView mTvSuggestion;
    public View mSuggestionContainer;

    public Context mContext;

    /**
     * Views are looked up once here and reused each time RecyclerView rebinds this holder to
     * another item.
     */
    public TeacherHolder(View itemView) {
        super(itemView);
        mIvAvatar = (ImageView) itemView.findViewById(R.id.iv_teacher_logo);
        mTvTeacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
        mTvTeacherDesc = (TextView) itemView.findViewById(R.id.tv_teacher_desc);
        mTvTag = (TextView) itemView.findViewById(R.id.tv_label);
        mTvSuggestion = (TextView) itemView.findViewById(R.id.tv_course_suggestion);
        mSuggestionContainer = itemView.findViewById(R.id.suggestion_container);
        mContext = itemView.getContext();
    }

    public void setInfo(TeacherItem teacherItem) {
        if (teacherItem != null) {
            // 设置老师姓名
            if (TextUtils.isEmpty(teacherItem.getTeacherName())) {
                // Empty text is written rather than skipped, because a recycled holder would
                // otherwise keep the previous teacher's name; the description below follows the
                // same rule.
                mTvTeacherName.setText("");
            } else {
                mTvTeacherName.setText(teacherItem.getTeacherName());
            }

            // 设置老师简介
            if (TextUtils.isEmpty(teacherItem.getTeacherDesc())) {
                mTvTeacherDesc.setText("");
            } else {
                mTvTeacherDesc.setText(teacherItem.getTeacherDesc());
            }

            // 设置课程建议
            if (TextUtils.isEmpty(teacherItem.getSuggestion())) {
                // Visibility is set in both branches so a holder reused from a row that had a
                // suggestion does not keep showing it; the label below works the same way.
                ViewUtils.setViewGone(mSuggestionContainer);
            } else {
                ViewUtils.setViewVisible(mSuggestionContainer);
                mTvSuggestion.setText(teacherItem.getSuggestion());
            }

            // 加载老师的头像
            ImageLoaderUtil.loadImage(mContext, teacherItem.avatarOldItem, this);

            // 设置老师的标签
            if (TextUtils.isEmpty(teacherItem.getLabel())){
                ViewUtils.setViewGone(mTvTag);
            }else {
                ViewUtils.setViewVisible(mTvTag);
                mTvTag.setText(teacherItem.getLabel());
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int loadedFrom) {
        // Placeholder and error both go through loadResult with null, so the row shows the default
        // avatar instead of the loader's own drawable.
        loadResult(null, loadedFrom);
    }

    @Override
    public void loadError(Drawable drawable, int loadedFrom) {
        loadResult(null, loadedFrom);
    }

    @Override
    public void loadResult(Bitmap bitmap, int loadedFrom) {
        if(bitmap != null) {
            mIvAvatar.setImageBitmap(bitmap);
        } else {
            // With a null context the previous image stays; otherwise the theme-aware getDrawable
            // supplies the default avatar.
            if(mContext != null) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.default_avatar, mContext.getTheme());
                mIvAvatar.setImageDrawable(drawable);
            }
        }
    }
}
