/*
 * Binds one baby row of the my-baby list and shows its avatar. setInfo copies a BabyItem into the
 * name, age, check mark, edit button and gender icon. It also records the baby id and gender flag
 * and sizes the avatar FileItem as a square. The holder is its own Bitmap image target, so
 * loadResult, loadError and loadPlaceholder show either the loaded bitmap or a boy or girl
 * default. setInfo must run before an image load starts, because the fallback reads isBoy and the
 * FileItem needs its display size. The edit button reports the stored bid to whichever listener
 * was set last.
 */
package com.dw.edu.maths.baby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduuser.baby.adapter.BabyItem;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MyBabyItemHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    public View mCheckView;
    public ImageView mAvatarView;
    public MonitorTextView mNameTv;
    public TextView mAgeTv;
    public View mEditView;

    /**
     * Id of the baby last bound by setInfo. The edit click reads it at click time, so a recycled
     * row reports its current baby; a null item in setInfo leaves the old value.
     */
    public long bid;
    public OnBabyEditClickListener mEditClickLitener;
    public Context context;

    /**
     * Set only by setInfo and read by loadResult to pick the default avatar. It is false both for
     * "f" and for any other or null gender, so those all fall back to the girl image.
     */
    public boolean isBoy;

    public MyBabyItemHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        mCheckView = itemView.findViewById(R.id.img_my_baby_item_checked);
        mAvatarView = (ImageView) itemView.findViewById(R.id.img_my_baby_item_avatar);
        mNameTv = (MonitorTextView) itemView.findViewById(R.id.tv_my_baby_item_name);
        mAgeTv = (TextView) itemView.findViewById(R.id.tv_my_baby_item_age);
        mEditView = itemView.findViewById(R.id.img_my_baby_item_edit);

        // One click listener serves the holder for its whole life. It delegates to
        // mEditClickLitener, which the adapter may replace on every bind, and does nothing while
        // that is null.
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mEditClickLitener != null) {
                    mEditClickLitener.onBabyEditClick(bid);
                }
            }
        });
    }

    public void setInfo(BabyItem item) {
        if(item != null) {
            bid = item.babyId;
            mNameTv.setText(item.nickName);
            mAgeTv.setText(BabyMgr.getBabyAge(itemView.getContext(), item.birthday));
            if(item.isSelected) {
                ViewUtils.setViewVisible(mCheckView);
            } else {
                ViewUtils.setViewInVisible(mCheckView);
            }

            if (item.allowEdit) {
                ViewUtils.setViewVisible(mEditView);
            } else {
                ViewUtils.setViewInVisible(mEditView);
            }

            // Putting the constant first makes a null gender compare false instead of throwing,
            // and the match ignores case. The icon is set as a start drawable, and the last branch
            // clears it.
            if ("m".equalsIgnoreCase(item.gender)) {
                mAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_baby_boy, 0, 0, 0);
                isBoy = true;
            } else if ("f".equalsIgnoreCase(item.gender)) {
                mAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_baby_girl, 0, 0, 0);
                isBoy = false;
            } else {
                mAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                isBoy = false;
            }

            FileItem avatarItem = item.avatarItem;
            if (null != avatarItem) {
                // This changes the FileItem held by the BabyItem itself, so the square size, one
                // dimension for both sides, travels with the item into the image load.
                avatarItem.isSquare = true;
                avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
                avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
            }
        }
    }

    public void setOnEditClickListener(OnBabyEditClickListener mEditClickLitener) {
        this.mEditClickLitener = mEditClickLitener;
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        loadResult(null, i);

    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        if (bitmap != null) {
            mAvatarView.setImageBitmap(bitmap);
        } else {
            if (isBoy) {
                mAvatarView.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mAvatarView.setImageResource(R.drawable.ic_avatar_girl);
            }
        }
    }

    public interface OnBabyEditClickListener {
        void onBabyEditClick(long bid);
    }
}
