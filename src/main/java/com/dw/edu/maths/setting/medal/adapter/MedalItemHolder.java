/*
 * Binds one medal cell in the list. Status 0 selects the dark image and any other status selects
 * the bright one; the holder sizes that image, loads it into the icon view, and sets the medal
 * name.
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.setting.item.MedalItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MedalItemHolder extends BaseRecyclerHolder {
    public ImageView mIvMedal;
    public TextView mTvMedalName;

    public MedalItemHolder(View itemView) {
        super(itemView);
        mIvMedal = itemView.findViewById(R.id.iv_medal);
        mTvMedalName = itemView.findViewById(R.id.tv_medal_name);
    }

    public void setInfo(MedalItem medalItem) {
        // medalItem is dereferenced at once, so it must not be null. A status such as 2 also takes
        // the bright image.
        FileItem fileItem = medalItem.status == 0 ? medalItem.darkFileItem : medalItem.brightFileItem;
        if (fileItem != null) {
            Resources resources = itemView.getResources();
            fileItem.displayWidth = resources.getDimensionPixelOffset(R.dimen.new_medal_list_img_width);
            fileItem.displayHeight =  resources.getDimensionPixelOffset(R.dimen.new_medal_list_img_height);
        }
        ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, mIvMedal);
        mTvMedalName.setText(medalItem.name);
    }
}
