/*
 * Compound input row that inflates a text field, a visibility check box and a clear icon into a
 * horizontal LinearLayout and wires them together. Checking the box shows the typed text and
 * unchecking masks it. toggleInputType also applies the same transformation and icon to an
 * optional linked VisibleEditText set through setOtherEditField, without changing that field's
 * check state. The clear icon follows text and focus: it shows when text becomes non-empty or the
 * field gains focus with text, hides when text empties or focus is lost, and a tap on it empties
 * the field.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;

public class VisibleEditText extends LinearLayout {
    public CheckBox mCheckBox;
    public ImageView mClearIv;
    public EditText mEditText;

    /**
     * Linked field whose masking and eye icon follow this one's toggles; null means no link. The
     * link only works in one direction, so toggling the linked field affects this one only if that
     * field was given this one as its own link.
     */
    public VisibleEditText mOtherEditField;

    public VisibleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public VisibleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Both constructors call this. The child views must be found before the listeners below are
     * attached, and every attribute is read before the TypedArray is recycled at the end.
     */
    public final void init(Context context, AttributeSet attrs){

        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_visable_edit_text,this,true);

        mEditText=findViewById(R.id.et_visible_input);
        mCheckBox=findViewById(R.id.cb_visible);
        mClearIv=findViewById(R.id.iv_clear);

        // The fallback colors apply when an attribute is not set.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.VisibleEditText);
        int normal_color = typedArray.getColor(R.styleable.VisibleEditText_vetNormalColor, Color.parseColor("#181818"));
        int hint_color = typedArray.getColor(R.styleable.VisibleEditText_vetPlaceholderColor, Color.parseColor("#B3B3B3"));
        // getString returns null when vetHint is unset, and setHint(null) then leaves the field
        // with no hint.
        String hintStr = typedArray.getString(R.styleable.VisibleEditText_vetHint);


        // The listener does not run for the box's initial state, so nothing here sets the field's
        // transformation method until the first toggle.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the field did not already have focus, this fires the focus listener below,
                // which shows the clear icon when text is present.
                mEditText.requestFocus();
                if (isChecked){
                    toggleInputType(false);
                }else{
                    toggleInputType(true);
                }
            }
        });
        //初始化
        mEditText.setTextColor(normal_color);
        mEditText.setHintTextColor(hint_color);
        mEditText.setHint(hintStr);
        //输入时显示清除图标，输入为空隐藏
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs for programmatic changes, such as the clear tap's setText(""),
                // which hides the icon again. It does not check focus, so text set while the field
                // is unfocused still shows the icon.
                if (!TextUtils.isEmpty(s.toString())){
                    ViewUtils.setViewVisible(mClearIv);
                }else{
                    ViewUtils.setViewInVisible(mClearIv);
                }
            }
        });
        //得不到焦点就隐藏图标
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mEditText==v){
                    if (hasFocus){
                        if (mEditText!=null&&!TextUtils.isEmpty(mEditText.getText().toString())){
                            ViewUtils.setViewVisible(mClearIv);
                        }
                    }else{
                        // On focus loss the icon hides even when the field still holds text.
                        ViewUtils.setViewInVisible(mClearIv);
                    }
                }
            }
        });

        mClearIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                mEditText.setText("");
            }
        });
        // Returns the attribute array to the framework; it must not be read after this.
        typedArray.recycle();

    }

    /**
     * 切换输入模式
     * @param isMasked 为 true 时以密码形式隐藏输入内容
     */
    public void toggleInputType(boolean isMasked){
        // true applies PasswordTransformationMethod and the hidden-eye icon; false applies
        // HideReturnsTransformationMethod, which shows the characters apart from line breaks, and
        // the open-eye icon.
        if (isMasked){
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Drawable rightImg = getResources().getDrawable(R.drawable.ic_in_visible, getContext().getTheme());
            rightImg.setBounds(0,0,rightImg.getIntrinsicWidth(),rightImg.getIntrinsicHeight());
            mCheckBox.setCompoundDrawablesWithIntrinsicBounds(null,null,rightImg,null);
            // The linked field gets the same method and the same Drawable instance on its check
            // box, but its checked state is left unchanged.
            if (mOtherEditField!=null){
                mOtherEditField.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                mOtherEditField.getCheckBox().setCompoundDrawablesWithIntrinsicBounds(null,null,rightImg,null);
            }
        }else{
            mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Drawable rightImg = getResources().getDrawable(R.drawable.ic_visible, getContext().getTheme());
            rightImg.setBounds(0,0,rightImg.getIntrinsicWidth(),rightImg.getIntrinsicHeight());
            mCheckBox.setCompoundDrawablesWithIntrinsicBounds(null,null,rightImg,null);
            if (mOtherEditField!=null){
                mOtherEditField.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mOtherEditField.getCheckBox().setCompoundDrawablesWithIntrinsicBounds(null,null,rightImg,null);
            }
        }
        // Moves the cursor to the end of the text after the transformation change.
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * 获取当前输入框输入的文字
     * @return String
     */
    public String getInputText(){
        // Returns an empty string, not null, when nothing has been typed.
        return mEditText.getText().toString();
    }

    /**
     * 设置EditText的文字颜色
     * @param color 颜色值
     */
    public void setEtTextColor(int color){
        mEditText.setTextColor(color);
    }
    /**
     * 设置EditText未输入时的文字颜色
     * @param color 颜色值
     */
    public void setEtTextColorHint(int color){
        mEditText.setHintTextColor(color);
    }
    /**
     * 设置EditText未输入时的Hint文字
     * @param hintText 文字内容
     */
    public void setEtHintText(String hintText){
        mEditText.setHint(hintText);
    }

    public void clearEtFocus(){
        mEditText.clearFocus();
    }

    /**
     * Makes a one-way link; call it on both fields for the toggles to stay in step in both
     * directions.
     */
    public void setOtherEditField(VisibleEditText otherEditField) {
        mOtherEditField = otherEditField;
    }

    public EditText getEditText(){
        return mEditText;
    }
    public CheckBox getCheckBox(){
        return mCheckBox;
    }

}
