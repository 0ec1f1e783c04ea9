/*
 * Binds the header row of the extension list. The holder finds its image and two text views once,
 * and setInfo copies the item's title and type name into them. When the item has a picture,
 * setInfo sets its display width to screen width × 462 / 375, so a 1080px-wide screen gives 1330.
 * setInfo loads no image; getImageView exposes the view for the caller.
 */
package com.dw.edu.maths.extension;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class HeadPicHolder extends BaseRecyclerHolder {

    public ImageView mImageView;
    public TextView mTitleTv;
    public TextView mTypeTv;
    public HeadPicHolder(View itemView) {
        super(itemView);

        mImageView = itemView.findViewById(R.id.img_extension_head_pic);
        mTitleTv = itemView.findViewById(R.id.tv_extension_head_title);
        mTypeTv = itemView.findViewById(R.id.tv_extension_head_type_name);
    }

    public void setInfo(ExtensionHeadItem extensionHeadItem){
        // A null item leaves the views showing whatever they held before.
        if (extensionHeadItem == null){
            return;
        }

        mTitleTv.setText(extensionHeadItem.mTitle);
        mTypeTv.setText(extensionHeadItem.mTypeName);

        if (extensionHeadItem.picItem != null){
            int screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
            extensionHeadItem.picItem.displayWidth = screenWidth * 462 / 375;
        }

    }

    public ImageView getImageView() {
        return mImageView;
    }
}
