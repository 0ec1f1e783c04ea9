/*
 * Fills a RelativeLayout with falling star images. Starting in the constructor, a Handler-posted
 * runnable adds one ImageView every 200 ms until 90 have been added. Each star gets a 12-second
 * AnimatorSet that moves it down a randomly bent curve from above the screen to the screen's
 * height, spins it one full turn and fades it out. Positions use the screen size from ScreenUtils,
 * not the view's own size. Image views come from mCacheViews when it has any; the per-star
 * listener removes a view and pushes it back there when its set is cancelled or ends, and
 * onDestory stops spawning and cancels every tracked set.
 */
package com.dw.edu.maths.edustudy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;

import java.util.LinkedList;
import java.util.Random;

public class FallingStarView extends RelativeLayout {
    /**
     * One of these drawables is picked at random for each star.
     */
    public int[] picRes = new int[] { R.drawable.ic_star1, R.drawable.ic_star2, R.drawable.ic_star3 };
    /**
     * Rotation end values in degrees: a full clockwise or counter-clockwise turn, chosen per star.
     */
    public float[] rota = new float[] { 360F, 360F * -1 };
    /**
     * Counts stars added so far and is never decremented, so it caps the total at 90 even when
     * views are reused.
     */
    public int picSize = 0;
    /**
     * Screen size in pixels, set by initMeasure; startAnim needs the width to be at least 2
     * because it passes mMaxWidth / 2 to Random.nextInt, which rejects a bound of 0.
     */
    public int mMaxWidth = 0;
    public int mMaxHeight = 0;
    public Random random;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view.
     */
    public Handler mHandler;
    /**
     * Pool of image views filled by StarAnimationListener; set to null by onDestory.
     */
    public LinkedList<ImageView> mCacheViews = new LinkedList<>();
    public Context mContext;
    /**
     * Every set started by startAnim, kept so onDestory can cancel them; entries are only removed
     * by onDestory.
     */
    private final LinkedList<AnimatorSet> mAnimatorSets = new LinkedList<>();

    public FallingStarView(@NonNull Context context) {
        this(context, null);
        mContext = context;
    }

    public FallingStarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * Field initializers, including startRunnable, have run before this body, so addStars posts a
     * non-null runnable; the first star appears only once the looper handles that message.
     */
    public FallingStarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        random = new Random();
        mHandler = new Handler();
        initMeasure();
        addStars();
    }


    public final void initMeasure() {
        mMaxWidth = ScreenUtils.getScreenWidth(mContext);
        mMaxHeight = ScreenUtils.getScreenHeight(mContext);
    }

    public void addStars(){
        mHandler.post(startRunnable);
    }

    public Runnable startRunnable = new Runnable() {

        @Override
        public void run() {
            // pollFirst returns null on an empty pool, in which case a fresh view is created.
            ImageView imageView = mCacheViews.pollFirst();
            if (imageView == null) {
                imageView = new ImageView(mContext);
            }
            imageView.setBackgroundResource(picRes[random.nextInt(picRes.length)]);
            addView(imageView);
            startAnim(imageView);
            picSize++;

            // Re-posts itself every 200 ms, so the 90th run ends the chain about 18 s after the
            // first.
            if (picSize < 90) {
                mHandler.postDelayed(startRunnable, 200);
            }
        }
    };

    public final void startAnim(ImageView pic) {
        // Starts at a random x in [0, width) and 200 px above the top; the end point keeps that x
        // at the screen's bottom edge.
        PointF pointF0 = new PointF(random.nextInt(mMaxWidth), -200F);
        PointF pointF3 = new PointF(pointF0.x, mMaxHeight);
        Path path = new Path();
        path.moveTo(pointF0.x, pointF0.y);
        // Both control points shift x by a random amount in [-width/4, width/4) and sit at 3/8 and
        // 5/8 of the height; on a 1080x1920 screen they lie at y 720 and 1200 with x offsets from
        // -270 to 269.
        path.cubicTo(pointF0.x + random.nextInt(mMaxWidth / 2) - mMaxWidth / 4F, mMaxHeight * 3 / 8F,
                pointF0.x + random.nextInt(mMaxWidth / 2) - mMaxWidth / 4F, mMaxHeight * 5 / 8F, pointF3.x, pointF3.y);

        // Animates X and Y together along the path, so the view's top-left corner follows the
        // curve.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pic, View.X, View.Y, path);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(12000L);

        // The single-value form animates from the view's current rotation to +360 or -360.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(pic, "rotation", rota[random.nextInt(rota.length)]);
        rotationAnimator.setDuration(12000L);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Fully opaque at mid-run, then fades to transparent by the 12 s end.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(pic, "alpha", 0.9F, 1.0F, 0.0F);
        alphaAnimator.setDuration(12000L);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet an = new AnimatorSet();
        an.play(objectAnimator).with(rotationAnimator).with(alphaAnimator);
        // The set's duration overrides each child's, so all three stay in step; since every child
        // repeats forever, the set does not end on its own and its listener runs when onDestory
        // cancels it.
        an.setDuration(12000L);
        an.start();
        an.addListener(new StarAnimationListener(this, pic, mCacheViews));
        mAnimatorSets.add(an);
    }

    /**
     * Removes the pending spawn runnable first so no star is added afterwards; cancelling makes
     * each listener remove its view and push it into the pool, which is then cleared and dropped.
     */
    public void onDestory(){
        if (mHandler != null) {
            mHandler.removeCallbacks(startRunnable);
            for (AnimatorSet set : mAnimatorSets) {
                set.cancel();
            }
            mAnimatorSets.clear();
            mCacheViews.clear();
            mCacheViews = null;
        }
    }

    /**
     * Holds the same list object as mCacheViews, so the views it pushes land in the view's pool.
     */
    private static class StarAnimationListener extends AnimatorListenerAdapter {
        public ViewGroup viewGroup;
        public ImageView self;
        public LinkedList<ImageView> cacheViews;

        public StarAnimationListener(ViewGroup viewGroup, ImageView self, LinkedList<ImageView> cacheViews) {
            this.viewGroup = viewGroup;
            this.self = self;
            this.cacheViews = cacheViews;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);

            if (viewGroup == null) {
                return;
            }

            // Cancel is followed by onAnimationEnd; the parent check lets only the first call
            // remove and push the view, so a view never enters the pool twice.
            ViewParent parent = self.getParent();
            if (parent == viewGroup) {
                viewGroup.removeView(self);
                cacheViews.push(self);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (viewGroup == null) {
                return;
            }
            ViewParent parent = self.getParent();
            if (parent == viewGroup) {
                viewGroup.removeView(self);
                cacheViews.push(self);
            }
        }
    }
}
