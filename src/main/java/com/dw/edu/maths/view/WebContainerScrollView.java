/*
 * Vertical container that stacks a header child above a WebView child and splits vertical
 * scrolling between its own scrollY and the WebView's. onMeasure records the header height in
 * mOffsetHeight, which the touch and fling code uses as the upper limit for the container's own
 * scroll. dispatchTouchEvent scrolls the container directly while the header is partly visible,
 * withholding those moves from the children and setting intercept; other events pass through to
 * the children. On release it starts a fling on the shared Scroller, and computeScroll drives that
 * fling frame by frame, using the toHeadScroll and toWebViewScroll flags to hand the remaining
 * motion to the container or to the WebView. The touch and fling logic runs only when the second
 * child is a WebView.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Scroller;

public class WebContainerScrollView extends ViewGroup {

    /**
     * Measured height of the first child, refreshed on every measure pass; it is also the y at
     * which the second child is laid out.
     */
    public int mOffsetHeight = 0;

    /**
     * Previous touch y; each MOVE subtracts the new position from it, so a positive delta means
     * the finger moved up.
     */
    public float lastY;
    public OnViewScrollChangeListener listener;
    /**
     * Shared by touch handling, which starts and stops flings, and computeScroll, which reads the
     * fling position each frame.
     */
    public Scroller mScroller;
    public WebContainerScrollView(Context context) {
        this(context,null);
    }
    public WebContainerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public WebContainerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);

    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count > 0) {
            View headView = getChildAt(0);
            measureChild(headView, widthMeasureSpec, heightMeasureSpec);
            // The header height is the distance the container can scroll away before the WebView
            // takes over; any child after the second is never measured.
            mOffsetHeight = headView.getMeasuredHeight();
            if (count >= 2) {
                View webView = getChildAt(1);
                measureChild(webView, widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childSize = getChildCount();
        for (int i = 0; i < childSize; i++) {
            // Children after the second are skipped, matching onMeasure.
            if (i == 2) break;

            View childView = getChildAt(i);
            if (i == 0) {
                childView.layout(0, 0, r - l, childView.getMeasuredHeight());
            } else {
                // The WebView sits directly below the header, so a container scrollY of
                // mOffsetHeight brings its top edge to the container's top.
                childView.layout(0, mOffsetHeight, r - l, mOffsetHeight + childView.getMeasuredHeight());
            }
        }

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Reports only the container's own scroll changes, not scrolling inside the WebView.
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnViewScrollChangeListener(OnViewScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface OnViewScrollChangeListener {
        void onScrollChanged(View v, int l, int t, int oldl, int oldt);
    }
    public float lastX;
    public boolean intercept;
    public VelocityTracker mVelocityTracker;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (getChildCount()<2){
            return super.dispatchTouchEvent(ev);
        }
        View childAt = getChildAt(1);
        if (childAt instanceof WebView){
            WebView childView = (WebView) childAt;
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    // A new touch stops any running fling. The toHeadScroll and toWebViewScroll
                    // flags are not reset here, but computeScroll clears them on its next call
                    // because computeScrollOffset then returns false.
                    if (!mScroller.isFinished()){
                        mScroller.forceFinished(true);
                    }
                    intercept = false;
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }

                    // DOWN always reaches the children so the WebView can begin its own gesture
                    // tracking.
                    mVelocityTracker.addMovement(ev);
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    mVelocityTracker.addMovement(ev);
                     float x=ev.getX();
                     float y=ev.getY();
                     float xOffset = lastX-x;
                     float yOffset = lastY-y;
                    lastX = x;
                    lastY = y;
                    float maxOffset = Math.max(Math.abs(xOffset),Math.abs(yOffset));
                    if (maxOffset>0){
                        if (yOffset>0){// 上滑
                            // Example: with a 300px header, scrollY 280 and a 50px upward move,
                            // nextY is 330, so yOffset is cut to 20 and scrollY stops at 300.
                            if (getScrollY()<mOffsetHeight){
                                //头部尚未完全滚出，先滚动头部
                                float nextY = getScrollY()+yOffset;
                                if (nextY>mOffsetHeight){
                                    yOffset=mOffsetHeight-getScrollY();
                                }
                                scrollBy(0,(int) yOffset);
                                intercept = true;
                                // Returning without calling super keeps this move from the
                                // children. The int cast truncates, so moves under one pixel do
                                // not scroll the container.
                                return false;
                            }
                        }else if (yOffset<0){//下滑
                            if (getScrollY()>0){
                                // The header is pulled back only when the WebView is already at
                                // its top. Example: scrollY 40 with a 60px downward move gives
                                // nextY -20, so yOffset becomes -40 and scrollY lands on 0.
                                if (childView.getScrollY()==0){
                                    float nextY = getScrollY()+yOffset;
                                    if (nextY>0){
                                        scrollBy(0,(int) yOffset);
                                    }else {
                                        yOffset=0-getScrollY();
                                        scrollBy(0,(int) yOffset);
                                    }
                                    intercept = true;
                                    return false;
                                }

                            }
                        }
                    }


                    // All other moves go to the children, including upward moves once the header
                    // is fully hidden, which the WebView then scrolls itself.
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:

                    lastX = ev.getX();
                    lastY = ev.getY();
                    // Velocity is in pixels per second, capped at the system maximum fling
                    // velocity; a positive yVelocity means the finger moved down.
                    mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                   yVelocity = mVelocityTracker.getYVelocity();
                    Log.d("WebContainerScrollView", "dispatchTouchEvent: "+yVelocity);
                    mVelocityTracker.recycle();
                    mVelocityTracker=null;
                    // The fling starts at the current scrollY with negated velocity, so currY
                    // moves in the same direction as the content. Its y range is unbounded, so
                    // computeScroll does all clamping to 0, the header height and the WebView's
                    // maximum.
                    mScroller.fling(getScrollX(), getScrollY(), 0, (int) -yVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    Log.d("WebContainerScrollView", "dispatchTouchEvent: scroller fling");
                    // Schedules a redraw, which makes the framework call computeScroll and step
                    // the fling.
                    invalidate();
                    // If the container consumed moves in this gesture, the UP event is withheld
                    // from the children, which receive a cancel instead.
                    if (intercept){
                        // The cancel is a copy of the UP event, recycled once it has been
                        // dispatched.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return false;
                    }
                    return super.dispatchTouchEvent(ev);


                case MotionEvent.ACTION_CANCEL:
                    // Releases the tracker; the next DOWN obtains a fresh one.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    return  super.dispatchTouchEvent(ev);
                 default:
                    return super.dispatchTouchEvent(ev);
            }

        }
        return  super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean toHeadScroll;//回滚到头部

    public boolean toWebViewScroll;//转移到底部的滚动

    public int mWebCostScrollY;//开始回滚时 scroller 的 currY

    public int nowHeadScrollY;//开始回滚时的 scrollY

    /**
     * Release velocity stored on ACTION_UP; computeScroll reads its sign to choose which way the
     * fling hands off.
     */
    public float yVelocity ;
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (getChildCount()<2){
            return;
        }
        if (getChildAt(1) instanceof WebView){
            WebView childAt = (WebView) getChildAt(1);
            if (toHeadScroll){
                if (mScroller.computeScrollOffset()){
                    // Moves the container back by the distance the scroller has covered since the
                    // rollback began. Example: mWebCostScrollY 250, nowHeadScrollY 200 and currY
                    // 180 give webCostCurrY 70, so the container goes to 130; it stops at 0 and
                    // ends the rollback there.
                    int webCostCurrY = mWebCostScrollY - mScroller.getCurrY();
                    int nextScrollY = nowHeadScrollY - webCostCurrY;
                    boolean finish =false;
                    if (nextScrollY <=0){
                        finish=true;
                        nextScrollY=0;
                    }
                    scrollTo(mScroller.getCurrX(),nextScrollY);
                    if (finish){
                        mScroller.forceFinished(true);
                        toHeadScroll=false;
                    }else{
                        invalidate();
                    }
                }else{
                    // The fling has ended, so the rollback ends with it.
                    toHeadScroll=false;
                }
            }else if (toWebViewScroll){
                if (mScroller.computeScrollOffset()){

                    // Fling distance beyond the head height goes to the WebView. For example,
                    // currY 900 with a 300px head gives WebView scrollY 600. This is capped at
                    // the scaled content height minus height, and never goes below 0.
                    int toWebcurry=mScroller.getCurrY()-mOffsetHeight;
                    boolean finished=false;
                    int maxWebScrollY=(int) (childAt.getContentHeight()*childAt.getScale())-childAt.getHeight();
                    if (toWebcurry>=maxWebScrollY){
                        toWebcurry=(maxWebScrollY<0?0:maxWebScrollY);
                        finished=true;
                    }

                    childAt.scrollTo(mScroller.getCurrX(),toWebcurry);

                    if (finished){
                        mScroller.forceFinished(true);
                        toWebViewScroll=false;
                    }else{
                        invalidate();
                    }
                }else{
                    // The fling ended before the WebView reached its limit.
                    toWebViewScroll=false;
                }
            }else {
                // When neither flag is set, the first frame after release lands here and may set
                // one of the two flags for later frames.
                if (mScroller.computeScrollOffset()){
                    if (intercept){
                        // Finger moved down, so currY falls toward 0 and the header comes back
                        // into view.
                        if (yVelocity>0){
                            //在原scrollview交互停止以后，scroller开始滚动

                            if (mScroller.getCurrY()<=0){
                                //已经scroller滚动到了头部,判断是否webview已经在滚动了。

                                if (childAt.getScrollY()==0){
                                    //webview没有滚动，那么jump scroller到顶部。
                                    scrollTo(mScroller.getCurrX(),0);
                                    mScroller.forceFinished(true);
                                }
                                toHeadScroll=false;
                            }else{
                                // The container follows the scroller. When the WebView is at its
                                // top, the rollback starts from the current values and the
                                // following frames run in the toHeadScroll branch.
                                scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
                                if (childAt.getScrollY()==0){
                                    //webview其实没有滚动。开始scroller回滚。
                                    mWebCostScrollY=mScroller.getCurrY();
                                    nowHeadScrollY=getScrollY();
                                    toHeadScroll=true;
                                }else{
                                    toHeadScroll=false;
                                }

                            }
                            invalidate();
                        }else if (yVelocity<0){
                            //超过头部高度后，剩余的滚动交给webview
                            if (mScroller.getCurrY()>mOffsetHeight){
                                scrollTo(mScroller.getCurrX(),mOffsetHeight);
                                toWebViewScroll=true;
                            }else{
                                scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
                                toWebViewScroll=false;
                            }
                            invalidate();
                        }
                    }else{
                        // Without intercept the fling never moves the container directly; it can
                        // only start a rollback of the header.
                        toHeadScroll=false;
                        toWebViewScroll=false;


                        if (yVelocity>0){
                            // The rollback starts only when the WebView is at its top and the
                            // header is partly hidden.
                            if (childAt.getScrollY()==0){
                                if (getScrollY()>0){
                                    //webview此时没有滚动，并且scrollview向下-自动回滚,到头部
                                    mWebCostScrollY=mScroller.getCurrY();
                                    nowHeadScrollY=getScrollY();
                                    toHeadScroll=true;
                                    invalidate();
                                }

                            }
                        }


                    }
                }
            }
        }
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every event that reaches this view, so a gesture that no child takes is still
        // delivered here.
        return true;
    }
}
