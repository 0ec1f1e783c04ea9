/*
 * Holds the fields shown by EvaluationReportSuggestionHolder and, when a teacher logo is given,
 * prepares the FileItem that the holder passes to the image loader.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;

public class EvaluationReportSuggestionItem extends BaseItem {

    public String mTeacherLogo;
    public String mTeacherName;
    public String mTeacherDesc;
    public String mSuggestion;

    /**
     * Shorter form for rows without a teacher description; it passes null, which the holder shows
     * as empty text.
     */
    public EvaluationReportSuggestionItem(int itemType, Context context, String teacherLogo, String teacherName, String suggestion) {
        this(itemType, context, teacherLogo, teacherName, null, suggestion);
    }

    /**
     * Logo rule as in the study item: a value containing "http" becomes the URL, anything else
     * gsonData. An empty logo leaves avatarOldItem unset.
     */
    public EvaluationReportSuggestionItem(int itemType,Context context, String teacherLogo,String teacherName, String teacherDesc, String suggestion) {
        super(itemType);
        this.mTeacherLogo=teacherLogo;
        this.mTeacherName=teacherName;
        this.mTeacherDesc=teacherDesc;
        this.mSuggestion=suggestion;
        // Because "https" contains "http", secure addresses are also taken as a url.
        if (!TextUtils.isEmpty(mTeacherLogo)) {
            avatarOldItem = new FileItem(0, 0);
            if (mTeacherLogo.contains("http")) {
                avatarOldItem.url = mTeacherLogo;
            } else {
                avatarOldItem.gsonData = mTeacherLogo;
            }
            avatarOldItem.fitType = 2;
            if (context != null) {
                // Width and height both come from teacher_logo_size, so the requested display box
                // is square, in line with isSquare; without a context the display size is left
                // unset.
                int logoW = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
                int logoH = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
                avatarOldItem.displayWidth = logoW;
                avatarOldItem.displayHeight = logoH;
            }
            avatarOldItem.isSquare=true;
        }
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public String getTeacherDesc() {
        return mTeacherDesc;
    }

    public String getSuggestion() {
        return mSuggestion;
    }
}
