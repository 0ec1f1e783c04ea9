package com.dw.edu.maths.course.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;

/**
 * Preview row model; the image string becomes avatarItem for CoursePreviewHolder to load.
 */
public class CoursePreviewItem  extends BaseItem {
    public String mTitle;
    public String mDesc;
    public String mUrl;
    public boolean mLast;

    public CoursePreviewItem(int itemType, Context context,String image, String title, String desc, String url, boolean last) {
        super(itemType);
        // With an empty image, avatarItem is not created here and stays as BaseItem leaves it.
        if (!TextUtils.isEmpty(image)) {
            this.avatarItem = new FileItem(0, 0);
            // Any string that contains "http" is used as a URL; anything else goes into gsonData.
            if (image.contains("http")) {
                this.avatarItem.url = image;
            } else {
                this.avatarItem.gsonData = image;
            }
            this.avatarItem.fitType = 2;
            // The display size comes from the logo dimensions only when a context is given.
            if(context != null){
                int width = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_width);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.course_logo_height);
                this.avatarItem.displayWidth = width;
                this.avatarItem.displayHeight = height;
            }

        }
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
