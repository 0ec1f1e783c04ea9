/*
 * A pull-to-refresh container: a refresh header is inflated in init and added as the first child,
 * hidden above the content by a negative top margin equal to its height. onInterceptTouchEvent
 * watches downward moves, and once the finger passes the touch slop while the first visible
 * scrollable child is at its top, it starts a drag that onTouchEvent continues. Each move goes
 * through doMovement, which reveals the header by half the finger distance, stretches an optional
 * cover view, updates the header texts and arrow, and notifies listeners. On release, fling either
 * calls refresh or scrolls the header back. The Scroller drives both animations through
 * computeScroll, and finishRefresh hides the header again.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.btwebview.WebViewEx;

public class RefreshableView extends LinearLayout {

    public static final int GET_FINISH = 0;// 正常更新结束
    public static final int GET_FOR_FIRST = 1;// 第一次获取数据
    public static final int GET_FOR_REFRESH = 2;// 刷新获取数据
    public static final int GET_FOR_MORE = 3;// 加载更多获取数据

    /**
     * Header states. mState only decides when the arrow flips: entering RELEASE_To_REFRESH starts
     * mFlipAnimation, and leaving it starts mReverseFlipAnimation.
     */
    private static final int PULL_To_REFRESH = 1;
    private static final int PULLING = 2;
    private static final int RELEASE_To_REFRESH = 3;
    private static final int REFRESHING = 4;

    private boolean mNeedSlogan;

    private String mDropRefresh;
    private String mReleaseRefresh;
    private String mDoingRefresh;

    private String mDropPageUp;
    private String mReleasePageUp;

    private LayoutInflater mInflater;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    private int mState;

    private View mRefreshView;
    private ImageView mRefreshImage;

    /**
     * Negative header height: the top margin at which the header is fully hidden. Margins between
     * this value and 0 show part of the header, and margins above 0 mean it has been pulled past
     * its full height.
     */
    private int mRefreshTargetTop;
    private Scroller mScroller;

    private boolean mRefreshEnabled;

    private ProgressBar mRefreshProgress;
    protected boolean mIsDragging;
    protected boolean mIsRefreshing;

    private int mLastY;
    private int mTouchSlop;

    private TextView mTitle;
    /**
     * Float copy of the header's top margin. doMovement adds half of each finger delta, so
     * fractions build up here between moves while the layout params only get the integer part.
     */
    private float mTopMargin; //所有属性的top

    private RefreshListener mRefreshListener;
    private PullListener mPullListener;

    private RefreshProgressView mRefreshProView;

    //是否不允许刷新的时候收缩下拉
    private boolean mNotResetWhenRefreshing = false;

    //刷新的时候是否要下拉
    private boolean mNotPullWhenRefreshing = false;

    private boolean mIsPageControl = false;

    public void setNeedRefreshTop(boolean mNeedRefreshTop) {
        this.mNeedRefreshTop = mNeedRefreshTop;
    }

    private boolean mNeedRefreshTop = true;

    /**
     * Chooses the cover mode: when true the cover uses FrameLayout params and moves its top
     * margin; when false it uses RelativeLayout params and grows its height.
     */
    private boolean parenting = false;
    /**
     * Cover top margin at rest in the parenting mode. It is also the lowest margin allowed, and
     * the base for the progress and refresh-threshold sums.
     */
    private int oriMarginTop;
    /**
     * Largest cover size. It is the height limit in the RelativeLayout mode, and both width and
     * height in the FrameLayout mode.
     */
    private int mCoverHeight = 0;
    private int mCoverOriHeight = 0;
    /**
     * Duration in milliseconds of each header scroll started by refresh, startRefresh,
     * returnInitState and finishRefresh.
     */
    private int scrollTime = 250;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();

        //动画初始化
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        //定义列表允许刷新
        mRefreshEnabled = true;

        //开始拖拽
        mIsDragging = false;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mDropRefresh = context
                .getString(R.string.base_str_timeline_refresh_down);
        mReleaseRefresh = context
                .getString(R.string.base_str_timeline_refresh_up);
        mDoingRefresh = context
                .getString(R.string.base_str_timeline_refresh_doing);

        mDropPageUp = context.getString(R.string.base_str_forum_page_up_down);
        mReleasePageUp = context
                .getString(R.string.base_str_forum_page_up_release);

        //设定刷新的高度，负值用于隐藏刷新的View
        mRefreshTargetTop = -getResources().getDimensionPixelSize(
                R.dimen.base_update_bar_height);

        //刷新状态为初始状态
        mState = PULL_To_REFRESH;

        //初始化scroller
        mScroller = new Scroller(context);

        //加载刷新View
        mInflater = LayoutInflater.from(context);
        mRefreshView = mInflater.inflate(R.layout.item_refresh, null);

        mRefreshProgress = mRefreshView
                .findViewById(R.id.update_bar_progress);
        mRefreshImage = mRefreshView
                .findViewById(R.id.update_bar_refresh_image);
        mTitle = mRefreshView.findViewById(R.id.update_title);

        mTitle.setText(mDropRefresh);

        //设置刷新View的layout，依赖于参数描述的高
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, -mRefreshTargetTop);
        lp.topMargin = mRefreshTargetTop;
        mTopMargin = lp.topMargin;

        //刷新View在最中央
        lp.gravity = Gravity.CENTER;

        // The header is added before any inflated content, so it is child 0. startRefresh
        // therefore assumes the content is child 1, and canScroll needs more than one child.
        addView(mRefreshView, lp);
    }

    //更新标题的颜色
    public void updateTitleColor(int color) {
        if (mTitle != null) {
            mTitle.setTextColor(color);
        }
    }

    //更新箭头
    public void updateArrow(int src) {
        if (mRefreshImage != null) {
            mRefreshImage.setImageResource(src);
        }
    }

    public void updateProgressBarDrawable(int src) {
        if (mRefreshProgress != null) {
            mRefreshProgress.setIndeterminateDrawable(getResources().getDrawable(src));
        }
    }

    public void setPullProgressListener(PullProgressListener pullProgressListener) {
        this.mPullProgressListener = pullProgressListener;
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    // 设置下拉进度View的高度
    public void setRefreshProViewHeight(int height) {
        if (mRefreshProView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRefreshProView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = height;
            }
            mRefreshProView.setLayoutParams(lp);
        }
    }

    //设置刷新View的高度
    public void setRefreshViewHeight(int height) {
        mRefreshTargetTop = -height;
        LinearLayout.LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, -mRefreshTargetTop);
            lp.topMargin = mRefreshTargetTop;
            mTopMargin = lp.topMargin;
            lp.gravity = Gravity.CENTER;
        } else {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = -mRefreshTargetTop;
            lp.topMargin = mRefreshTargetTop;
            mTopMargin = lp.topMargin;
            lp.gravity = Gravity.CENTER;
        }
        mRefreshView.setLayoutParams(lp);
    }

    // 设置超过还是没有超过下拉高度的View
    public void setRefreshProgressView(RefreshProgressView refreshProView) {
        mRefreshProView = refreshProView;
    }

    // 设置超过还是没有超过下拉高度的View的可见性
    private void setRefreshProViewVisible(boolean visible) {
        if (mRefreshProView != null) {
            if (visible) {
                BTViewUtils.setViewVisible(mRefreshProView);
            } else {
                BTViewUtils.setViewGone(mRefreshProView);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Raw Y is screen based, so the delta stays right while this layout's children are
            // moving under the finger.
            int y = (int) event.getRawY();

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A drag that was in progress decides between refreshing and hiding the header
                    // in fling. Otherwise the progress view is only hidden, unless a refresh is
                    // running.
                    if (mIsDragging) {
                        fling();
                        mIsDragging = false;
                    } else if (!mIsRefreshing) {
                        //这种情况用户执行了fling，手指已经离开屏幕了，但是没有到刷新高度，所以需要收回顶部的提示
                        displayRefreshProgress(false);
                    }

                    // The cover goes back to its rest size on every release, except while
                    // refreshing when mNotResetWhenRefreshing is set.
                    if (mNotResetWhenRefreshing) {
                        // 是否刷新中不是收起封面
                        if (!mIsRefreshing) {
                            resetCover();
                        }
                    } else {
                        resetCover();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    int dt = y - mLastY;// 两次move 事件的高度差

                    //正在刷新或者加载
                    if (mIsRefreshing) {
                        LayoutParams lp = (LayoutParams) mRefreshView
                                .getLayoutParams();
                        mLastY = y;

                        //如果是下拉 && (不是子view滚动||刷新view滚动 ||不允许刷新滚动 )
                        if (dt > 0) {
                            if (!canScroll()) {
                                return false;
                            }
                            //如果是收回动作
                            if (lp.topMargin < 0) {
                                doMovement(dt);
                            }

                            return true;
                        } else {
                            //如果是收回动作
                            if (lp.topMargin > mRefreshTargetTop) {
                                doMovement(dt);
                                return true;
                            }
                        }
                        return false;
                    }// 正常情况
                    else {
                        // After the intercept has started a drag, every move goes straight to
                        // doMovement. mLastY is updated each time, so dt is the distance since the
                        // previous move.
                        if (mIsDragging) {
                            doMovement(dt);
                            mLastY = y;
                            return true;
                        }

                        // Starts a drag here too, for touches that reach this view without being
                        // intercepted first. Without it, such a gesture would never reveal the
                        // header.
                        if (dt > mTouchSlop && mRefreshEnabled) {
                            if (canScroll()) {
                                mLastY = y;
                                mIsDragging = true;
                                doMovement(dt);
                            }
                        }
                        return true;
                    }
                default:
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True whenever any part of the header is below its hidden position, whether during a drag, an
     * animation or a refresh.
     */
    public boolean isRefreshViewShown() {
        if (mRefreshView != null) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            if (lp.topMargin > mRefreshTargetTop) {//刷新View显示出来了
                return true;
            }
        }
        return false;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isRefreshing() {
        return this.mIsRefreshing;
    }

    public void setNotResetWhenRefresh(boolean notReset) {
        mNotResetWhenRefreshing = notReset;
    }

    public void setNotPullWhenRefresh(boolean notPull) {
        mNotPullWhenRefreshing = notPull;
    }

    //记录上次刷新时间
    private long lastRefreshTime;

    //距上次刷新超过500ms才允许再次刷新
    private boolean canParentingRefresh() {
        return SystemClock.elapsedRealtime() - lastRefreshTime > 500;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mRefreshEnabled) {
            return false;
        }

        //如果是父方法，停止拦截
        if (parenting) {
            if (!canParentingRefresh()) {
                return false;
            }
        }

        int action = event.getAction();
        // Once a drag has started, all later moves are taken by this view and handled in
        // onTouchEvent.
        if (action == MotionEvent.ACTION_MOVE && mIsDragging) {
            return true;
        }

        try {
            int y = (int) event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    int dt = y - mLastY;// 两次move
                    // 事件的高度差
                    int slop = mTouchSlop;

                    // Intercepts only downward moves larger than the touch slop, and only when
                    // canScroll reports the content at its top. The first doMovement receives the
                    // whole distance since ACTION_DOWN, slop included.
                    if (!mIsRefreshing) {
                        if (dt > slop) {
                            if (canScroll()) {
                                mLastY = y;
                                mIsDragging = true;
                                doMovement(dt);
                                return true;
                            }
                        }
                    } else {
                        // With mNotPullWhenRefreshing set, moves made during a refresh always go
                        // to the children.
                        if (mNotPullWhenRefreshing) {
                            return false;
                        }

                        // Same rules as the refreshing branch of onTouchEvent, but only once the
                        // move in either direction passes the slop.
                        if (Math.abs(dt) > slop) {
                            LayoutParams lp = (LayoutParams) mRefreshView
                                    .getLayoutParams();
                            mLastY = y;

                            //如果是下拉 && (不是子view滚动||刷新view滚动 ||不允许刷新滚动 )
                            if (dt > 0) {
                                if (!canScroll()) {
                                    return false;
                                }
                                //如果是收回动作
                                if (lp.topMargin < 0) {
                                    doMovement(dt);
                                }

                                return true;
                            } else {
                                //如果是收回动作
                                if (lp.topMargin > mRefreshTargetTop) {
                                    doMovement(dt);
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //正在拖拽时拦截事件，交给onTouchEvent处理
        return mIsDragging;
    }

    //移动截至，释放手指
    private void fling() {
        // A refresh starts only if the header was dragged past its full height (top margin above
        // 0). With a 60-pixel bar, mTopMargin starts at -60 and gains half of each delta, so the
        // finger must travel more than 120 pixels. When the header is hidden from layout, the
        // cover view's stretch decides instead.
        if (mRefreshView != null && mRefreshView.getVisibility() == View.VISIBLE) {
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();

            //view已经超过了Top
            if (lp.topMargin > 0) {
                refresh();
            } else {
                returnInitState();
            }
        } else {
            if (mCoverView == null) {
                return;
            }

            if (parenting) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
                if (lp == null) {
                    return;
                }

                // In the parenting mode the cover must have moved more than a quarter of its rest
                // offset. With oriMarginTop -200, that means more than 50 pixels away from -200.
                if (Math.abs(lp.topMargin - oriMarginTop) > Math.abs(oriMarginTop) / 4 && !mIsRefreshing) {
                    refresh();
                    lastRefreshTime = SystemClock.elapsedRealtime();
                }
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();

                //超过了可拉伸高度的三分之一，表示刷新成功，可以继续执行刷新，如果还没到，那么恢复原来的状态
                if (lp.height > (mCoverHeight - mCoverOriHeight) / 3 + mCoverOriHeight && !mIsRefreshing) {
                    refresh();
                }
            }
        }
    }

    // 显示特效
    private void displayRefreshProgress(boolean b) {

        if (b) {
            setRefreshProViewVisible(true);
        } else {
            setRefreshProViewVisible(false);
        }
    }

    //回复原样，主要是隐藏mRefreshView
    private void returnInitState() {
        // Animates from the current margin back to the hidden position. computeScroll applies the
        // Scroller's values frame by frame.
        int top = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        mState = PULL_To_REFRESH;
        mRefreshImage.clearAnimation();

        mScroller.startScroll(0, top, 0, mRefreshTargetTop - top, scrollTime);
        invalidate();
        displayRefreshProgress(false);

    }

    //开始刷新操作
    public void refresh() {
        int top = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;

        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);

        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
            mTitle.setVisibility(GONE);
        }

        mScroller.startScroll(0, top, 0, 0 - top, scrollTime);
        invalidate();

        //监听下是否Add过监听
        if (mRefreshListener != null) {
            updateRefreshProView(GET_FOR_FIRST);
            mIsRefreshing = true;

            mRefreshListener.onDoRefresh(this);
        }
        
        if(mPullProgressListener != null){
            mPullProgressListener.onRefreshing();
        }
    }

    /**
     * GET_FOR_FIRST starts the spinning progress, GET_FOR_REFRESH maps the pull distance to a
     * level, and GET_FOR_MORE goes back to the pull indicator.
     */
    private void updateRefreshProView(int type) {
        switch (type) {
            case GET_FOR_FIRST:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(false);
                    mRefreshProView.setProgressVisible(true);
                    mRefreshProView.startProgress();
                }
                break;

            case GET_FOR_REFRESH: {
                if (mRefreshProView != null) {
                    // The level runs from 0 with the header hidden to 21 with it fully shown. With
                    // a 60-pixel bar and mTopMargin -30, it is 30*21/60 = 10. Pulling past full
                    // height gives values above 21.
                    mRefreshProView.setLevel((int) ((mTopMargin + Math.abs(mRefreshTargetTop)) * 21 / -mRefreshTargetTop));
                }
            }
            break;

            case GET_FOR_MORE:
                if (mRefreshProView != null) {
                    mRefreshProView.setDownProgressVisible(true);
                    mRefreshProView.setProgressVisible(false);
                    mRefreshProView.stopProgress();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            lp.topMargin = Math.max(y, mRefreshTargetTop);
            mTopMargin = lp.topMargin;
            mRefreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    public float getRefreshViewTopMargin() {
        return mTopMargin;
    }

    //设置刷新背景色
    public void setRefreshViewBg(int color) {
        if (mRefreshView != null) {
            mRefreshView.setBackgroundColor(color);
        }
    }

    //执行刷新的动作
    private void doMovement(int deltaY) {
        //显示特效
        displayRefreshProgress(true);

        updateCover(deltaY);

        if (mPullListener != null) {
            // deltaDistance is how far the header has come out from its hidden position: 0 when
            // hidden, and the bar height when fully shown.
            mPullListener.onPull(this, deltaY, mTopMargin + Math.abs(mRefreshTargetTop));
        }
        if (mNormalPullListener != null) {
            mNormalPullListener.onPull(this, deltaY, mTopMargin + Math.abs(mRefreshTargetTop));
        }

        updateRefreshProView(GET_FOR_REFRESH);

        LayoutParams lp = (LayoutParams) mRefreshView
                .getLayoutParams();

        // Half of the finger movement is applied, so the header moves at half speed. A 40-pixel
        // move shifts it by 20.
        mTopMargin += deltaY * 0.5f;

        //改变margin的操作
        //最多只能让mRefreshView 部分显示，否则margin一直加，把所有东西都给移走了。
        int top = (int) mTopMargin;
        int oriTop = lp.topMargin;

        // While refreshing the header can't go below margin 0. In both cases it can't go above the
        // hidden position.
        if (mIsRefreshing) {
            top = Math.min(0, top);
            lp.topMargin = Math.max(mRefreshTargetTop, top);
        } else {
            lp.topMargin = Math.max(mRefreshTargetTop, top);
        }

        //不一样的话，需要刷新
        if (oriTop != lp.topMargin) {
            mRefreshView.setLayoutParams(lp);

            // Reaching the hidden position ends the drag and syncs mTopMargin to the clamped
            // value. A later downward pull must pass the slop again in onInterceptTouchEvent.
            if (lp.topMargin == mRefreshTargetTop) {
                mIsDragging = false;
                mTopMargin = lp.topMargin;
            }
        }

        //判断状态看看是否需要切换进度条
        if (mIsRefreshing) {
            mTitle.setText(mDoingRefresh);
            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        } else if (lp.topMargin > 0) {
            if (mState != RELEASE_To_REFRESH) {
                mState = RELEASE_To_REFRESH;

                //从下拉刷新切到松开刷新，需要切换图片，才会走这里
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mFlipAnimation);
                }
            }

            if (mIsPageControl)
                mTitle.setText(mReleasePageUp);
            else
                mTitle.setText(mReleaseRefresh);

            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        } else {
            // The reverse flip only runs when coming back from RELEASE_To_REFRESH. A plain pull
            // from rest never rotates the arrow.
            if (mState == RELEASE_To_REFRESH) {
                mState = PULLING;
                if (mNeedRefreshTop) {
                    mRefreshImage.clearAnimation();
                    mRefreshImage.startAnimation(mReverseFlipAnimation);
                }
            }

            if (mIsPageControl)
                mTitle.setText(mDropPageUp);
            else
                mTitle.setText(mDropRefresh);

            if (mNeedRefreshTop) {
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    /**
     * 更新的内容是否是翻页面
     */
    public void setIsPageControl(boolean isPageControl) {
        mIsPageControl = isPageControl;
        if (mIsPageControl)
            mTitle.setText(mDropPageUp);
        else
            mTitle.setText(mDropRefresh);

        if (mNeedRefreshTop) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(GONE);
        }
    }

    public void setPullListener(PullListener listener) {
        this.mPullListener = listener;
    }

    private PullProgressListener mPullProgressListener;
    private NormalPullListener mNormalPullListener;

    public void setNormalPullListener(NormalPullListener listener) {
        this.mNormalPullListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.mRefreshListener = listener;
    }

    public void setParenting(boolean parenting) {
        this.parenting = parenting;
    }

    /**
     * Records the cover's rest top margin and size for the parenting mode. It shares mCoverHeight
     * with setCoverWAndH.
     */
    public void setMarginTopAndHeight(int top, int height) {
        this.oriMarginTop = top;
        this.mCoverHeight = height;
    }

    private View mCoverView;

    public void setCoverView(View coverView) {
        this.mCoverView = coverView;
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
        this.mNeedSlogan = needSlogan;
    }

    /**
     * Records the maximum and rest heights used by the RelativeLayout cover mode. It also
     * overwrites the size used in the parenting mode.
     */
    public void setCoverWAndH(int height, int oriHeight) {
        this.mCoverHeight = height;
        this.mCoverOriHeight = oriHeight;
    }

    /**
     * Stretches the cover by 0.3 of the finger delta, so it moves slower than the header's 0.5.
     */
    public void updateCover(int deltaY) {
        if (mCoverView == null) {
            return;
        }

        if (parenting) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCoverView.getLayoutParams();
            if (lp == null) {
                return;
            }

            // The cover is kept square at mCoverHeight in this mode.
            lp.height = lp.width = mCoverHeight;

            //改变margin的操作
            final int top = (lp.topMargin);
            // The margin only moves while it is below -10. It is capped at -10 and can't go below
            // oriMarginTop, so an upward drag stops at the rest position.
            if (top < -10) {
                int newTop = (int) (top + deltaY * 0.3f);
                lp.topMargin = newTop > -10 ? -10 : newTop;
                // 不能超过最大高度
                if (lp.topMargin < oriMarginTop) {
                    lp.topMargin = oriMarginTop;
                }

                if (mPullProgressListener != null) {
                    int progress = 0;

                    try {
                        // Progress is twice the fraction of the rest offset covered, clamped to
                        // 0..100. With oriMarginTop -200 and a margin of -150, it is 50/200*2*100
                        // = 50. Half of the rest offset therefore already reports 100.
                        progress = (int) (Math.abs(lp.topMargin - oriMarginTop) / (float) Math.abs(oriMarginTop) * 2 * 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (progress < 0) {
                        progress = 0;
                    }

                    if (progress > 100) {
                        progress = 100;
                    }
                    mPullProgressListener.onHeight(Math.abs(lp.topMargin - oriMarginTop));
                    mPullProgressListener.onProgress(progress);
                }
            }

            mCoverView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();

            //最大高度是mCoverHeight
            if (lp.height < mCoverHeight) {
                lp.height = (int) (lp.height + deltaY * 0.3f);
            }

            mCoverView.setLayoutParams(lp);
        }
    }

    /**
     * Puts the cover back to its rest margin or rest height without animation. onTouchEvent calls
     * it on release.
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
                lp.height = lp.width = mCoverHeight;
                lp.topMargin = oriMarginTop;

                mCoverView.setLayoutParams(lp);
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCoverView.getLayoutParams();

            lp.height = mCoverOriHeight;

            mCoverView.setLayoutParams(lp);
        }

        if (mNormalPullListener != null) {
            mNormalPullListener.onReset(this);
        }
    }

    //手动执行下拉刷新
    public void startRefresh(final boolean scroll) {
        if (scroll) {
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
                mTitle.setVisibility(GONE);
            }
            mState = REFRESHING;
            mRefreshImage.clearAnimation();

            mIsRefreshing = true;
        }
    }

    /**
     * Nothing happens unless both flags are true. It shows the refresh progress view in its
     * spinning state, then runs the scrolling startRefresh.
     */
    public void startRefresh(final boolean scroll, final boolean showProgressBar) {
        if (scroll && showProgressBar) {
            displayRefreshProgress(true);
            updateRefreshProView(GET_FOR_FIRST);
            startRefresh(scroll);
        }
    }

    public void startRefresh() {
        // Child 1 is the content, since child 0 is the header. It is moved to its top so the
        // content lines up under the header that is about to show.
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                ListView listView = (ListView) childView;
                if (listView.getChildCount() > 0) {
                    listView.setSelection(0);
                }
            } else if (childView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) childView;
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            } else if (childView instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) childView;
                scrollView.scrollTo(0, 0);
            } else if (childView instanceof WebViewEx) {
                WebViewEx webViewEx = (WebViewEx) childView;
                webViewEx.scrollTo(0, 0);
            }
        }
        // Same header steps as refresh, but without notifying any listener. The caller starting
        // the load is expected to call finishRefresh later.
        int top = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mTitle.setText(mDoingRefresh);

        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mRefreshImage.setVisibility(View.GONE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mTitle.setVisibility(GONE);
            mRefreshImage.setVisibility(View.GONE);
        }
        mScroller.startScroll(0, top, 0, 0 - top, scrollTime);
        invalidate();

        mIsRefreshing = true;
    }

    //结束下拉刷新的UI
    public void finishRefresh() {
        int top = ((LayoutParams) mRefreshView.getLayoutParams()).topMargin;
        //如果有logo，需要显示出来
        if (mNeedRefreshTop) {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.VISIBLE);
        } else {
            mRefreshProgress.setVisibility(View.GONE);
            mRefreshImage.setVisibility(View.GONE);
        }

        //重置回去常态状态
        mState = PULL_To_REFRESH;
        mRefreshImage.clearAnimation();
        mScroller.startScroll(0, top, 0, mRefreshTargetTop - top, scrollTime);
        invalidate();
        mIsRefreshing = false;

        if (mPullListener != null) {
            mPullListener.onReset(this);
        }

        updateRefreshProView(GET_FOR_MORE);
        displayRefreshProgress(false);
    }

    private boolean canScrollChild(View childView) {
        if (childView == null) {
            return false;
        }
        return (childView instanceof ListView
                || childView instanceof ScrollView
                || childView instanceof WebViewEx
                || childView instanceof RecyclerView);
    }

    /**
     * 可滚动的子View是否已处于顶部
     */
    private boolean canScroll() {
        int cnt = getChildCount();
        if (cnt <= 1) {
            return false;
        }

        View childView = null;
        int i = 0;
        while (true) {
            if (i >= cnt) {
                childView = null;
                break;
            }
            childView = getChildAt(i);
            //判断childView是否可以滚动
            if (childView != null && canScrollChild(childView)
                    && childView.getVisibility() == VISIBLE) {
                //跳出循环，确定当前的childView是可以滚动的childView
                break;
            }
            i++;
        }
        if (childView == null) {
            return false;
        } else if (childView instanceof ListView) {
            ListView lv = (ListView) childView;
            if (lv.getChildCount() > 0) {
                // A ListView counts as at the top when its first item is position 0 and lies
                // within 3 pixels of the list's top padding. An empty list always counts as at the
                // top.
                return (Math.abs(lv.getChildAt(0).getTop()
                        - lv.getListPaddingTop()) < 3 && lv
                        .getFirstVisiblePosition() == 0);
            }
            return true;
        } else if (childView instanceof ScrollView) {
            ScrollView sv = (ScrollView) childView;
            return sv.getScrollY() == 0;
        } else if (childView instanceof WebViewEx) {
            return childView.getScrollY() == 0;
        } else if (childView instanceof RecyclerView) {
            // canScrollVertically(-1) is false when the RecyclerView can't scroll further up,
            // meaning it is already at its top.
            return !childView.canScrollVertically(-1);
        }

        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }


    //下拉刷新的刷新回调
    public interface RefreshListener {
        public void onDoRefresh(final RefreshableView view);
    }

    //下拉刷新的拖动回调
    public interface PullListener {
        public void onPull(final RefreshableView view, int deltaY, float deltaDistance);

        public void onReset(final RefreshableView view);
    }

    //下拉刷新的拖动回调
    public interface NormalPullListener {
        public void onPull(final RefreshableView view, int deltaY, float deltaDistance);

        public void onReset(final RefreshableView view);
    }

    /**
     * Used only in the parenting cover mode: onHeight and onProgress report the cover offset and
     * 0..100 progress on each move. onReset comes when the cover is reset, and onRefreshing when
     * refresh starts.
     */
    public interface PullProgressListener {
        public void onHeight(final int height);

        public void onProgress(int progress);

        public void onReset();
        public void onRefreshing();
    }
}
