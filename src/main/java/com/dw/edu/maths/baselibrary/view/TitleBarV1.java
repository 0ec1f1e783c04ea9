/*
 * Inflates a title bar layout into this RelativeLayout, sizes it, and can stretch it under the
 * status bar. It fills the left and right slots with a text, image, button or text-with-icon item,
 * chosen by the tbLeft and tbRight attributes. Construction runs init, which copies the attributes
 * into fields, inflates rootView and then calls initView; initView finds the child views, sets up
 * touch and click handling and builds the configured items. The public add, remove, show/hide and
 * custom-item methods change the slots later, and each builder records the slot kind in left or
 * right. A GestureDetector splits taps on the bar into single taps, which go through performClick
 * to the title click listener, and double taps.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.NotchUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;

public class TitleBarV1 extends RelativeLayout {

    /**
     * Title text view looked up in initView; it is null before that, which is why every title
     * setter checks it.
     */
    public MonitorTextView titleTv;
    /**
     * Divider image taken from the inflated layout and returned by getBtLine.
     */
    public ImageView btLine;

    /**
     * Container for left items; builders append to it and removeLeft empties it.
     * addLayoutParamsIfNeed casts child params to LinearLayout.LayoutParams, so this group must
     * produce that type.
     */
    public ViewGroup leftGroup;
    public MonitorTextView leftTv;
    public ImageView leftIv;

    /**
     * Container for right items, with the same append and cast rules as leftGroup.
     */
    public ViewGroup rightGroup;
    public MonitorTextView rightTv;
    public ImageView rightIv;
    public Button rightBtn;

    /**
     * Attribute values copied in init, where 0 means not set and addLeft skips that setter. A
     * color of 0 (fully transparent) therefore cannot be applied from XML.
     */
    public int leftTextRes;
    public int leftTextColor;
    public int leftImageRes;
    public int leftButtonBg;
    public int leftButtonTextColor;

    /**
     * Right-slot attribute values, read and skipped on 0 exactly like the left ones.
     */
    public int rightTextRes;
    public int rightTextColor;
    public int rightImageRes;
    public int rightButtonBg;
    public int rightButtonTextColor;

    /**
     * Slot kind: -1 none, 0 text, 1 image, 2 button, 3 text with icon. It is set from tbLeft or
     * tbRight in init, changed by every builder of that side and reset to -1 by removeLeft or
     * removeRight.
     */
    public int left = -1;
    public int right = -1;

    /**
     * Pixel value ScreenUtils.dp2px returns for 12. It is the outer padding of text items and the
     * outer margin of buttons, and it is computed first in init because the builders read it.
     */
    public int dp12;

    /**
     * Listeners stay null until their setters run; each dispatch checks for null, so an unset
     * listener is skipped.
     */
    public OnDoubleClickTitleListener mOnDoubleClickTitleListener;
    public GestureDetector mGestureDetector;
    public OnLeftItemClickListener mOnLeftItemClickListener;
    public OnRightItemClickListener mOnRightItemClickListener;
    public OnClickTitleListener mOnClickTitleListener;
    /**
     * Inflated bt_title_bar_v1 layout, the single child init adds; the background methods act on
     * it, not on this view.
     */
    public View rootView;
    public Button leftBtn;

    public TitleBarV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called by both constructors. dp12 and the attribute fields must be set before initView,
     * because addLeftOrRightIfNeed reads them. titleTv must exist before the title setters at the
     * end run.
     */
    public final void init(Context context, AttributeSet attrs) {
        dp12 = ScreenUtils.dp2px(getContext(), 12f);

        // Receives every touch event through the touch listener set in initView.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Runs only once the double-tap timeout passes without a second tap, so a double tap
            // never also counts as a click. performClick invokes the click listener set in
            // initView.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            // Returns true even with no listener set, so the double tap is always consumed.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleClickTitleListener != null) {
                    mOnDoubleClickTitleListener.onDoubleClickTitle(TitleBarV1.this);
                }
                return true;
            }

            // Returning true makes the touch listener report ACTION_DOWN as handled, so the bar
            // keeps receiving the rest of the gesture the detector needs.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        // Missing attributes take the defaults given below: -1 for slot kinds, 0 for resources and
        // colors, opaque black for the title color and false for applyPadding.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarV1);
        left = typedArray.getInt(R.styleable.TitleBarV1_tbLeft, -1);
        right = typedArray.getInt(R.styleable.TitleBarV1_tbRight, -1);

        leftTextRes = typedArray.getResourceId(R.styleable.TitleBarV1_tbLeftText, 0);
        leftTextColor = typedArray.getColor(R.styleable.TitleBarV1_tbLeftTextColor, 0);
        leftImageRes = typedArray.getResourceId(R.styleable.TitleBarV1_tbLeftImage, 0);
        leftButtonBg = typedArray.getResourceId(R.styleable.TitleBarV1_tbLeftButtonBg, 0);
        leftButtonTextColor = typedArray.getColor(R.styleable.TitleBarV1_tbLeftButtonTextColor, 0);

        rightTextRes = typedArray.getResourceId(R.styleable.TitleBarV1_tbRightText, 0);
        rightTextColor = typedArray.getColor(R.styleable.TitleBarV1_tbRightTextColor, 0);
        rightImageRes = typedArray.getResourceId(R.styleable.TitleBarV1_tbRightImage, 0);
        rightButtonBg = typedArray.getResourceId(R.styleable.TitleBarV1_tbRightButtonBg, 0);
        rightButtonTextColor = typedArray.getColor(R.styleable.TitleBarV1_tbRightButtonTextColor, 0);

        String title = typedArray.getString(R.styleable.TitleBarV1_tbTitle);
        int titleTextColor = typedArray.getColor(R.styleable.TitleBarV1_tbTitleTextColor, 0xff000000);
        boolean applyPadding = typedArray.getBoolean(R.styleable.TitleBarV1_tbApplyPadding, false);

        // Recycled only after every value has been copied into fields or locals, since the array
        // is not read afterwards.
        typedArray.recycle();

        // Inflated with attachToRoot false so that addView below can attach it with the computed
        // height.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bt_title_bar_v1, this, false);
        int height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        // Height and top padding grow by different amounts: height may use the notch height, while
        // padding always adds only the status bar height. Example: bar 132px, status bar 72px,
        // notch 90px gives height 222px and 72px more top padding.
        if (applyPadding) {
            int top = ScreenUtils.getStatusBarHeight(context);
            // On notched screens the bar grows by the larger of status bar and notch height
            height += NotchUtils.hasNotchInScreen(context) ? Math.max(top, NotchUtils.getNotchHeight(context)) : top;
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + top, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        // Full width, fixed pixel height, pinned to the top edge of this RelativeLayout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(rootView, layoutParams);

        // initView looks everything up through rootView, so it must run after rootView is
        // inflated. The title is applied afterwards because titleTv is assigned inside initView.
        initView();
        setTitleText(title);
        setTitleTextColor(titleTextColor);
    }

    /**
     * Looks up the title, both groups and the divider, sets up handlers, then builds the items
     * configured in XML.
     */
    public final void initView() {
        titleTv = rootView.findViewById(R.id.title_bar_title);
        // Touches on the bar itself go to the detector, and its result decides whether the touch
        // counts as consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Reached through performClick from onSingleTapConfirmed. It passes the view to
        // AopLog.autoLog, then notifies the title listener if one is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mOnClickTitleListener != null) {
                    mOnClickTitleListener.onClickTitle(v);
                }
            }
        });

        leftGroup = rootView.findViewById(R.id.title_bar_left);
        // The click listener makes the group clickable, so taps inside it are handled here. The
        // slot listener receives the group, not the inner item view.
        leftGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mOnLeftItemClickListener != null) {
                    mOnLeftItemClickListener.onLeftItemClick(v);
                }
            }
        });
        rightGroup = rootView.findViewById(R.id.title_bar_right);
        // Same handling for the right group, notifying the right-item listener.
        rightGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mOnRightItemClickListener != null) {
                    mOnRightItemClickListener.onRightItemClick(v);
                }
            }
        });
        btLine = rootView.findViewById(R.id.bt_line);
        // Runs last because the builders add into leftGroup and rightGroup, which must already be
        // found.
        addLeftOrRightIfNeed();
    }

    /**
     * Skips both builders when neither slot is configured. When only one is, the other builder
     * still runs but matches no branch for -1.
     */
    public final void addLeftOrRightIfNeed() {
        if (left == -1 && right == -1) {
            return;
        }
        addLeft();
        addRight();
    }

    /**
     * Builds the left item from the stored attribute values according to left; any other value, -1
     * included, adds nothing. Each branch nulls the view fields of the other kinds, so only the
     * matching one stays set.
     */
    public final void addLeft() {
        if (left == 0) {
            leftTv = addText(leftGroup);
            // Text items are spaced by dp12 padding on the outer (left) side.
            addPaddingIfNeed(leftTv, true);
            if (leftTextRes > 0) {
                leftTv.setText(leftTextRes);
            }
            if (leftTextColor != 0) {
                leftTv.setTextColor(leftTextColor);
            }
            leftIv = null;
            leftBtn = null;
        } else if (left == 1) {
            leftIv = addImage(leftGroup);
            if (leftImageRes > 0) {
                leftIv.setImageResource(leftImageRes);
            }

            leftBtn = null;
            leftTv = null;
        } else if (left == 2) {
            leftBtn = addButton(leftGroup);
            // Buttons are spaced by a dp12 outer margin instead of padding.
            addLayoutParamsIfNeed(leftBtn, true);
            if (leftTextRes > 0) {
                leftBtn.setText(leftTextRes);
            }
            if (leftButtonBg > 0) {
                leftBtn.setBackgroundResource(leftButtonBg);
            }
            if (leftButtonTextColor != 0) {
                leftBtn.setTextColor(leftButtonTextColor);
            }
            leftIv = null;
            leftTv = null;
        } else if (left == 3) {
            leftTv = addText(leftGroup);
            addPaddingIfNeed(leftTv, true);
            if (leftTextRes > 0) {
                leftTv.setText(leftTextRes);
            }
            if (leftTextColor != 0) {
                leftTv.setTextColor(leftTextColor);
            }
            if (leftImageRes > 0) {
                // Draws the icon before the text at its intrinsic size; leftTextRes and
                // leftTextColor apply as in kind 0.
                leftTv.setCompoundDrawablesWithIntrinsicBounds(leftImageRes, 0, 0, 0);
            }
            leftIv = null;
            leftBtn = null;
        }
    }

    /**
     * Mirror of addLeft for the right slot. Padding and margins go on the right side, and in kind
     * 3 the icon is drawn after the text.
     */
    public final void addRight() {
        if (right == 0) {
            rightTv = addText(rightGroup);
            addPaddingIfNeed(rightTv, false);
            if (rightTextRes > 0) {
                rightTv.setText(rightTextRes);
            }
            if (rightTextColor != 0) {
                rightTv.setTextColor(rightTextColor);
            }
            rightIv = null;
            rightBtn = null;
        } else if (right == 1) {
            rightIv = addImage(rightGroup);
            if (rightImageRes > 0) {
                rightIv.setImageResource(rightImageRes);
            }
            rightTv = null;
            rightBtn = null;
        }  else if (right == 2) {
            rightBtn = addButton(rightGroup);
            addLayoutParamsIfNeed(rightBtn, false);
            if (rightTextRes > 0) {
                rightBtn.setText(rightTextRes);
            }
            if (rightButtonBg > 0) {
                rightBtn.setBackgroundResource(rightButtonBg);
            }
            if (rightButtonTextColor != 0) {
                rightBtn.setTextColor(rightButtonTextColor);
            }
            rightTv = null;
            rightIv = null;
        }  else if (right == 3) {
            rightTv = addText(rightGroup);
            addPaddingIfNeed(rightTv, false);
            if (rightTextRes > 0) {
                rightTv.setText(rightTextRes);
            }
            if (rightTextColor != 0) {
                rightTv.setTextColor(rightTextColor);
            }
            if (rightImageRes > 0) {
                rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImageRes, 0);
            }
            rightIv = null;
            rightBtn = null;
        }
    }

    /**
     * Replaces all four paddings, so padding from the title_bar_text layout is lost. The outer
     * side gets dp12 and the rest get 0; for example, dp12 = 36px gives (36,0,0,0) on the left and
     * (0,0,36,0) on the right.
     */
    public final void addPaddingIfNeed(View view, boolean isLeft) {
        if (view == null) {
            return;
        }
        view.setPadding(isLeft ? dp12 : 0, 0, isLeft ? 0 : dp12, 0);
    }

    /**
     * The view was inflated with its group as parent, so its params come from that group. The
     * wrap-content, full-height fallback applies only when no params exist, and only the outer
     * margin changes.
     */
    public final void addLayoutParamsIfNeed(View view, boolean isLeft) {
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (isLeft) {
            layoutParams.leftMargin = dp12;
        } else {
            layoutParams.rightMargin = dp12;
        }
        // Params are set again because the view is already in the group, which makes the new
        // margin take effect.
        view.setLayoutParams(layoutParams);
    }

    public final MonitorTextView addText(ViewGroup parent) {
        // Inflating against parent resolves the layout params for that parent. The view is
        // appended as the last child and earlier children stay, so the layout root must be a
        // MonitorTextView.
        MonitorTextView textView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_text, parent, false);
        parent.addView(textView);
        return textView;
    }

    public final ImageView addImage(ViewGroup parent) {
        // Same pattern as addText; title_bar_image must have an ImageView root.
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, parent, false);
        parent.addView(imageView);
        return imageView;
    }

    public final Button addButton(ViewGroup parent) {
        // Same pattern as addText; title_bar_button must have a Button root.
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_button, parent, false);
        parent.addView(button);
        return button;
    }

    /**
     * Setters only store the reference, and dispatch reads the field when the event happens, so
     * they can be called at any time.
     */
    public void setOnDoubleClickTitleListener(OnDoubleClickTitleListener listener) {
        mOnDoubleClickTitleListener = listener;
    }

    public void setOnClickTitleListener(OnClickTitleListener listener) {
        mOnClickTitleListener = listener;
    }

    public void setOnLeftItemClickListener(OnLeftItemClickListener listener) {
        mOnLeftItemClickListener = listener;
    }

    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        mOnRightItemClickListener = listener;
    }


    public interface OnDoubleClickTitleListener {
        void onDoubleClickTitle(View v);
    }

    public interface OnClickTitleListener {
        void onClickTitle(View v);
    }

    public interface OnLeftItemClickListener {
        void onLeftItemClick(View v);
    }

    public interface OnRightItemClickListener {
        void onRightItemClick(View v);
    }

    /**
     * 移除左边的item
     */
    public void removeLeft(){
        // Removes every child, custom items included, then resets the view fields, the kind and
        // the stored attribute values. A later addLeft therefore builds nothing.
        if (null!=leftGroup){
            leftGroup.removeAllViews();
        }
        leftTv = null;
        leftIv = null;
        leftBtn = null;
        left = -1;

        leftTextRes = 0;
        leftTextColor = 0;
        leftImageRes = 0;
        leftButtonBg = 0;
        leftButtonTextColor = 0;

    }

    /**
     * 移除右边的item
     */
    public void removeRight(){
        // Same reset for the right slot.
        if (null!=rightGroup){
            rightGroup.removeAllViews();
        }
        rightTv = null;
        rightIv = null;
        rightBtn = null;
        right = -1;


        rightTextRes = 0;
        rightTextColor = 0;
        rightImageRes = 0;
        rightButtonBg = 0;
        rightButtonTextColor = 0;

    }

    /**
     * 隐藏右边布局
     */
    public void hideRightLayout(){
        // Only visibility changes; right and the right view fields keep their values.
        ViewUtils.setViewGone(rightGroup);
    }

    /**
     * 显示右边布局
     */
    public void showRightLayout(){
        ViewUtils.setViewVisible(rightGroup);
    }

    /**
     * 展示文字操作项
     * @param stringRes
     * @param color
     * @return 添加的 textview 对象
     */
    public MonitorTextView addLeftText(@StringRes int stringRes, @ColorInt int color){
        // Appends to leftGroup without removing earlier items; only the fields switch to the new
        // text view.
        left = 0;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (stringRes > 0) {
            leftTv.setText(stringRes);
        }
        // Applied even when 0, unlike addLeft, so passing 0 gives fully transparent text.
        leftTv.setTextColor(color);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * 展示文字
     * @param content
     * @param color
     * @return 添加的 textview 对象
     */
    public MonitorTextView addLeftText(String content, @ColorInt int color) {
        // Same as the resource variant, but a null or empty string leaves the text from the
        // layout.
        left = 0;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (!TextUtils.isEmpty(content)) {
            leftTv.setText(content);
        }
        leftTv.setTextColor(color);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * 展示图片操作项
     * @param imgRes
     * @return 添加的 ImageView 对象
     */
    public ImageView addLeftImage(@DrawableRes int imgRes){
        // A non-positive imgRes leaves whatever image the title_bar_image layout sets.
        left = 1;
        leftIv = addImage(leftGroup);
        if (imgRes > 0) {
            leftIv.setImageResource(imgRes);
        }
        leftTv = null;
        leftBtn = null;

        return leftIv;
    }

    /**
     * 获取Title左边的ImageView
     */
    public ImageView getLeftImage(){
        return leftIv;
    }

    /**
     * 展示按钮操作项
     * @param stringRes
     * @param bgRes
     * @param color
     * @return 添加的 Button 对象
     */
    public Button addleftButton(@StringRes int stringRes, @DrawableRes int bgRes, @ColorInt int color){
        // bgRes 0 keeps the layout's background, while the color is always applied.
        left = 2;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (stringRes > 0) {
            leftBtn.setText(stringRes);
        }
        if (bgRes > 0) {
            leftBtn.setBackgroundResource(bgRes);
        }
        leftBtn.setTextColor(color);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * 展示按钮操作项
     * @param str
     * @param bgRes
     * @param color
     * @return 添加的 Button 对象
     */
    public Button addleftButton(String str, @DrawableRes int bgRes, @ColorInt int color){
        left = 2;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (!TextUtils.isEmpty(str)) {
            leftBtn.setText(str);
        }
        if (bgRes > 0) {
            leftBtn.setBackgroundResource(bgRes);
        }
        leftBtn.setTextColor(color);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * 展示按钮操作项--风格统一
     * @param str
     * @return 添加的 Button 对象
     */
    public Button addleftButton(String str) {
        // Fixed style: bg_title_bar_right background and white text on the left side too.
        left = 2;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (!TextUtils.isEmpty(str)) {
            leftBtn.setText(str);
        }
        leftBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftBtn.setTextColor(Color.WHITE);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * 展示按钮操作项--风格统一
     * @param stringRes
     * @return 添加的 Button 对象
     */
    public Button addleftButton(@StringRes int stringRes) {
        left = 2;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (stringRes > 0) {
            leftBtn.setText(stringRes);
        }
        leftBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftBtn.setTextColor(Color.WHITE);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * 展示图文混合
     * @param str
     * @param color
     * @param imgRes
     * @return 添加的 textview 对象
     */
    public MonitorTextView addLeftImageText(String str, @ColorInt int color, @DrawableRes int imgRes){
        // Kind 3 with the icon before the text; imgRes 0 sets no icon.
        left = 3;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (!TextUtils.isEmpty(str)) {
            leftTv.setText(str);
        }
        leftTv.setTextColor(color);
        if (imgRes > 0) {
            leftTv.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
        }
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * 展示图文混合
     * @param stringRes
     * @param color
     * @param imgRes
     * @return 添加的 textview 对象
     */
    public MonitorTextView addLeftImageText(@StringRes int stringRes, @ColorInt int color, @DrawableRes int imgRes) {
        left = 3;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (stringRes > 0) {
            leftTv.setText(stringRes);
        }
        leftTv.setTextColor(color);
        if (imgRes > 0) {
            leftTv.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
        }
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * 右侧文字
     * @param stringRes
     * @param color
     * @return 添加的 textview 对象
     */
    public MonitorTextView addRightText(@StringRes int stringRes, @ColorInt int color) {
        // Right-side counterpart of addLeftText: dp12 padding on the right, earlier right items
        // kept, color always applied.
        right = 0;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (stringRes > 0) {
            rightTv.setText(stringRes);
        }
        rightTv.setTextColor(color);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * 右侧文字
     * @param str
     * @param color
     * @return 添加的 textview 对象
     */
    public MonitorTextView addRightText(String str, @ColorInt int color){
        // An empty or null string leaves the layout's text in place.
        right = 0;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (!TextUtils.isEmpty(str)) {
            rightTv.setText(str);
        }
        rightTv.setTextColor(color);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * 右侧icon
     * @param imgRes
     * @return 添加的 ImageView 对象
     */
    public ImageView addRightImage(@DrawableRes int imgRes) {
        // A non-positive imgRes leaves the layout's image; rightTv and rightBtn are cleared.
        right = 1;
        rightIv = addImage(rightGroup);
        if (imgRes > 0) {
            rightIv.setImageResource(imgRes);
        }
        rightTv = null;
        rightBtn = null;
        return rightIv;
    }

    /**
     * 右侧按钮
     * @param stringRes
     * @param bgRes
     * @param color
     * @return 添加的 Button 对象
     */
    public Button addRightButton(@StringRes int stringRes, @DrawableRes int bgRes, @ColorInt int color) {
        // bgRes 0 keeps the layout background; the color is applied even when 0.
        right = 2;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (stringRes > 0) {
            rightBtn.setText(stringRes);
        }
        if (bgRes > 0) {
            rightBtn.setBackgroundResource(bgRes);
        }
        rightBtn.setTextColor(color);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * 右侧按钮
     * @param str
     * @param bgRes
     * @param color
     * @return 添加的 Button 对象
     */
    public Button addRightButton(String str, @DrawableRes int bgRes, @ColorInt int color) {
        right = 2;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (!TextUtils.isEmpty(str)) {
            rightBtn.setText(str);
        }
        if (bgRes > 0) {
            rightBtn.setBackgroundResource(bgRes);
        }
        rightBtn.setTextColor(color);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * 右侧按钮 风格统一
     * @param str
     * @return 添加的 Button 对象
     */
    public Button addRightButton(String str) {
        // Fixed style: bg_title_bar_right background with white text.
        right = 2;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (!TextUtils.isEmpty(str)) {
            rightBtn.setText(str);
        }
        rightBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightBtn.setTextColor(Color.WHITE);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * 右侧按钮 风格统一
     * @param stringRes
     * @return 添加的 Button 对象
     */
    public Button addRightButton(@StringRes int stringRes) {
        right = 2;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (stringRes > 0) {
            rightBtn.setText(stringRes);
        }
        rightBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightBtn.setTextColor(Color.WHITE);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * 展示图文混合
     * @param str
     * @param color
     * @param imgRes
     * @return 添加的 textview 对象
     */
    public MonitorTextView addRightImageText(String str, @ColorInt int color, @DrawableRes int imgRes) {
        // The icon goes to the right of the text, which is the only difference from the left
        // version.
        right = 3;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (!TextUtils.isEmpty(str)) {
            rightTv.setText(str);
        }
        rightTv.setTextColor(color);
        if (imgRes > 0) {
            rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgRes, 0);
        }
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * 展示图文混合
     * @param stringRes
     * @param color
     * @param imgRes
     * @return 添加的 textview 对象
     */
    public MonitorTextView addRightImageText(@StringRes int stringRes, @ColorInt int color, @DrawableRes int imgRes) {
        right = 3;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (stringRes > 0) {
            rightTv.setText(stringRes);
        }
        rightTv.setTextColor(color);
        if (imgRes > 0) {
            rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgRes, 0);
        }
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * A null title, which init passes when tbTitle is unset, shows empty text.
     */
    public void setTitleText(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void setTitleText(@StringRes int titleRes) {
        // Non-positive ids are ignored, so 0 keeps the current title.
        if (titleTv != null && titleRes > 0) {
            titleTv.setText(titleRes);
        }
    }

    public void setTitleTextColor(@ColorInt int titleTextColor) {
        if (titleTv != null) {
            titleTv.setTextColor(titleTextColor);
        }
    }

    public ImageView getBtLine() {
        return btLine;
    }

    /**
     * 向左侧组 添加自定义 view
     * @param view
     */
    public void addLeftCustomItem(View view){
        // Adds the view without changing left or the left view fields, so they still describe the
        // earlier item. A view that already has a parent makes addView throw.
        if (null!=leftGroup&&null!=view){
            leftGroup.addView(view);
        }
    }

    /**
     * 向左侧组 添加自定义 view
     * @param layoutResId
     * @return
     */
    public View addLeftCustomItem(@LayoutRes int layoutResId){
        // Inflated against leftGroup so it gets that group's params. Returns null when the group
        // is missing or the id is not positive.
        if (null!=leftGroup&&layoutResId>0){
            View view = LayoutInflater.from(getContext()).inflate(layoutResId,leftGroup,false);
            leftGroup.addView(view);
            return view;
        }else {
            return null;
        }
    }

    /**
     * 向右侧组 添加自定义 view
     * @param view
     */
    public void addRightCustomItem(View view){
        // Same as the left version; the right kind and view fields stay unchanged.
        if (null!=rightGroup&&null!=view){
            rightGroup.addView(view);
        }
    }



    /**
     * 向右侧组 添加自定义 view
     * @param layoutResId
     * @return
     */
    public View addRightCustomItem(@LayoutRes int layoutResId) {
        // Returns null when the group is missing or the id is not positive.
        if (null != rightGroup && layoutResId > 0) {
            View view = LayoutInflater.from(getContext()).inflate(layoutResId, rightGroup, false);
            rightGroup.addView(view);
            return view;
        } else {
            return null;
        }
    }

    public void setTitleBarBackgroundColor(@ColorInt int color){
        // Colors rootView, and with tbApplyPadding that includes the padded area behind the status
        // bar.
        if (rootView!=null){
            rootView.setBackgroundColor(color);
        }
    }

    public void setTitleBarBackgroundDrawable(Drawable drawable){
        if (rootView!=null){
            rootView.setBackground(drawable);
        }
    }

    /**
     * Returns null only when rootView is missing.
     */
    public Drawable getRootViewBackground(){
        if (rootView!=null){
            return rootView.getBackground();
        }else {
            return null;
        }
    }

    /**
     * 获取title 文本
     * @return
     */
    public String getTitleText(){
        // Converts the current text to a String, or returns null when titleTv is not set.
        if (null!=titleTv&&titleTv.getText()!=null){
            return titleTv.getText().toString();
        }else {
            return null;
        }
    }

    /**
     * Non-null only after an image was built for the right slot and no other right builder or
     * removeRight has run since.
     */
    public ImageView getRightImage() {
        return rightIv;
    }

    /**
     * Set by the kind 0 and kind 3 right builders and cleared by every other right builder and
     * removeRight.
     */
    public MonitorTextView getRightText() {
        return rightTv;
    }
}
