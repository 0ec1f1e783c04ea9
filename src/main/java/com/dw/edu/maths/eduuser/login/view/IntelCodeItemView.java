/*
 * Row view for one dialing code. setInfo copies an IntelCodeItem's country, formatted code and
 * separator flags into the child views found in onFinishInflate. A tap on the middle area sends
 * the shown code, without its plus signs, to the registered OnContentClickListener. The letter
 * header and the top line can also be switched on their own by setLetterVisible and
 * setLineVisible. Those two check for a null child first, because they may run before inflation
 * finishes.
 */
package com.dw.edu.maths.eduuser.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;

public class IntelCodeItemView extends RelativeLayout {
    public OnContentClickListener mListener;
    public RelativeLayout mMiddleView;
    public TextView mCountryTv;
    public TextView mCodeTv;
    public TextView mCharTv;
    public ImageView mLine;
    public ImageView mEndLine;

    public IntelCodeItemView(Context context) {
        super(context);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mMiddleView = (RelativeLayout) findViewById(R.id.rl_code);
        mCountryTv = (TextView) findViewById(R.id.tv_country);
        mCodeTv = (TextView) findViewById(R.id.tv_code);
        mLine = (ImageView) findViewById(R.id.line);
        mEndLine = (ImageView) findViewById(R.id.iv_line_end);
        mCharTv = (TextView) findViewById(R.id.tv_char);
        // The code is read back from the displayed text rather than from an item, so it depends on
        // what setInfo last wrote. For a displayed "+86" the listener gets "86", and an empty or
        // blank text sends nothing.
        mMiddleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                String code = mCodeTv.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    String replace = code.replace("+", "");
                    if (mListener != null) {
                        mListener.onContentClick(replace);
                    }
                }
            }
        });
    }

    public void setInfo(IntelCodeItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.countryName)) {
                mCountryTv.setText(item.countryName);
            } else {
                // Empty fields are cleared explicitly, so calling setInfo again does not leave
                // text from an earlier item behind.
                mCountryTv.setText("");
            }
            if (!TextUtils.isEmpty(item.code)) {
                mCodeTv.setText(getResources().getString(R.string.str_area_code, item.code));
            } else {
                mCodeTv.setText("");
            }
            mLine.setPadding(getResources().getDimensionPixelOffset(R.dimen.area_line_padding), 0, getResources().getDimensionPixelOffset(R.dimen.area_line_padding), 0);
            // The first entry hides the top separator and the last entry shows the closing line,
            // so only the two ends of the list differ from middle rows.
            if (item.first) {
                mLine.setVisibility(GONE);
            } else {
                mLine.setVisibility(VISIBLE);
            }
            if (item.last) {
                mEndLine.setVisibility(VISIBLE);
            } else {
                mEndLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the letter header only when asked to and given non-empty text; otherwise the header is
     * hidden and its text cleared.
     */
    public void setLetterVisible(boolean letterVisible, String text) {
        if (mCharTv != null) {
            if (letterVisible && !TextUtils.isEmpty(text)) {
                mCharTv.setVisibility(VISIBLE);
                mCharTv.setText(text);
            } else {
                mCharTv.setVisibility(GONE);
                mCharTv.setText("");
            }
        }
    }

    public void setLineVisible(boolean visible) {
        if (mLine != null) {
            if (visible) {
                mLine.setVisibility(VISIBLE);
            } else {
                mLine.setVisibility(GONE);
            }
        }
    }

    public interface OnContentClickListener {
        void onContentClick(String phoneCode);
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        mListener = listener;
    }
}
