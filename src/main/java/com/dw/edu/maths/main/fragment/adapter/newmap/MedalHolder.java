/*
 * Binds the medal row at the end of a map section. setInfo chooses the path and medal-background
 * drawables from the item's left and last flags, optionally shows the current baby's avatar, makes
 * the medal open LessonDoneActivity, and loads the collected or uncollected medal image. The
 * holder itself is the ITarget for the medal image, while the separate mAvatarTarget handles the
 * avatar, so the two loads update different views. mIsBoy is set in setInfo before the avatar load
 * so that the fallback drawables match the current baby.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.edustudy.LessonDoneActivity;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MedalHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {

    public ImageView mIvPath;
    public ImageView mIvMedalBg;
    public ImageView mIvMedal;
    public ImageView mIvCloud;
    public ImageView mIvAvatar;

    public Fragment mFragment;
    /**
     * Set from the current baby's gender in setInfo and read only by mAvatarTarget. It stays
     * unchanged when there is no current baby.
     */
    public boolean mIsBoy;

    public MedalHolder(View itemView, Fragment fragment) {
        super(itemView);
        mIvPath = (ImageView) itemView.findViewById(R.id.iv_tail_path);
        mIvMedalBg = (ImageView) itemView.findViewById(R.id.iv_medal_bg);
        mIvMedal = (ImageView) itemView.findViewById(R.id.iv_medal);
        mIvCloud = (ImageView) itemView.findViewById(R.id.iv_cloud);
        mIvAvatar = (ImageView)itemView.findViewById(R.id.ic_avatar);
        mFragment = fragment;
    }

    public void setInfo(MedalItem medalItem) {
        if (medalItem.left) {
            mIvPath.setBackgroundResource(R.drawable.ic_learn_map_tail_path_left);
        } else {
            mIvPath.setBackgroundResource(R.drawable.ic_learn_map_tail_path_right);
        }
        // The last medal gets its own background and shows the cloud view, while the others hide
        // the cloud with setViewGone.
        if (medalItem.last) {
            mIvMedalBg.setBackgroundResource(R.drawable.bg_medal_last);
            ViewUtils.setViewVisible(mIvCloud);
        } else {
            mIvMedalBg.setBackgroundResource(R.drawable.bg_medal_not_last);
            ViewUtils.setViewGone(mIvCloud);
        }
        // The avatar is loaded the same way as in MapNewHeaderHolder: square, sized by
        // default_map_avatar_size and delivered to mAvatarTarget.
        if (medalItem.mShowAvatarContainer) {
            ViewUtils.setViewVisible(mIvAvatar);
            BabyData currentBaby = UserEngine.singleton().getBabyMgr().getCurrentBaby();
            String imageData = null;
            if (currentBaby != null) {
                imageData = currentBaby.getAvatar();
                mIsBoy = "m".equalsIgnoreCase(currentBaby.getGender());
            }
            int width = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            int height = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            new BTImageLoaderUtil.ImageBuilder()
                    .setData(imageData)
                    .setDisplayWidth(width)
                    .setDisplayHeight(height)
                    .setSquare(true)
                    .setTarget(mAvatarTarget)
                    .build().loadImage(mFragment);
        } else {
            ViewUtils.setViewGone(mIvAvatar);
        }
        mIvMedal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The fragment and its context are checked at click time since the fragment may no
                // longer be attached. The transition override also needs the activity.
                if (mFragment != null && mFragment.getContext() != null) {
                    mFragment.startActivity(LessonDoneActivity.buildIntent(mFragment.getContext()));
                    if (mFragment.getActivity() != null) {
                        mFragment.getActivity().overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
                    }
                }
            }
        });
        //添加勋章
        FileItem fileItem;
        // collect decides which of the item's two FileItems is shown.
        if (medalItem.collect) {
            fileItem = medalItem.collectFileItem;
        } else {
            fileItem = medalItem.unCollectFileItem;
        }
        if (fileItem != null && mFragment != null && mFragment.getActivity() != null) {
            int iconWidth = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_medal_width);
            int iconHeight = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_medal_height);
            // The display size is written onto the FileItem held by the MedalItem, so it stays set
            // on that object after this call.
            fileItem.displayWidth = iconWidth;
            fileItem.displayHeight = iconHeight;
            // The result comes back through this holder's loadResult.
            ImageLoaderUtil.loadImage(mFragment.getActivity(), fileItem, MedalHolder.this);
        }

    }

    /**
     * The placeholder and error callbacks do nothing, so the medal view keeps whatever image it
     * already has.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {

    }

    @Override
    public void loadError(Drawable error, int tag) {

    }

    @Override
    public void loadResult(Bitmap result, int tag) {
        // A null bitmap is ignored and the medal view keeps its current image.
        if (result != null) {
            mIvMedal.setImageBitmap(result);
        }
    }

    /**
     * Every avatar callback falls back to the boy or girl drawable chosen by mIsBoy. Only a
     * non-null result shows the loaded bitmap.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable error, int tag) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap result, int tag) {
            if (result != null) {
                mIvAvatar.setImageBitmap(result);
            } else {
                if (mIsBoy) {
                    mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
                } else {
                    mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
                }
            }
        }
    };
}
