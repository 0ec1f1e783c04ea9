/*
 * Shows a teacher row: name, introduction and description text, plus an avatar delivered as a
 * bitmap through ITarget. setInfo fills the texts and sets the item's avatar file item to square,
 * with both display sides taken from one avatar dimension. Every load outcome ends in loadResult,
 * which falls back to the default avatar drawable when there is no bitmap.
 */
package com.dw.edu.maths.interaction;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class TeacherHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public Context mContext;

    public ImageView mAvatarImg;
    public MonitorTextView mTeacherNameTv;
    public TextView mIntroductionTv;
    public MonitorTextView mDesTv;

    public TeacherHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();
        mAvatarImg = itemView.findViewById(R.id.img_teacher_avatar);
        mTeacherNameTv = itemView.findViewById(R.id.tv_teacher_name);
        mIntroductionTv = itemView.findViewById(R.id.tv_teacher_introduction);
        mDesTv = itemView.findViewById(R.id.tv_teacher_description);
    }

    public void setInfo(TeacherItem item) {
        if (item != null) {
            mTeacherNameTv.setBTText(item.name);
            mIntroductionTv.setText(item.introduction);
            mDesTv.setBTText(item.mark);

            if (item.avatarOldItem != null) {
                item.avatarOldItem.isSquare = true;
                // Width and height come from the same dimension resource, keeping the avatar
                // square; fitType 2 replaces the 1 set when the item was built.
                item.avatarOldItem.displayWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.interaction_item_teacher_avatar_width_height);
                item.avatarOldItem.displayHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.interaction_item_teacher_avatar_width_height);
                item.avatarOldItem.fitType = 2;
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestId) {
        // Placeholder and error both show the default avatar through loadResult(null).
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestId) {
        if (bitmap != null) {
            mAvatarImg.setImageBitmap(bitmap);
        } else if (mContext != null) {
            Resources resources = mContext.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.default_avatar, mContext.getTheme());
            mAvatarImg.setImageDrawable(drawable);
        }
    }
}
