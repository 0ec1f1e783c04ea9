/*
 * Implements a vertical pull-to-refresh container. A header view, inflated in init, is added as
 * the first child with a negative top margin that hides it above the content. When the scrollable
 * content child is at its top, downward moves past the touch slop are intercepted and passed to
 * doMovement, which pushes that margin down at half the finger speed and switches arrow, title and
 * progress states. On release, fling either starts refresh, which animates the margin to 0 through
 * the Scroller and computeScroll and calls RefreshListener, or scrolls the header back to hidden;
 * finishRefresh later ends the refreshing state. An optional cover view and RefreshProgressView
 * track the pull, with separate rules when parenting is set, and mTopMargin, mIsDragging,
 * mIsRefreshing and mLastY are shared by both touch handlers.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.view.btwebview.WebViewEx;

public class RefreshableView extends LinearLayout {
    public static final int GET_FINISH = 0;
    public static final int GET_FOR_FIRST = 1;
    public static final int GET_FOR_REFRESH = 2;
    public static final int GET_FOR_MORE = 3;

    /**
     * Duration in milliseconds of every Scroller animation of the header (refresh,
     * returnInitState, startRefresh, finishRefresh); setScrollTime changes it.
     */
    public int scrollTime = 250;
    /**
     * elapsedRealtime of the last refresh triggered by pulling the cover in parenting mode;
     * canParentingRefresh blocks interception until 500 ms have passed since it.
     */
    public long lastRefreshTime;
    public boolean mIsPageControl = false;
    /**
     * Arrow state of the pull: doMovement moves it to GET_FOR_MORE once the header margin passes 0
     * and to GET_FOR_REFRESH when it drops back, so each flip animation starts once per crossing;
     * the refresh paths set 4 and returnInitState and finishRefresh set GET_FOR_FIRST.
     */
    public int mState = GET_FOR_FIRST;
    /**
     * When false the header still moves and scrolls, but its progress bar, arrow and title are
     * hidden.
     */
    public boolean mNeedRefreshTop = true;

    public Scroller mScroller;
    /**
     * Raw screen Y of the last handled touch; raw coordinates keep deltas stable while the content
     * moves under the finger.
     */
    public int mLastY;
    public View mRefreshView;
    public ProgressBar mRefreshProgress;
    public ImageView mRefreshImage;
    public TextView mTitle;
    /**
     * Unrounded header top margin; doMovement adds half of each delta here so drags of a pixel at
     * a time still add up, while the layout params get the clamped integer.
     */
    public float mTopMargin;
    /**
     * Negative header height: the top margin at which the header is exactly hidden, and the lower
     * bound for every margin this view sets.
     */
    public int mRefreshTargetTop;
    /**
     * Set by refresh (only when a RefreshListener exists) or startRefresh, cleared by
     * finishRefresh; while set, pulls can only move the header between hidden and margin 0.
     */
    public boolean mIsRefreshing;

    public NormalPullListener mNormalPullListener;
    public PullListener mPullListener;

    public RefreshListener mRefreshListener;

    public RotateAnimation mFlipAnimation;
    public RotateAnimation mReverseFlipAnimation;

    public String mDropRefresh;
    public String mReleaseRefresh;
    public String mDoingRefresh;
    public String mDropPageUp;
    public String mReleasePageUp;

    public boolean mRefreshEnabled;
    /**
     * True once a downward move past mTouchSlop started at the content top; later moves then go
     * straight to doMovement until release or until the header is pushed back to hidden.
     */
    public boolean mIsDragging;

    /**
     * When true, releasing during a refresh leaves the cover view where it is instead of resetting
     * it.
     */
    public boolean mNotResetWhenRefreshing;
    /**
     * When true, onInterceptTouchEvent gives up every move during a refresh, so the content
     * receives it.
     */
    public boolean mNotPullWhenRefreshing;

    public int mTouchSlop;

    public boolean parenting = false; //过渡页面
    public View mCoverView;

    /**
     * Cover top margin at rest in parenting mode; updateCover never lets it go above this value
     * and resetCover restores it.
     */
    public int oriMarginTop;
    public RefreshProgressView mRefreshProView;
    /**
     * Cover height at rest outside parenting mode; mCoverHeight is the cap the pull grows it
     * toward.
     */
    public int mCoverOriHeight = 0;
    public int mCoverHeight = 0;
    public boolean mNeedSlogan;

    public PullProgressListener mPullProgressListener;

    public void setNeedRefreshTop(boolean needRefreshTop) {
        mNeedRefreshTop = needRefreshTop;
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Builds the two 250 ms arrow rotations around the image center with fillAfter, so the arrow
     * stays turned after each one, then reads the touch slop and header strings.
     */
    public final void init() {
        Context context = getContext();
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mRefreshEnabled = true;
        mIsDragging = false;

        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();

        mDropRefresh = context.getString(R.string.str_timeline_refresh_down);
        mReleaseRefresh = context.getString(R.string.str_timeline_refresh_up);
        mDoingRefresh = context.getString(R.string.str_timeline_refresh_doing);
        mDropPageUp = context.getString(R.string.str_forum_page_up_down);
        mReleasePageUp = context.getString(R.string.str_forum_page_up_release);

        // The hidden position is the header bar height negated, e.g. a 60 px bar gives -60.
        mRefreshTargetTop = -getResources().getDimensionPixelSize(R.dimen.update_bar_height);

        mScroller = new Scroller(context);

        mRefreshView = LayoutInflater.from(context).inflate(R.layout.item_refresh, null);
        mRefreshProgress = (ProgressBar) mRefreshView.findViewById(R.id.update_bar_progress);
        mRefreshImage = (ImageView) mRefreshView.findViewById(R.id.update_bar_refresh_image);
        mTitle = (TextView)mRefreshView.findViewById(R.id.update_title);
        mTitle.setText(mDropRefresh);

        LayoutParams p;
        // The header is exactly its own height tall and starts with that height as negative top
        // margin, so it sits fully above the content; being added first makes it child 0, which is
        // why canScroll needs more than one child.
        p = new LayoutParams(LayoutParams.MATCH_PARENT, -mRefreshTargetTop);
        p.topMargin = mRefreshTargetTop;
        mTopMargin = p.topMargin;
        p.gravity = Gravity.CENTER;
        addView(mRefreshView, p);
    }

    public void updateTitleColor(int color) {
        if (mTitle != null) {
            mTitle.setTextColor(color);
        }
    }

    public void updateArrow(int drawId) {
        if (mRefreshImage != null) {
            mRefreshImage.setImageResource(drawId);
        }
    }

    public void updateProgressBarDrawable(int drawableId) {
        if (mRefreshProgress != null) {
            Drawable pro = getResources().getDrawable(drawableId);
            mRefreshProgress.setIndeterminateDrawable(pro);
        }
    }

    public void setPullProgressListener(PullProgressListener pullProgressListener) {
        this.mPullProgressListener = pullProgressListener;
    }

    public interface PullProgressListener {
        void onProgress(int progress);
        void onHeight(int height);
        void onReset();
        void onRefreshing();
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    public void setRefreshProViewHeight(int height) {
        if (mRefreshProView != null) {
            // Casts to FrameLayout params, so the progress view must sit in a FrameLayout; params
            // are created only when none are attached yet.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRefreshProView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = height;
            }
            mRefreshProView.setLayoutParams(params);
        }
    }

    public void setRefreshViewHeight(int iniHeight) {
        // Recomputes the hidden position from the new height and moves the header there at once,
        // whatever margin it had, without animation.
        mRefreshTargetTop = -iniHeight;
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, -mRefreshTargetTop);
            lp.topMargin = mRefreshTargetTop;
            mTopMargin = lp.topMargin;
            lp.gravity = Gravity.CENTER;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = -mRefreshTargetTop;
            lp.topMargin = mRefreshTargetTop;
            mTopMargin = lp.topMargin;
            lp.gravity = Gravity.CENTER;
        }
        mRefreshView.setLayoutParams(lp);
    }

    public void setRefreshProgressView(RefreshProgressView view) {
        mRefreshProView = view;
    }

    private void setRefreshProViewVisible(boolean visible) {
        if (mRefreshProView != null) {
            if (visible)
                ViewUtils.setViewVisible(mRefreshProView);
            else
                ViewUtils.setViewGone(mRefreshProView);
        }
    }

    /**
     * Handles moves that onInterceptTouchEvent passed on or that reach this view directly; returns
     * true to keep the gesture except in the refreshing branches that give it up, and any
     * exception is printed with the event still counted as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            final int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int deltaY = y - mLastY;
                    // When idle, a drag starts here only after the finger has gone down more than
                    // the slop with the content at its top; mLastY advances only once dragging, so
                    // the slop is measured from the down point.
                    if (!mIsRefreshing) {
                        if (mIsDragging) {
                            doMovement(deltaY);
                            mLastY = y;
                        } else if (deltaY > mTouchSlop && mRefreshEnabled) {
                            if (canScroll()) {
                                mLastY = y;
                                mIsDragging = true;
                                doMovement(deltaY);
                            }
                        }
                    } else {
                        // When it is refreshing, slide up can cause refresh view
                        // to reappear again
                        LayoutParams layoutParams = (LayoutParams) mRefreshView.getLayoutParams();
                        mLastY = y;
                        // During a refresh, pulling down moves the header only while part of it is
                        // still hidden (margin below 0), and pulling up only while it is shown;
                        // otherwise false lets the gesture go.
                        if (deltaY > 0) {
                            if (canScroll()) {
                                if (layoutParams.topMargin < 0) {
                                    doMovement(deltaY);
                                }
                            } else {
                                return false;
                            }
                        } else {
                            if (layoutParams.topMargin > mRefreshTargetTop) {
                                doMovement(deltaY);
                            } else {
                                return false;
                            }
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release after a drag lets fling choose between refresh and return;
                    // otherwise, when not refreshing, only the progress view is hidden. The cover
                    // is then reset unless mNotResetWhenRefreshing is set and a refresh is
                    // running.
                    if (mIsDragging) {
                        fling();
                        mIsDragging = false;
                    } else if (!mIsRefreshing) {
                        displayRefreshProgress(false);
                    }
                    //过渡页
                    if (mNotResetWhenRefreshing) {
                        if (!mIsRefreshing) {
                            resetCover();
                        }
                    } else {
                        resetCover();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * True when the header margin is above its hidden position, so any sliver of header on screen
     * counts.
     */
    public boolean isRefreshViewShown() {
        if (mRefreshView != null) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            if (lp.topMargin > mRefreshTargetTop) {
                return true;
            }
        }
        return false;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public void setNotResetWhenRefresh(boolean notResetWhenRefreshing) {
        mNotResetWhenRefreshing = notResetWhenRefreshing;
    }

    public void setNotPullWhenRefresh(boolean notPullWhenRefreshing) {
        mNotPullWhenRefreshing = notPullWhenRefreshing;
    }

    /**
     * Takes the gesture from the content only when refresh is enabled, the parenting cool-down has
     * passed and a move shows a downward pull from the content top; once dragging, every later
     * move is intercepted at once so the content stops scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mRefreshEnabled) {
            return false;
        }
        if (parenting) {
            if (!canParentingRefresh()) {
                return false;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mIsDragging) {
                return true;
            }
        }

        boolean isIntercept = false;
        try {
            final int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        int deltaY = y - mLastY;
                        int touchSlop = mTouchSlop;
                        if (!mIsRefreshing) {
                            // Only downward moves beyond the slop count; mLastY stays at the down
                            // point until then, so small jitters do not start a drag.
                            if (deltaY > touchSlop) {
                                if (canScroll()) {
                                    mLastY = y;
                                    mIsDragging = true;
                                    doMovement(deltaY);
                                    isIntercept = true;
                                }
                            }
                        } else {
                            if(mNotPullWhenRefreshing) {
                                return false;
                            }

                            // While refreshing, moves past the slop in either direction are taken
                            // so the shown header can be pushed back up or pulled down again,
                            // within the same margin limits as onTouchEvent.
                            if (Math.abs(deltaY) > touchSlop) {
                                // When it is refreshing, slide up can cause
                                // refresh view
                                // to reappear again

                                LayoutParams layoutParams = (LayoutParams) mRefreshView.getLayoutParams();
                                mLastY = y;
                                if (deltaY > 0) {
                                    if (canScroll()) {
                                        if (layoutParams.topMargin < 0) {
                                            doMovement(deltaY);
                                        }
                                        isIntercept = true;
                                    } else {
                                        return false;
                                    }
                                } else {
                                    if (layoutParams.topMargin > mRefreshTargetTop) {
                                        doMovement(deltaY);
                                        isIntercept = true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mIsDragging may already be true from an earlier move, so it keeps interception going
        // even when this move did nothing.
        return isIntercept || mIsDragging;
    }

    /**
     * With the header visible, a release past margin 0 starts refresh and anything less scrolls
     * back to hidden; e.g. with target -60, margin -5 returns while margin 3 refreshes.
     */
    public final void fling() {
        if (mRefreshView != null && mRefreshView.getVisibility() == VISIBLE) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            if (lp.topMargin > 0) {
                refresh();
            } else {
                returnInitState();
            }
        } else {
            // With the header gone, the decision comes from the cover view instead, and nothing
            // happens without one.
            if (mCoverView == null) {
                return;
            }
            if (parenting) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
                // Parenting refresh needs the cover pulled more than a quarter of its rest offset:
                // oriMarginTop -200 gives a 50 px threshold, so a margin of -140 (60 px away)
                // refreshes; the time stamp starts the 500 ms block in canParentingRefresh.
                if (lp != null
                        && (Math.abs(lp.topMargin - oriMarginTop) > (Math.abs(oriMarginTop) / 4) && !mIsRefreshing)) {
                    refresh();
                    lastRefreshTime = SystemClock.elapsedRealtime();
                }
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
                // Otherwise the cover must grow past a third of its extra height: rest 150 and cap
                // 300 give 150 + 50 = 200.
                if (lp.height > ((mCoverHeight - mCoverOriHeight) / 3) + mCoverOriHeight
                        && !mIsRefreshing) {
                    refresh();
                }
            }

        }
    }

    /**
     * Only toggles mRefreshProView; the header's own spinner and arrow are set by the refresh
     * methods.
     */
    public final void displayRefreshProgress(boolean show) {
        if (show) {
            setRefreshProViewVisible(true);
        } else {
            setRefreshProViewVisible(false);
        }
    }

    /**
     * Animates the header from its current margin back to the hidden position; computeScroll
     * applies the frames, and invalidate is what starts them.
     */
    public final void returnInitState() {
        final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        final int begin = lp.topMargin;
        mState = GET_FOR_FIRST;
        mRefreshImage.clearAnimation();
        final int duration = scrollTime;
        mScroller.startScroll(0, begin, 0, mRefreshTargetTop - begin, duration);
        invalidate();
        displayRefreshProgress(false);
    }

    /**
     * Animates the header to margin 0 so it is exactly fully shown and shows the spinner in place
     * of the arrow; only with a RefreshListener set does it mark the view refreshing, start the
     * progress view and ask the listener to load.
     */
    public void refresh() {
        final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        final int begin = lp.topMargin;
        mState = 4;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        }
        final int duration = scrollTime;
        mScroller.startScroll(0, begin, 0, 0 - begin, duration);
        invalidate();
        if (mRefreshListener != null) {
            updateRefreshProView(1);
            mIsRefreshing = true;
            mRefreshListener.onDoRefresh(this);
        }

        if (mPullProgressListener != null) {
            mPullProgressListener.onRefreshing();
        }
    }

    // 1: start progress, 2: follow the pull distance, 3: stop progress
    public final void updateRefreshProView(int type) {
        // Type 1 starts the spinning progress, 3 stops it and shows the pull indicator again, 2
        // sets the pull level; other values do nothing.
        switch (type) {
            case 1:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(false);
                    mRefreshProView.setProgressVisible(true);
                    mRefreshProView.startProgress();
                }
                break;
            case 3:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(true);
                    mRefreshProView.setProgressVisible(false);
                    mRefreshProView.stopProgress();
                }
                break;
            case 2:
                // Level grows linearly with how far the header has come out: with target -60,
                // margin -60 gives 0, -30 gives 10 and 0 gives 21; margins past 0 give more than
                // 21.
                if (mRefreshProView != null) {
                    // 下拉刷新的时候 最大level 为21
                    mRefreshProView.setLevel((int)(21.0f * (mTopMargin + Math.abs(mRefreshTargetTop)) / (-mRefreshTargetTop)));
                }
                break;
        }
    }

    /**
     * Called while drawing; as long as the Scroller runs, each frame copies its current Y into the
     * header margin, never above the hidden position, and syncs mTopMargin so a following drag
     * starts where the animation is; postInvalidate asks for the next frame.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int y = mScroller.getCurrY();
            final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            lp.topMargin = Math.max(y, mRefreshTargetTop);
            mTopMargin = lp.topMargin;
            mRefreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }
    
    /**
     * Returns the unrounded margin, which can differ from the laid-out margin because doMovement
     * clamps only the layout value.
     */
    public float getRefreshViewTopMargin() {
    	return mTopMargin;
    }

    public void setRefreshViewBg(int color) {
        if (mRefreshView != null) {
            mRefreshView.setBackgroundColor(color);
        }
    }

    /**
     * Pull step for each dragging move: it first resizes the cover and updates listeners and the
     * progress view, all of which see mTopMargin before this delta, then moves the header and
     * updates arrow and title.
     */
    public final void doMovement(int deltaY) {
        displayRefreshProgress(true);

        updateCover(deltaY);

        if (mPullListener != null) {
            mPullListener.onPull(this, deltaY, mTopMargin + Math.abs(mRefreshTargetTop));
        }

        if(mNormalPullListener != null) {
            mNormalPullListener.onPull(this, deltaY, mTopMargin + Math.abs(mRefreshTargetTop));
        }

        updateRefreshProView(2);

        // The header follows at half the finger distance: from -60, a 30 px pull gives -45.
        float ratio = 0.5f;

        final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        mTopMargin += deltaY * ratio;
        int margin = (int) mTopMargin;

        int oldTopMargin = lp.topMargin;
        // During a refresh the header may go no lower than margin 0; otherwise it may overscroll
        // past 0 without limit, and both cases stop at the hidden position.
        if (mIsRefreshing) {
            int newTopMargin = Math.min(0, margin);
            lp.topMargin = Math.max(mRefreshTargetTop, newTopMargin);
        } else {
            lp.topMargin = Math.max(mRefreshTargetTop, margin);
        }
        if (oldTopMargin != lp.topMargin) {
            mRefreshView.setLayoutParams(lp);
            // Being pushed back to hidden ends the drag so later moves go to the content again,
            // and mTopMargin is clamped so it does not drift below the header.
            if (lp.topMargin == mRefreshTargetTop) {
                mIsDragging = false;
                mTopMargin = lp.topMargin;
            }
        }
        if (mIsRefreshing) {
            mTitle.setText(mDoingRefresh);
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        } else if (lp.topMargin > 0) {
            if (mState != GET_FOR_MORE) {
                mState = GET_FOR_MORE;
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mFlipAnimation);
                }
            }
            if (mIsPageControl) {
                mTitle.setText(mReleasePageUp);
            } else {
                mTitle.setText(mReleaseRefresh);
            }
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        } else {
            // Back under 0 after having been past it, flip the arrow back; GET_FOR_FIRST and
            // GET_FOR_REFRESH skip the flip, so it runs only after a prior crossing.
            if (mState == GET_FOR_MORE) {
                mState = GET_FOR_REFRESH;
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mReverseFlipAnimation);
                }
            }
            if (mIsPageControl) {
                mTitle.setText(mDropPageUp);
            } else {
                mTitle.setText(mDropRefresh);
            }
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshEnabled(boolean enable) {
        mRefreshEnabled = enable;
    }

    /**
     * Switches the idle title between refresh and page-up wording; doMovement uses the same flag
     * to pick the release text.
     */
    public void setIsPageControl(boolean isPageControl) {
        mIsPageControl = isPageControl;
        if (mIsPageControl) {
            mTitle.setText(mDropPageUp);
        } else {
            mTitle.setText(mDropRefresh);
        }
        if (mNeedRefreshTop) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setPullListener(PullListener pullListener) {
        mPullListener = pullListener;
    }

    public void setNormalPullListener(NormalPullListener pullListener) {
        mNormalPullListener = pullListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public static interface PullListener {
        public void onPull(RefreshableView view, int deltaY, float topMargin);

        public void onReset(RefreshableView view);
    }

    public static interface NormalPullListener {
        public void onPull(RefreshableView view, int deltaY, float topMargin);

        public void onReset(RefreshableView view);
    }

    public static interface RefreshListener {
        public void onDoRefresh(RefreshableView view);
    }

    public void setParenting(boolean parenting) {
        this.parenting = parenting;
    }

    /*
        设置下拉的起始 topMargin 和 cover 的高度
    */
    public void setMarginTopAndHeight(int oriTopMargin, int height) {
        this.oriMarginTop = oriTopMargin;
        mCoverHeight = height;
    }

    public void setCoverView(View coverView) {
        mCoverView = coverView;
    }

    public void setRefreshViewVisible(boolean visible) {
        if (mRefreshView != null) {
            if (visible) {
                mRefreshView.setVisibility(View.VISIBLE);
            } else {
                mRefreshView.setVisibility(View.GONE);
            }
        }
    }
    public void setNeedSlogan(boolean needSlogan) {
        mNeedSlogan = needSlogan;
    }
    public void setCoverWAndH(int width, int height) {
        mCoverHeight = width;
        mCoverOriHeight = height;
    }

    /**
     * Moves the cover with the pull at 0.3 of the finger distance, by margin in parenting mode and
     * by height otherwise.
     */
    public void updateCover(int deltaY) {
        if (mCoverView == null) {
            return;
        }
        if (parenting) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
            if (lp != null) {
                lp.height = mCoverHeight;
                lp.width = mCoverHeight;
                // The cover moves only while its margin is below -10, and is kept between
                // oriMarginTop and -10; e.g. margin -150 and a 50 px pull give -135.
                if (lp.topMargin < -10) {
                    int topMargin = (int) (lp.topMargin + deltaY * 0.3f);
                    if (topMargin > -10) {
                        topMargin = -10;
                    }
                    if (topMargin < oriMarginTop) {
                        topMargin = oriMarginTop;
                    }
                    lp.topMargin = topMargin;
                    if (mPullProgressListener != null) {
                        int pro = 0;
                        try {
                            // Progress is the share of the rest offset already pulled, doubled, so
                            // half the distance reads 100: oriMarginTop -200 and margin -150 give
                            // 50 / 200 * 2 * 100 = 50, then it is clamped to 0..100.
                            pro = (int) (((Math.abs(topMargin - oriMarginTop)) / Math.abs(((float) oriMarginTop))) * 2 * 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pro < 0) {
                            pro = 0;
                        } else if (pro > 100) {
                            pro = 100;
                        }
                        mPullProgressListener.onHeight(Math.abs(topMargin - oriMarginTop));
                        mPullProgressListener.onProgress(pro);
                    }
                }
                mCoverView.setLayoutParams(lp);
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
            // Outside parenting mode the height changes only while below mCoverHeight, so one last
            // step can pass the cap, and negative deltas shrink it while under the cap.
            if (lp.height < mCoverHeight) {
                lp.height = (int) (lp.height + deltaY * 0.3f);
            }
            mCoverView.setLayoutParams(lp);
        }
    }

    /**
     * Snaps the cover back to rest without animation and notifies the progress and normal pull
     * listeners; onTouchEvent calls it on release or cancel subject to mNotResetWhenRefreshing.
     */
    public void resetCover() {
        if (mCoverView == null) {
            return;
        }
        if (parenting) {
            if (mPullProgressListener != null) {
                mPullProgressListener.onReset();
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
            if (lp != null) {
                lp.height = mCoverHeight;
                lp.width = mCoverHeight;
                lp.topMargin = oriMarginTop;
                mCoverView.setLayoutParams(lp);
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();
            lp.height = mCoverOriHeight;
            mCoverView.setLayoutParams(lp);
        }
        if(mNormalPullListener != null) {
            mNormalPullListener.onReset(this);
        }
    }
    /**
     * 手动开启刷新状态
     */
    public void startRefresh(boolean animate) {
        // Without animation only the header contents and the refreshing flag change; the header is
        // not moved and no listener is called.
        if (animate) {
            startRefresh();
        } else {
            mTitle.setText(mDoingRefresh);
            if (mNeedRefreshTop) {
                mRefreshProgress.setVisibility(View.VISIBLE);
                mRefreshImage.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mRefreshProgress.setVisibility(View.GONE);
                mRefreshImage.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
            }
            mState = 4;
            mRefreshImage.clearAnimation();
            mIsRefreshing = true;
        }
    }

    /**
     * Acts only when both flags are true, then shows and starts the progress view and takes the
     * animated path.
     */
    public void startRefresh(final boolean animate, final boolean hasSlogan){
        if(animate && hasSlogan){
            displayRefreshProgress(true);
            updateRefreshProView(1);
            startRefresh(animate);
        }
    }

    /**
     * 滚动到顶部并开启刷新状态
     */
    public void startRefresh() {
        // Scrolls the child at index 1, the first after the header, to its top, then animates the
        // header to margin 0 and sets refreshing without calling RefreshListener.
        if (getChildCount() > 1) {
            View view = getChildAt(1);
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                if (listView.getChildCount() > 0) {
                    listView.setSelection(0);
                }
            } else if (view instanceof RecyclerView) {
                ((RecyclerView) view).scrollToPosition(0);
            } else if (view instanceof ScrollView) {
                view.scrollTo(0, 0);
            } else if (view instanceof WebViewEx) {
                view.scrollTo(0, 0);
            }
        }
        final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        final int begin = lp.topMargin;
        mState = 4;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);

        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
        }
        final int duration = scrollTime;
        mScroller.startScroll(0, begin, 0, 0 - begin, duration);
        invalidate();
        mIsRefreshing = true;
    }

    /**
     * 手动结束刷新状态
     */
    public void finishRefresh() {
        // Shows the arrow again, animates the header back to hidden, clears refreshing, then
        // resets the pull listener and stops and hides the progress view.
        final LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        final int begin = lp.topMargin;
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
        }
        mState = GET_FOR_FIRST;
        mRefreshImage.clearAnimation();
        final int duration = scrollTime;
        mScroller.startScroll(0, begin, 0, mRefreshTargetTop - begin, duration);
        invalidate();
        mIsRefreshing = false;
        if(mPullListener != null) {
            mPullListener.onReset(this);
        }
        updateRefreshProView(3);
        displayRefreshProgress(false);
    }

    /**
     * Only these four types are recognised as content whose top position canScroll can check.
     */
    public final boolean canScrollChild(View view) {
        if (view == null) {
            return false;
        }
        if (view instanceof ListView
                || view instanceof ScrollView
                || view instanceof WebViewEx
                || view instanceof RecyclerView) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the content is at its top, so a downward move can become a pull; needs a child
     * besides the header, checks the first visible child of a recognised type, and returns false
     * when there is none.
     */
    public final boolean canScroll() {
        int childCount = getChildCount();
        if (childCount > 1) {
            View view = null;
            for (int i = 0; i < childCount; i++) {
                View vc = getChildAt(i);
                if (vc != null && canScrollChild(vc) && vc.getVisibility() == VISIBLE) {
                    view = vc;
                    break;
                }
            }
            if (view == null) {
                return false;
            }

            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                if (listView.getChildCount() > 0) {
                    // A ListView is at its top when its first visible position is 0 and that item
                    // lies within 3 px of the list's top padding; an empty list counts as at top.
                    if (Math.abs(
                            listView.getChildAt(0).getTop() - listView.getListPaddingTop()) < 3
                            && listView.getFirstVisiblePosition() == 0) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } else if (view instanceof ScrollView) {
                if (view.getScrollY() == 0) {
                    return true;
                }
                return false;
            } else if (view instanceof WebViewEx) {
                if (view.getScrollY() == 0) {
                    return true;
                }
                return false;
            } else if (view instanceof RecyclerView) {
                // canScrollVertically(-1) being false means nothing is left to scroll upward.
                return !view.canScrollVertically(-1);

            }
            return false;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    /**
     * Nested scrolling is refused, so pulls arrive only through the touch handling above.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return false;
    }

    //--------------------------------------过渡页内容------------------------------------------
    public final boolean canParentingRefresh() {
        // Blocks parenting pulls for 500 ms after fling last set lastRefreshTime.
        return SystemClock.elapsedRealtime() - lastRefreshTime > 500;
    }
}
