/*
 * Binds the top header of the learning map. setInfo shows the level title and a progress line,
 * wires the question icon to open LevelDetailsActivity, and shows or hides the avatar container.
 * When the avatar is shown, the current baby's avatar is loaded through BTImageLoaderUtil into
 * mAvatarTarget, whose callbacks fall back to a boy or girl drawable chosen by mIsBoy. setInfo
 * sets mIsBoy before starting the load, so the callbacks see the current baby's gender.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.main.LevelDetailsActivity;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MapNewHeaderHolder extends BaseRecyclerHolder {

    public TextView mTvLevel;
    public TextView mTvCourseCompleteDesc;
    public ImageView mIvQuestion;
    public View mAvatarContainer;
    public ImageView mIvAvatar;

    /**
     * Written in setInfo and read by mAvatarTarget. If there is no current baby, it keeps the
     * value from the previous bind.
     */
    public boolean mIsBoy;

    public Fragment mFragment;

    public MapNewHeaderHolder(View itemView, Fragment fragment) {
        super(itemView);
        mTvLevel = (TextView) itemView.findViewById(R.id.tv_level);
        mTvCourseCompleteDesc = (TextView) itemView.findViewById(R.id.tv_course_desc);
        mIvQuestion = (ImageView) itemView.findViewById(R.id.iv_question);
        mAvatarContainer = itemView.findViewById(R.id.avatar_container);
        mIvAvatar = (ImageView) itemView.findViewById(R.id.ic_avatar);
        mFragment = fragment;
        // The top padding grows by the status bar height so the header content sits below the
        // status bar. Because this runs in the constructor, it is added once per holder, not on
        // every bind.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(itemView.getContext());
        View contentContainer = itemView.findViewById(R.id.content_container);
        contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop() + statusBarHeight,
                contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
    }

    public void setInfo(final MapHeaderItem headerItem) {
        mTvLevel.setText(headerItem.getLevel());
        if (mFragment != null) {
            // The string resource takes the completed count and the total, for example 3 and 10
            // when three of ten are done.
            String completeDesc = mFragment.getResources().getString(R.string.progress_info_str, headerItem.getCompleteNum(), headerItem.getCourseSum());
            mTvCourseCompleteDesc.setText(completeDesc);
        }
        mIvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The click re-checks the fragment and its activity because they may have been
                // detached since binding. A null course level makes the click do nothing.
                if (mFragment != null && mFragment.getActivity() != null) {
                    CourseLevel courseLevel = headerItem.getCourseLevel();
                    if (courseLevel == null) {
                        return;
                    }
                    mFragment.getActivity().startActivity(LevelDetailsActivity.buildIntent(mFragment.getActivity(), courseLevel));
                    mFragment.getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fake_anim);
                }
            }
        });
        if (headerItem.isShowAvatar() && mFragment != null) {
            ViewUtils.setViewVisible(mAvatarContainer);
            BabyData currentBaby = UserEngine.singleton().getBabyMgr().getCurrentBaby();
            // Stays null when there is no current baby.
            String imageData = null;
            if (currentBaby != null) {
                imageData = currentBaby.getAvatar();
                mIsBoy = "m".equalsIgnoreCase(currentBaby.getGender());
            }
            // Width and height come from the same dimension, and setSquare asks for a square image
            // to fit the avatar view.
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
            ViewUtils.setViewGone(mAvatarContainer);
        }
    }

    /**
     * Created once per holder and reused for every avatar load. Placeholder, error and a null
     * result all show the gender default drawable.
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
