/*
 * Binds a finish-summary row: a baby avatar, a title, a description and three counters. setInfo
 * stores the item's gender flag before it starts the avatar load, because the holder's single
 * image target reads mIsBoy to choose the boy or girl default drawable. Empty title or description
 * text is written as an empty string, so a recycled row does not keep an earlier row's text.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

public class TodayFinishHolder extends BaseRecyclerHolder {

    private CustomImageView mIvBabyAvatar;
    private TextView mTvFinishTitle;
    private TextView mTvFinishDesc;
    private TextView mTvDays;
    private TextView mTvTimes;
    private TextView mTvStars;
    private Context mContext;
    private boolean mIsBoy;

    /**
     * For the placeholder, for an error and for a null bitmap, the target shows the gender default
     * icon. Only a non-null bitmap replaces it with the loaded image.
     */
    private ITarget<Bitmap> mBabyAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int levelTag) {
            if (mIsBoy) {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
            } else {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable drawable, int levelTag) {

            if (mIsBoy) {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
            } else {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap bitmap, int levelTag) {
            if (bitmap != null) {
                mIvBabyAvatar.setImageBitmap(bitmap);
            } else {
                if (mIsBoy) {
                    mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
                } else {
                    mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
                }
            }
        }
    };

    /**
     * Child views and the context are looked up once here and reused on every bind. The context is
     * passed to the image loader in setInfo.
     */
    public TodayFinishHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();
        mIvBabyAvatar = itemView.findViewById(R.id.iv_baby_avatar);
        mTvFinishTitle = itemView.findViewById(R.id.tv_finish_title);
        mTvFinishDesc = itemView.findViewById(R.id.tv_finish_desc);
        mTvDays = itemView.findViewById(R.id.tv_days);
        mTvTimes = itemView.findViewById(R.id.tv_times);
        mTvStars = itemView.findViewById(R.id.tv_stars);
    }

    /**
     * A null item leaves the row exactly as it was last bound. mIsBoy is assigned before loadImage
     * because the target's callbacks read it when they pick a fallback icon.
     */
    public void setInfo(TodayFinishItem finishItem) {
        if (finishItem != null) {

            mIsBoy = finishItem.isBoy();
            ImageLoaderUtil.loadImage(mContext, finishItem.avatarOldItem, mBabyAvatarTarget);

            String finishTitle = finishItem.getGreetingTitle();
            if (!TextUtils.isEmpty(finishTitle)) {
                mTvFinishTitle.setText(finishTitle);
            } else {
                mTvFinishTitle.setText("");
            }

            String finishDesc = finishItem.getGreetingDesc();
            if (!TextUtils.isEmpty(finishDesc)) {
                mTvFinishDesc.setText(finishDesc);
            } else {
                mTvFinishDesc.setText("");
            }

            // Counters are shown as plain decimal text, so 3 days shows "3" and 0 stars shows "0".
            mTvDays.setText(String.valueOf(finishItem.getDays()));
            mTvTimes.setText(String.valueOf(finishItem.getTimes()));
            mTvStars.setText(String.valueOf(finishItem.getStars()));
        }
    }
}
