/*
 * Binds a ReviewCourseItem to one map node. It picks the path image by side, shows the cloud only
 * on the last node, shows either a lock or a "done/total" count, and makes the medal background
 * open either an unlock dialog or LessonActivity. When the item asks for it, the current baby's
 * avatar is loaded through BTImageLoaderUtil into mAvatarTarget, which falls back to a boy or girl
 * drawable chosen by mIsBoy. Each flag sets both its visible and hidden outcome, so a reused
 * holder keeps nothing from its previous item.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class ReviewCourselHolder extends BaseRecyclerHolder {

    public ImageView mIvPath;
    public ImageView mIvMedalBg;
    public ImageView mIvMedal;
    public ImageView mIvCloud;
    public ImageView mIvLock;
    public ImageView mIvAvatar;
    public TextView mTvCompleteInfo;
    public View mAvatarContainer;
    public TextView mTvLessonName;
    public Fragment mFragment;
    /**
     * Written in setInfo just before the avatar load and read by the mAvatarTarget callbacks. It
     * keeps its earlier value when there is no current baby.
     */
    public boolean mIsBoy;

    public ReviewCourselHolder(View itemView, Fragment fragment) {
        super(itemView);
        mIvPath = itemView.findViewById(R.id.iv_tail_path);
        mIvMedalBg = itemView.findViewById(R.id.iv_medal_bg);
        mIvMedal = itemView.findViewById(R.id.iv_medal);
        mIvCloud = itemView.findViewById(R.id.iv_cloud);
        mIvAvatar = itemView.findViewById(R.id.ic_avatar);
        mTvCompleteInfo = itemView.findViewById(R.id.tv_course_info);
        mAvatarContainer = itemView.findViewById(R.id.avatar_container);
        mTvLessonName = itemView.findViewById(R.id.tv_section_name);
        mIvLock = itemView.findViewById(R.id.iv_course_lock);
        mFragment = fragment;

    }

    /**
     * Needs the views found in the constructor and a non-null mFragment whenever the avatar is
     * shown, because its resources and lifecycle drive the image load.
     */
    public void setInfo(final ReviewCourseItem sectionTailItem) {

        if (sectionTailItem.left) {
            mIvPath.setBackgroundResource(R.drawable.ic_learn_map_tail_path_left);
        } else {
            mIvPath.setBackgroundResource(R.drawable.ic_learn_map_tail_path_right);
        }

        if (sectionTailItem.last) {
            ViewUtils.setViewVisible(mIvCloud);
        } else {
            ViewUtils.setViewGone(mIvCloud);
        }

        if (sectionTailItem.mShowAvatarContainer) {
            ViewUtils.setViewVisible(mAvatarContainer);
            BabyData babyData = UserEngine.singleton().getBabyMgr().getCurrentBaby();
            String url = null;
            if (babyData != null) {
                url = babyData.getAvatar();
                // Only a gender of "m", in any case, counts as a boy. Any other value, including
                // null, gives the girl fallback drawable.
                mIsBoy = "m".equalsIgnoreCase(babyData.getGender());
            }
            // Width and height both come from the same dimension, which matches setSquare(true)
            // below.
            int sw = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            int sh = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            new BTImageLoaderUtil.ImageBuilder()
                    .setData(url)
                    .setDisplayWidth(sw)
                    .setDisplayHeight(sh)
                    .setSquare(true)
                    .setTarget(mAvatarTarget)
                    .build()
                    .loadImage(mFragment);
        } else {
            ViewUtils.setViewGone(mAvatarContainer);
        }

        if (sectionTailItem.lock) {
            ViewUtils.setViewVisible(mIvLock);
            ViewUtils.setViewGone(mTvCompleteInfo);
        } else {
            ViewUtils.setViewGone(mIvLock);
            ViewUtils.setViewVisible(mTvCompleteInfo);
            // For example, 2 done sections out of 5 show "2/5".
            String info = sectionTailItem.courseDoneSum + "/" + sectionTailItem.courseNum;
            mTvCompleteInfo.setText(info);
        }

        if (!TextUtils.isEmpty(sectionTailItem.sectionName)) {
            mTvLessonName.setText(sectionTailItem.sectionName);
        } else {
            // Clears the text explicitly so a recycled view does not keep the previous node's
            // name.
            mTvLessonName.setText("");
        }

        // The listener is replaced on every bind and captures this item. A click does nothing if
        // the fragment is null or has no activity.
        mIvMedalBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                if (mFragment != null && mFragment.getActivity() != null) {
                    if (sectionTailItem.lock) {
                        BTDialogV2.showUnlockCourseDialog(mFragment.getActivity(), sectionTailItem.sectionName, sectionTailItem.courseDesc);
                    } else {
                        mFragment.startActivity(LessonActivity.buildIntent(mFragment.getActivity(), sectionTailItem.courseId, sectionTailItem.lessonId));
                    }

                }

            }
        });
    }

    /**
     * Placeholder, error and a null bitmap all show the gender drawable, so the avatar view is
     * never left showing another node's image.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable error, int requestCode) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap result, int requestCode) {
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
