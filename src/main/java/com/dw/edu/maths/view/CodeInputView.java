/*
 * Shows a four-character code typed into one EditText as four separate TextView boxes.
 * onFinishInflate looks up the field and boxes by id, so the inflated layout must hold edit and
 * tv1 to tv4, and attaches a watcher. Every text change goes through setText(Editable), which
 * clears stale boxes, writes one character per box and highlights the box for the next character.
 * At exactly four characters it hides the keyboard and reports the code to the listener;
 * resetInputStatus and the keyboard helpers let callers restart entry.
 */
package com.dw.edu.maths.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.edu.maths.R;

public class CodeInputView extends RelativeLayout {

    /**
     * Called once the text reaches exactly four characters, with the field's full text.
     */
    public interface OnCodeInputListener{
        void onCodeInputEnd(String codeStr);
    }

    public EditText editText;
    public TextView codeTv1;
    public TextView codeTv2;
    public TextView codeTv3;
    public TextView codeTv4;
    public OnCodeInputListener codeInputListener;
    public CodeInputView(Context context) {
        super(context);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The lookups search only this view's children; all five are used later without null
        // checks, so each must exist.
        editText = (EditText) findViewById(R.id.edit);
        codeTv1 = (TextView) findViewById(R.id.tv1);
        codeTv2 = (TextView) findViewById(R.id.tv2);
        codeTv3 = (TextView) findViewById(R.id.tv3);
        codeTv4 = (TextView) findViewById(R.id.tv4);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged does work, and it redraws from the whole current text
                // rather than the changed range.
                setText(s);
            }
        });
        // Highlights the first box, clears any text and focuses the field so the keyboard shown
        // next types into it.
        updateTextStatus(1);
        editText.requestFocus();
        editText.setText("");
        editText.setFocusable(true);
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * Redraws all boxes from the current text. Example "12": setText(2) clears boxes 3 and 4, the
     * loop writes '1' and '2' into boxes 1 and 2, and updateTextStatus(3) highlights box 3. Null
     * or empty text clears every box and highlights box 1.
     */
    private void setText(Editable editable) {
        if(editable != null && editable.length() > 0) {
            String str = editable.toString();
            int len = str.length();
            // Clears boxes at and past the current length first, so deleting a character leaves no
            // stale digit behind.
            setText(len);
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Characters past index 3 match no case in the switch and are not shown.
                setText(i, c);
            }
            // Highlights the box for the next character: length 4 gives 5, which highlights none,
            // and a longer text falls to the default and highlights box 1.
            updateTextStatus(len + 1);
            // Only a length of exactly 4 completes the code; the listener gets the text read back
            // from the field.
            if(len == 4) {
                KeyBoardUtils.hideSoftKeyBoard(editText);
                if(codeInputListener != null && editText != null && editText.getText() != null) {
                    codeInputListener.onCodeInputEnd(editText.getText().toString());
                }
            }
        }else {
            updateTextStatus(1);
            setText(0);
        }
    }

    /**
     * Writes one character into the box at a zero-based index; any other index is ignored.
     */
    public final void setText(int index, char c) {
        switch (index) {
            case 0:
                codeTv1.setText(String.valueOf(c));
                break;
            case 1:
                codeTv2.setText(String.valueOf(c));
                break;
            case 2:
                codeTv3.setText(String.valueOf(c));
                break;
            case 3:
                codeTv4.setText(String.valueOf(c));
                break;
        }
    }

    /**
     * Cases 0 to 2 have no break and fall through: len 1 clears boxes 2 to 4, len 3 clears only
     * box 4, and len 0 or any value from 4 up clears all four.
     */
    private void setText(int len) {
        switch (len) {
            case 0:
                codeTv1.setText("");
            case 1:
                codeTv2.setText("");
            case 2:
                codeTv3.setText("");
            case 3:
                codeTv4.setText("");
                break;
            default:
                codeTv1.setText("");
                codeTv2.setText("");
                codeTv3.setText("");
                codeTv4.setText("");
                break;
        }
    }

    /**
     * Takes the one-based number of the box to mark active with bg_code_input; the others get
     * bg_code_input_dis. The value 5 marks none, and any value outside 1 to 5 acts like 1.
     */
    public final void updateTextStatus(int i) {
        switch (i){
            case 1:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 2:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 3:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 4:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input);
                break;
            case 5:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            default:
                codeTv1.setBackgroundResource(R.drawable.bg_code_input);
                codeTv2.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
        }
    }

    /**
     * Resets the boxes directly, then empties the field; if the field held text, that change also
     * passes through the watcher's empty-text path.
     */
    public void resetInputStatus() {
        updateTextStatus(1);
        setText(0);
        if(editText != null) {
            editText.setText("");
        }
    }

    public void setCodeInputListener(OnCodeInputListener codeInputListener) {
        this.codeInputListener = codeInputListener;
    }

    public void hideSoftKeyBoard() {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    public void showSoftKeyBoard() {
        if(editText != null) {
            editText.requestFocus();
            KeyBoardUtils.showSoftKeyBoard(editText);
        }
    }
}
