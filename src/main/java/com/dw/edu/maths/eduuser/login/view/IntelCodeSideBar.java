/*
 * Vertical A to Z index bar. onDraw spreads the 26 letters evenly below a reserved head area and
 * highlights the chosen one, while dispatchTouchEvent maps the touch height to a letter using the
 * same geometry. The shared field choose links the two: touches set it and trigger a redraw, and
 * lifting the finger resets it to -1. Each newly touched letter is reported to the listener and
 * shown in the optional TextView from setTextView, which is hidden again on release.
 */
package com.dw.edu.maths.eduuser.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;

/**
 * 右侧看的A~Z 的view，点击后会把对应的条目显示出来
 */
public class IntelCodeSideBar extends View {

    public OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    public static String[] A_Z = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Index into A_Z of the highlighted letter, or -1 when none is highlighted.
     */
    public int choose = -1;
    public Paint paint = new Paint();

    public TextView mTextDialog;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }


    public IntelCodeSideBar(Context context) {
        super(context);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getResources().getDimensionPixelOffset(R.dimen.height_area_head_view);
        int width = getWidth(); // 获取对应宽度
        // Integer division, so leftover pixels stay at the bottom. For example, a 1000 px view
        // with a 220 px head gives 780 / 26 = 30 px per letter.
        int singleHeight = height / A_Z.length; // 获取每一个字母的高度
        setBackgroundColor(Color.argb(0, 0, 0, 0)); // 设置透明背景

        for (int i = 0; i < A_Z.length; i++) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_area_slider_bar));
            // 选中的状态
            if (i == choose) {
                paint.setColor(Color.parseColor("#536dfe"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2.0F - paint.measureText(A_Z[i]) / 2.0F;
            // The baseline sits at the bottom of each slot below the head. With the numbers above,
            // "C" (i = 2) is drawn at 30 * 2 + 30 + 220 = 310.
            float yPos = singleHeight * i + singleHeight + getResources().getDimensionPixelOffset(R.dimen.height_area_head_view);
            canvas.drawText(A_Z[i], xPos, yPos, paint);
            // The reset clears the highlight colour and fake bold, which is why every attribute is
            // set again at the top of each pass.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        // 点击y坐标所占总高度的比例*A_Z数组的长度就等于点击A_Z中的个数.
        int c = getResources().getDimensionPixelOffset(R.dimen.height_area_head_view);
        float l = y - c;
        float h = getHeight() - c;
        // Casting truncates toward zero. With a 220 px head and 780 px below it, a touch at y =
        // 295 gives 75 / 780 * 26 = 2.5, which is index 2, "C". A touch less than one slot above
        // the head also truncates to 0, "A".
        final int index = (int) ((l / h) * A_Z.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Every action other than ACTION_UP lands here. The listener fires only when the
                // index changes and lies within A_Z, so moving inside one slot or past either end
                // reports nothing new.
                if (oldChoose != index) {
                    if (index >= 0 && index < A_Z.length) {
                        if (onTouchingLetterChangedListener != null) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(A_Z[index]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(A_Z[index]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = index;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }


    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
