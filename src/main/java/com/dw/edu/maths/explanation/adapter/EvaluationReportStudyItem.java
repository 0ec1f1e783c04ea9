package com.dw.edu.maths.explanation.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;

public class EvaluationReportStudyItem extends BaseItem {

    public String mUrl;
    public String mTitle;
    public String mDesc;
    public boolean mLast;

    /**
     * A logo containing "http" anywhere is used as a URL; anything else is stored as gsonData. An
     * empty logo leaves avatarOldItem unset, and without a context no display size is set. mUrl is
     * not read by EvaluationReportStudyHolder.
     */
    public EvaluationReportStudyItem(int itemType, Context context,  String course_logo,String title, String desc,String url, boolean isLast) {
        super(itemType);
        if (!TextUtils.isEmpty(course_logo)) {
            avatarOldItem = new FileItem(0, 0);
            if (course_logo.contains("http")) {
                avatarOldItem.url = course_logo;
            } else {
                avatarOldItem.gsonData = course_logo;
            }
            avatarOldItem.fitType = 2;
            if (context != null) {
                int logoW = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_width);
                int logoH = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_height);
                avatarOldItem.displayWidth = logoW;
                avatarOldItem.displayHeight = logoH;
            }
        }

        mTitle = title;
        mDesc = desc;
        mUrl = url;
        mLast = isLast;

    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }


    public boolean isLast() {
        return mLast;
    }

    public String getUrl() {
        return mUrl;
    }
}
