/*
 * Recycler view holder for an interaction header row. It shows the item's type name and sizes the
 * item's thumbnail to the screen width. It exposes the image view so callers can load the picture
 * into it.
 */
package com.dw.edu.maths.interaction;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

public class HeadVideoHolder extends BaseRecyclerHolder {

    public ImageView mImageView;
    public TextView mTypeTv;

    public HeadVideoHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.img_interaction_head_pic);
        mTypeTv = itemView.findViewById(R.id.tv_interaction_head_type_name);
    }

    public void setInfo(InteractionHeadItem item) {
        // A null item leaves the views untouched, so a recycled holder keeps whatever an earlier
        // bind set.
        if (item != null) {
            mTypeTv.setText(item.mTypeName);
            if (item.mThumbItem != null) {
                Context context = itemView.getContext();
                item.mThumbItem.displayWidth = ScreenUtils.getScreenWidth(context);
                // Keeps a 375:430 width-to-height ratio: a 1080-pixel screen gives 430 * 1080 /
                // 375 = 1238 after integer division, and multiplying first keeps precision.
                item.mThumbItem.displayHeight = 430 * item.mThumbItem.displayWidth / 375;
            }
        }
    }


    public ImageView getImageView() {
        return mImageView;
    }
}
