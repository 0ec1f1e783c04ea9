/*
 * Shows a four-character code entry as four boxes that mirror a single EditText. Every text change
 * runs through afterTextChanged and then setText(Editable), which clears the boxes past the new
 * length and fills the boxes up to it. It then highlights the box at the next input position
 * through updateTextStatus. When the fourth character arrives, the keyboard is hidden and
 * OnCodeInputListener receives the full text. The child views are looked up in onFinishInflate, so
 * the inflated layout must contain ids edit and tv1 to tv4.
 */
package com.dw.edu.maths.eduuser.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.core.utils.KeyBoardUtils;
import com.dw.edu.maths.eduuser.R;

public class CodeInputView extends RelativeLayout {
    /**
     * Status N highlights box N and leaves the others in the disabled background. STATUS_END
     * highlights no box. Callers pass the text length plus one, so the status marks the next box
     * to fill.
     */
    private static final int STATUS_TEXT1 = 1;
    private static final int STATUS_TEXT2 = 2;
    private static final int STATUS_TEXT3 = 3;
    private static final int STATUS_TEXT4 = 4;
    private static final int STATUS_END = 5;
    private EditText editText;
    private TextView codeTv1;
    private TextView codeTv2;
    private TextView codeTv3;
    private TextView codeTv4;
    private OnCodeInputListener codeInputListener;

    /**
     * Called once each time the text reaches exactly four characters, with the EditText's current
     * content.
     */
    public interface OnCodeInputListener {
        void onCodeInputEnd(String code);
    }

    public CodeInputView(Context context) {
        super(context);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The watcher is attached before setText("") runs, so clearing the field goes through the same
     * handling path as typing does. updateTextStatus runs first so that box 1 is highlighted
     * before any input.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = findViewById(R.id.edit);
        codeTv1 = findViewById(R.id.tv1);
        codeTv2 = findViewById(R.id.tv2);
        codeTv3 = findViewById(R.id.tv3);
        codeTv4 = findViewById(R.id.tv4);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setText(editable);
            }
        });
        updateTextStatus(STATUS_TEXT1);
        editText.requestFocus();
        editText.setText("");
        editText.setFocusable(true);
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * For example, with "12" the view clears boxes 3 and 4, writes '1' and '2' into boxes 1 and 2,
     * and highlights box 3. A backspace from "123" to "12" blanks box 3 the same way. Characters
     * past the fourth are not drawn, and status 6 falls to the default case, which highlights box
     * 1.
     */
    private void setText(Editable editable) {
        if (editable != null && editable.length() > 0) {
            String str = editable.toString();
            int strlen = str.length();

            setText(strlen);

            for (int i = 0; i < str.length(); i++) {
                setText(i, str.charAt(i));
            }
            updateTextStatus(strlen + 1);

            // The check uses equality, so the listener fires only at exactly four characters, and
            // again on each later return to four characters.
            if (strlen == 4) {
                KeyBoardUtils.hideSoftKeyBoard(editText);  //隐藏软键盘
                if (codeInputListener != null && editText != null && editText.getText() != null) {
                    codeInputListener.onCodeInputEnd(editText.getText().toString());
                }
            }
        } else {
            // Empty or null text resets everything to the first box with all boxes blank.
            updateTextStatus(STATUS_TEXT1);
            setText(0);
        }
    }

    /**
     * Maps a status to the one box that gets the active background. Unknown values behave like
     * STATUS_TEXT1.
     */
    private void updateTextStatus(int status) {
        switch (status) {
            case STATUS_TEXT1:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                break;
            case STATUS_TEXT2:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                break;
            case STATUS_TEXT3:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                break;
            case STATUS_TEXT4:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input);
                break;
            case STATUS_END:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                break;
            default:
                codeTv1.setBackgroundResource(R.drawable.eduuser_bg_code_input);
                codeTv2.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv3.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                codeTv4.setBackgroundResource(R.drawable.eduuser_bg_code_input_dis);
                break;
        }
    }

    /**
     * Writes one character into the box at a zero-based index. Indexes outside 0 to 3 are ignored.
     */
    private void setText(int index, char c) {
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
     * Blanks every box from the given zero-based index onward. For example, index 2 clears boxes 3
     * and 4. Index 0 and any value of 4 or more clear all four boxes, so a full four-character
     * text ends up rewritten entirely by the character loop.
     */
    private void setText(int index) {
        switch (index) {
            case 0:
                codeTv1.setText("");
                codeTv2.setText("");
                codeTv3.setText("");
                codeTv4.setText("");
                break;
            case 1:
                codeTv2.setText("");
                codeTv3.setText("");
                codeTv4.setText("");
                break;
            case 2:
                codeTv3.setText("");
                codeTv4.setText("");
                break;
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
     * Clears the boxes directly and then empties the EditText, which also runs the watcher's
     * empty-text branch.
     */
    public void resetInputStatus() {
        updateTextStatus(STATUS_TEXT1);
        setText(0);
        if (editText != null) {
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
        if (editText != null) {
            editText.requestFocus();
            KeyBoardUtils.showSoftKeyBoard(editText);
        }
    }
}
