/*
 * Fills the suggestion head row from an EvaluationReportSuggestionTitleItem. The title and
 * suggestion text are set directly, and the teacher avatar is loaded through the image loader into
 * avatarTarget. Every outcome other than a real bitmap ends in the same solid grey fill: the
 * placeholder, an error, a null result and a missing avatar.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
 * Binds the suggestion head row.
 */
public class EvaluationReportSuggestionTitleHolder extends BaseRecyclerHolder {

    private ImageView mIvTeacher;
    private TextView mTvTitle;
    private TextView mTvSuggestion;

    /**
     * Created once per holder and reused on each binding, so every load for this row reports to
     * the same image view.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            mIvTeacher.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            mIvTeacher.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvTeacher.setImageBitmap(bitmap);
            } else {
                mIvTeacher.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            }
        }
    };

    public EvaluationReportSuggestionTitleHolder(View itemView) {
        super(itemView);
        mIvTeacher = itemView.findViewById(R.id.iv_teacher_logo);
        mTvTitle = itemView.findViewById(R.id.tv_suggestion_title);
        mTvSuggestion = itemView.findViewById(R.id.tv_course_suggestion);
    }

    public void setInfo(EvaluationReportSuggestionTitleItem item) {
        if (item == null) {
            return;
        }
        mTvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        mTvSuggestion.setText(TextUtils.isEmpty(item.getSuggestion()) ? "" : item.getSuggestion());
        // avatarItem comes from BaseItem and is null when the item could not build a file model
        // from the teacher image. The grey fill then replaces any avatar left from a previous
        // binding.
        if (item.avatarItem != null) {
            ImageLoader2Utils.loadImage(itemView.getContext(), item.avatarItem, avatarTarget);
        } else {
            avatarTarget.loadResult(null, 0);
        }
    }
}
