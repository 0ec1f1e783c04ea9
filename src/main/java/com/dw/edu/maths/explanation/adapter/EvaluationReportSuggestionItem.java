package com.dw.edu.maths.explanation.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;

public class EvaluationReportSuggestionItem extends BaseItem {

    public String mTeacherLogo;
    public String mTeacherName;
    public String mTeacherDesc;
    public String mSuggestion;

    /**
     * Logo rule as in the study item: a value containing "http" becomes the URL, anything else
     * gsonData. An empty logo leaves avatarItem unset.
     */
    public EvaluationReportSuggestionItem(int itemType,Context context, String teacherLogo,String teacherName, String teacherDesc, String suggestion) {
        super(itemType);
        this.mTeacherLogo=teacherLogo;
        this.mTeacherName=teacherName;
        this.mTeacherDesc=teacherDesc;
        this.mSuggestion=suggestion;
        if (!TextUtils.isEmpty(mTeacherLogo)) {
            avatarItem = new FileItem(0, 0);
            if (mTeacherLogo.contains("http")) {
                avatarItem.url = mTeacherLogo;
            } else {
                avatarItem.gsonData = mTeacherLogo;
            }
            avatarItem.fitType = 2;
            // Width and height both come from teacher_logo_size and isSquare is set, so the logo
            // is requested square. Without a context no display size is set.
            if (context != null) {
                int logoW = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
                int logoH = context.getResources().getDimensionPixelOffset(R.dimen.teacher_logo_size);
                avatarItem.displayWidth = logoW;
                avatarItem.displayHeight = logoH;
            }
            avatarItem.isSquare=true;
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
