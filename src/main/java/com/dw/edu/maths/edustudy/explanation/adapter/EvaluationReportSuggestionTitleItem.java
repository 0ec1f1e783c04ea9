/*
 * Carries the suggestion head's title and text. It also builds the avatar's image request from the
 * teacher image address, sized to the teacher logo dimension.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edustudy.R;

/**
 * Head of the teacher's suggestion: title, the suggestion text and the teacher's avatar.
 */
public class EvaluationReportSuggestionTitleItem extends BaseItem {

    private String mTitle;
    private String mSuggestion;

    public EvaluationReportSuggestionTitleItem(int itemType, Context context, String title, String suggestion, String teacherImg) {
        super(itemType);
        mTitle = title;
        mSuggestion = suggestion;
        // The result is checked for null, and a null model makes the holder show its grey fill.
        // Without a context the model is kept but left unsized.
        avatarItem = FileModelCreator.createFileModel(teacherImg);
        if (avatarItem != null && context != null) {
            avatarItem.fitType = 2;
            // Width and height come from the same dimension, so the avatar is requested as a
            // square of teacher_logo_size pixels.
            avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
            avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSuggestion() {
        return mSuggestion;
    }
}
