/*
 * Feeds a RecyclerView with baby entries and an add entry. onCreateViewHolder picks the baby row
 * layout for TYPE_BABY and the add layout for any other view type, and onBindViewHolder fills only
 * baby rows. For a baby row, setInfo shows the name, the age and a check mark for the current
 * baby, and it sizes the avatar request. The image loader then delivers the avatar back to the
 * holder through its ITarget methods, and the holder falls back to a default avatar chosen by
 * gender when no bitmap arrives.
 */
package com.dw.edu.maths.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.eduuser.baby.adapter.BabyItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MoreBabyAdapter extends BaseRecyclerAdapter {

    /**
     * Left at the default 0, so view type 0 means a baby row and TYPE_ADD is 1.
     */
    public static int TYPE_BABY;
    public static int TYPE_ADD = 1;


    /**
     * Passed to the image loader with each avatar request.
     */
    public Fragment mFragment;

    public MoreBabyAdapter(RecyclerView recyclerView, Fragment fragment){
        super(recyclerView);
        mFragment = fragment;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if(viewType == TYPE_BABY){
            View itemView = layoutInflater.inflate(R.layout.more_baby_item, parent, false);
            return new BabyItemHolder(itemView);
        }else{
            View itemView = layoutInflater.inflate(R.layout.more_baby_add_item, parent, false);
            return new BaseRecyclerHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Positions outside the item list are ignored instead of throwing.
        if(items == null || position < 0 || position >= items.size()){
            return;
        }
        BaseItem itemData = items.get(position);
        // Add rows have a plain holder and need no binding; for a BabyItemHolder the item is cast
        // to BabyItem.
        if(holder instanceof BabyItemHolder) {
            BabyItemHolder babyHolder = (BabyItemHolder) holder;
            babyHolder.setInfo((BabyItem)itemData);
            // Runs after setInfo, which sets the avatar's display size and the gender used by the
            // fallback avatar, so this order must stay.
            ImageLoaderUtil.loadImage(mFragment, ((BabyItem) itemData).avatarItem, babyHolder);
        }
    }

    public static class BabyItemHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
        public ImageView mAvatarImg;
        public MonitorTextView mNameTv;
        public TextView mAgeTv;
        public View mCheckView;
        /**
         * Gender of the baby last bound to this holder, read by loadResult when no bitmap is
         * given.
         */
        public String mGender;

        public BabyItemHolder(View itemView) {
            super(itemView);
            mAvatarImg = (ImageView) itemView.findViewById(R.id.img_more_baby_item_avatar);
            mNameTv = (MonitorTextView) itemView.findViewById(R.id.tv_more_baby_item_name);
            mAgeTv = (TextView) itemView.findViewById(R.id.tv_more_baby_item_age);
            mCheckView = itemView.findViewById(R.id.img_more_baby_item_checked);
        }

        public void setInfo(BabyItem itemData){
            if(itemData != null){
                mGender = itemData.gender;
                mNameTv.setBTText(itemData.nickName);
                Context context = itemView.getContext();
                mAgeTv.setText(BabyMgr.getBabyAge(context, itemData.birthday));
                // The check mark shows only on the row whose babyId equals the current baby id;
                // with a current id of 12, only baby 12 is checked.
                long currentBabyId = UserEngine.singleton().getBabyMgr().getCurrentBid();
                if(itemData.babyId == currentBabyId){
                    ViewUtils.setViewVisible(mCheckView);
                }else{
                    ViewUtils.setViewGone(mCheckView);
                }
                // Requests a square image, using the item avatar dimension for both width and
                // height.
                if(itemData.avatarItem != null){
                    itemData.avatarItem.isSquare = true;
                    itemData.avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.more_baby_item_avatar_width_height);
                    itemData.avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.more_baby_item_avatar_width_height);
                }
            }
        }

        /**
         * The placeholder and error drawables are not used; both cases show the default avatar for
         * the baby's gender.
         */
        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int tag) {
            loadResult(null, tag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int tag) {
            loadResult(null, tag);
        }

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            // A bitmap is shown when there is one; otherwise gender f or F picks the girl avatar,
            // and any other value, null included, picks the boy avatar.
            if(bitmap != null){
                mAvatarImg.setImageBitmap(bitmap);
            }else if("f".equalsIgnoreCase(mGender)){
                mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
            }else{
                mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
            }
        }
    }

}
