/*
 * A ViewPager that turns one page at a time on a timer, stops while a finger is down, and
 * stretches how long a timed page turn animates. A Handler message with what 0 drives the loop:
 * each delivery scrolls once with the auto factor set on the scroller, restores the swipe factor,
 * and schedules the next message. The loop runs until stopAutoScroll or pauseAutoScroll removes
 * the pending message. The scroller is swapped in by reflection at construction so a factor can
 * scale every scroll's duration. Touch dispatch also tracks movement, so horizontal drags are kept
 * from the parent and small taps become clicks.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * 自动AutoScrollViewPager的滚动间隔
     */
    private long interval = 3000;

    private OnEventUpListener mOnEventUpListener;

    /**
     * scroll duration factor used for auto scroll
     */
    private double autoScrollFactor = 2.0;
    /**
     * scroll duration factor used for swipe scroll
     */
    private double swipeScrollFactor = 1.0;
    private Handler handler;
    /**
     * Any value other than LEFT behaves as RIGHT in scrollOnce.
     */
    private int direction = RIGHT;
    /**
     * AutoScrollViewPager是否处于滚动状态
     */
    private boolean isAutoScroll = false;
    /**
     * 触摸时不滚动
     */
    private boolean stopScrollWhenTouch = true;
    /**
     * 因为Touch事件而停止滚动
     */
    private boolean isStopByTouch = false;

    /**
     * 手动滚动时，滚动到下一个界面的时间间隔
     */
    private CustomDurationScroller scroller = null;

    private boolean mEnableTouchScroll = true;

    /**
     * Summed absolute movement since ACTION_DOWN, plus the last and the down positions. They are
     * used to spot horizontal drags and taps.
     */
    private float xDistance, yDistance, lastX, lastY, xDown, yDown;

    public void setOnEventUpListener(OnEventUpListener listener) {
        mOnEventUpListener = listener;
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }


    private void init() {
        handler = new MyHandler(this);
        setViewPagerScroller();
    }

    // start auto scroll
    public void startAutoScroll() {
        if (isAutoScroll) {
            return;
        }
        isAutoScroll = true;
        // The delay adds part of the last scroll's duration to the interval. For example, with
        // interval 3000, a last duration of 500 and factors 2.0 and 1.0, the delay is 3000 + 500 /
        // 2.0 * 1.0 = 3250 ms.
        long delay = (long) (interval + scroller.getDuration() / autoScrollFactor * swipeScrollFactor);
        sendScrollMessage(delay);
    }

    public void pauseAutoScroll() {
        if (isAutoScroll) {
            // isAutoScroll stays true, so resumeAutoScroll can later schedule the timer again.
            handler.removeMessages(0);
        }
    }

    public void resumeAutoScroll() {
        if (isAutoScroll) {
            long delay = (long) (interval + scroller.getDuration() / autoScrollFactor * swipeScrollFactor);
            sendScrollMessage(delay);
        }
    }

    // stop auto scroll
    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(0);
    }

    // start auto scroll, first scroll after the given delay in milliseconds
    public void startAutoScroll(int delay) {
        // Unlike the no-argument version, this also runs when auto scroll is already on, and
        // replaces the pending message with the new delay.
        isAutoScroll = true;
        sendScrollMessage(delay);
    }


    private void sendScrollMessage(long delay) {
        /** remove messages before, keeps one message is running at most **/
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * 根据当前的状态来自动切换界面
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int nextItem = 0;
        // With no adapter or a single page there is nothing to turn to.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int count = getCurrentItem();
        if (direction == LEFT) {
            count--;
        } else {
            count++;
        }
        // Wraps at both ends. With 5 pages, page 4 moving RIGHT becomes 5 and wraps to 0, and page
        // 0 moving LEFT becomes -1 and wraps to 4.
        if (count >= adapter.getCount()) {
            count = 0;
        }
        nextItem = count;
        if (nextItem < 0) {
            nextItem = adapter.getCount() - 1;
        }
        setCurrentItem(nextItem, true);
    }

    public boolean isStopScrollWhenTouch() {
        return stopScrollWhenTouch;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    public void setAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    public boolean isStopByTouch() {
        return isStopByTouch;
    }

    public void setStopByTouch(boolean isStopByTouch) {
        this.isStopByTouch = isStopByTouch;
    }

    public int getDirection() {
        return (direction == LEFT) ? LEFT : RIGHT;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    private void setViewPagerScroller() {
        /** Replace ViewPager's mScroller with a CustomDurationScroller to control the scroll time **/
        try {
            // These are private ViewPager fields. If the lookup fails, the error is printed, the
            // default scroller stays, and scroller is a stand-in that is not installed.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            // The interpolator is read from ViewPager's static sInterpolator, so the new scroller
            // keeps ViewPager's own easing.
            scroller = new CustomDurationScroller(getContext(),
                    (Interpolator) sInterpolator.get(this));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
            if (scroller == null) {
                scroller = new CustomDurationScroller(getContext(), null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // ACTION_DOWN during auto scroll stops the timer and marks isStopByTouch. UP or CANCEL
        // restarts it only if a touch stopped it. The handler clears isStopByTouch when the next
        // timed scroll runs.
        if (stopScrollWhenTouch) {
            if ((action == MotionEvent.ACTION_DOWN) && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL)
                    && isStopByTouch) {
                startAutoScroll();
            }
        }
        // Uses the unmasked action, so secondary-pointer events fall through to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下的时候将标志重置为false
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                xDown = lastX;
                yDown = lastY;
                couldCallClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // Once summed horizontal travel passes vertical travel, the parent is asked not to
                // intercept, so the pager keeps the swipe. Nothing is requested while touch scroll
                // is disabled.
                if (xDistance > yDistance && mEnableTouchScroll) {
                    //拦截左右事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(mOnEventUpListener != null){
                    mOnEventUpListener.onUp();
                }
                final float upX = ev.getX();
                final float upY = ev.getY();
                // A tap means the finger ended within 15 pixels of the down point on both axes.
                if (Math.abs(yDown - upY) <= 15 && Math.abs(xDown - upX) <= 15) {
                    couldCallClick = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set in dispatchTouchEvent before super.dispatchTouchEvent passes the same event on to
     * onTouchEvent.
     */
    private boolean couldCallClick = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // For a tap, the click listener fires and the pager still handles the UP. A posted call
        // then settles back onto the current page, and the event is consumed.
        if (couldCallClick && ev.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            super.onTouchEvent(ev);
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(getCurrentItem(), true);
                }
            });
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void enableTouchScroll() {
        mEnableTouchScroll = true;
    }

    public void disableTouchScroll() {
        mEnableTouchScroll = false;
    }


    /**
     * Holds the pager weakly, so a pending delayed message does not keep the view alive. If the
     * pager is gone, the message does nothing and the loop ends.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> autoScrollViewPager;

        public MyHandler(AutoScrollViewPager pager) {
            autoScrollViewPager = new WeakReference<AutoScrollViewPager>(
                    pager);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    AutoScrollViewPager pager = this.autoScrollViewPager.get();
                    if (pager != null) {
                        pager.isStopByTouch = false;
                        // The auto factor applies only to the scroll that scrollOnce starts.
                        // Restoring the swipe factor right after keeps user swipes at their own
                        // speed.
                        pager.scroller.setScrollDurationFactor(pager.autoScrollFactor);
                        pager.scrollOnce();
                        pager.scroller.setScrollDurationFactor(pager.swipeScrollFactor);
                        // getDuration now returns the last started scroll's duration after the
                        // factor, so the next turn waits the interval plus that animation.
                        pager.sendScrollMessage(pager.interval + pager.scroller.getDuration());
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * the duration scroller used when scroll to next page
     * 设置滚动到下一个Page的时间间隔
     */
    private class CustomDurationScroller extends Scroller {
        /**
         * the factor to change when swiping
         */
        private double scrollFactor = swipeScrollFactor;

        public CustomDurationScroller(Context context,
                                      Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * set the factor
         *
         * @param scrollFactor factor applied to the scroll duration
         */
        public void setScrollDurationFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx,
                                int dy, int duration) {
            // For example, a 600 ms request with factor 2.0 runs for 1200 ms.
            super.startScroll(startX, startY, dx, dy,
                    (int) (scrollFactor * duration));
        }
    }

    public static interface OnEventUpListener {
        void onUp();
    }
}
