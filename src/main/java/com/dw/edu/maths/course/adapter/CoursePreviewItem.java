/*
 * Holds one preview row's text, link and last-row flag. It also turns the image string into the
 * FileItem that CoursePreviewHolder passes to the image loader. When a context is given, the
 * display size comes from the course logo dimensions.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * Preview row model; the image string becomes avatarOldItem for CoursePreviewHolder to load.
 */
public class CoursePreviewItem  extends BaseItem {
    public String mTitle;
    public String mDesc;
    public String mUrl;
    public boolean mLast;

    public CoursePreviewItem(int itemType, Context context,String image, String title, String desc, String url, boolean last) {
        super(itemType);
        // With an empty image, avatarOldItem is not created here and stays as BaseItem leaves it.
        if (!TextUtils.isEmpty(image)) {
            this.avatarOldItem = new FileItem(0, 0);
            if (image.contains("http")) {
                this.avatarOldItem.url = image;
            } else {
                this.avatarOldItem.gsonData = image;
            }
            // The same fit type 2 is used for study images in CourseStudyItem.
            this.avatarOldItem.fitType = 2;
            // Without a context, displayWidth and displayHeight are left as FileItem(0, 0) set
            // them.
            if(context != null){
                int width = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_width);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_height);
                this.avatarOldItem.displayWidth = width;
                this.avatarOldItem.displayHeight = height;
            }

        }
        // The text fields are stored as given, even when null; the holder turns null or empty
        // values into empty text.
        mTitle = title;
        mDesc = desc;
        mUrl = url;
        mLast = last;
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
