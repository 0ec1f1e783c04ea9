/*
 * Binds one baby card of the bind-baby selector. setInfo writes the name and age, picks a selected
 * or unselected check image, sizes the avatar FileItem and resets the avatar to the default image.
 * As the Bitmap image target, the holder shows the loaded bitmap, or the default when loadResult
 * gets null. setInfo must come before the avatar load: it sets the display size, and called later
 * it would replace a bitmap already shown with the default.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class BabySelectHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    public ImageView mAvatarImg;
    public ImageView mCheckImg;
    public MonitorTextView mNameTv;
    public TextView mAgeTv;

    public BabySelectHolder(View itemView) {
        super(itemView);
        mAvatarImg = (ImageView)itemView.findViewById(R.id.img_bind_baby_select_avatar);
        mNameTv = (MonitorTextView)itemView.findViewById(R.id.tv_bind_baby_name);
        mAgeTv = (TextView)itemView.findViewById(R.id.tv_bind_baby_age);
        mCheckImg = (ImageView)itemView.findViewById(R.id.img_bind_baby_select);
    }

    public void setInfo(BabyItem item) {
        if(item != null) {
            mNameTv.setBTText(item.nickName);
            mAgeTv.setText(BabyMgr.getBabyAge(itemView.getContext(), item.birthday));
            if(item.isSelected) {
                mCheckImg.setImageResource(R.drawable.ic_item_sel);
            } else {
                mCheckImg.setImageResource(R.drawable.ic_address_unsel);
            }
            
            FileItem avatarItem = item.avatarItem;
            if (null != avatarItem) {
                // Width and height come from one dimension, so the requested avatar is square and
                // matches isSquare.
                avatarItem.displayWidth = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.bind_baby_item_avatar_width_height);
                avatarItem.displayHeight = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.bind_baby_item_avatar_width_height);
                avatarItem.isSquare = true;
                avatarItem.fitType = 1;
            }
        }
        // This runs even when item is null, so a recycled card never keeps the previous baby's
        // picture while the new load is pending.
        mAvatarImg.setImageResource(R.drawable.baby_default_avatar);
    }


    /**
     * Placeholder and error leave the view untouched, so the default image set by setInfo stays on
     * screen.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int i) {

    }

    @Override
    public void loadError(Drawable drawable, int i) {

    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if (mAvatarImg != null) {
            if (null == bitmap) {
                mAvatarImg.setImageResource(R.drawable.baby_default_avatar);
            } else {
                mAvatarImg.setImageBitmap(bitmap);
            }
        }
    }
}
