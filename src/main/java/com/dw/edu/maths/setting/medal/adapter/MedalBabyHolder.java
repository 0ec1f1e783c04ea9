/*
 * Binds the header row that shows a child's avatar, nickname and medal count. The holder is its
 * own image-loader target: setInfo records the gender before starting the load. Every loader
 * callback ends in loadResult, which shows the bitmap, or a gender-based default avatar when there
 * is none.
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.setting.item.MedalBabyItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MedalBabyHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
    public ImageView mAvatarImg;
    public MonitorTextView mNameTv;
    public TextView mCountTv;
    /**
     * Kept between setInfo and the asynchronous callbacks. It changes only when a non-null item is
     * bound, so binding null keeps the previous child's gender.
     */
    public String mGender;

    public MedalBabyHolder(View itemView) {
        super(itemView);
        mAvatarImg = itemView.findViewById(R.id.img_medal_avatar);
        mNameTv = itemView.findViewById(R.id.tv_medal_baby_name);
        mCountTv = itemView.findViewById(R.id.tv_medal_count);
    }

    public void setInfo(MedalBabyItem babyItem) {
        FileItem fileItem = null;
        if (babyItem != null) {
            mGender = babyItem.gender;
            mNameTv.setBTText(babyItem.nickName);
            Resources res = itemView.getResources();
            mCountTv.setText(res.getString(R.string.str_already_get_medal_num, babyItem.mMedalCount));
            // The display size is written onto the item's own FileItem object, so it stays set on
            // the bound MedalBabyItem.
            fileItem = babyItem.avatarOldItem;
            if (fileItem != null) {
                fileItem.displayWidth = res.getDimensionPixelOffset(R.dimen.medal_avatar_width_height);
                fileItem.displayHeight = res.getDimensionPixelOffset(R.dimen.medal_avatar_width_height);
            }
        }
        // The load is started even when the item or its avatar is null, with this holder as the
        // target.
        ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, this);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int cookie) {
        // The placeholder drawable is ignored; the gender default is shown instead, the same as on
        // error.
        loadResult(null, cookie);
    }

    @Override
    public void loadError(Drawable errorDrawable, int cookie) {
        loadResult(null, cookie);
    }

    @Override
    public void loadResult(Bitmap result, int cookie) {
        if (result != null) {
            mAvatarImg.setImageBitmap(result);
        } else {
            // Only "f", in any case, gives the girl avatar; any other value, including null, gives
            // the boy avatar.
            if ("f".equalsIgnoreCase(mGender)) {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            }
        }
    }
}
