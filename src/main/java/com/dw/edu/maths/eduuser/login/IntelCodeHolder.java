/*
 * Lets CountryCodeAdapter fill a country-code row with an IntelCodeItem and a click listener, and
 * switch its section letter and divider line, by passing each call on to the row view when there
 * is one.
 */
package com.dw.edu.maths.eduuser.login;

import android.view.View;

import com.dw.edu.maths.eduuser.login.view.IntelCodeItem;
import com.dw.edu.maths.eduuser.login.view.IntelCodeItemView;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * @Desc 国家代码条目
 *
 */
public class IntelCodeHolder extends BaseRecyclerHolder {
    /**
     * Set in the constructor; each setter below checks it for null before passing the call on.
     */
    public IntelCodeItemView codeView;

    /**
     * codeView stays null unless the inflated root is an IntelCodeItemView. Every setter below
     * then does nothing instead of failing.
     */
    public IntelCodeHolder(View view) {
        super(view);
        if (view instanceof IntelCodeItemView) {
            codeView = (IntelCodeItemView) view;
        }
    }

    public void setInfo(IntelCodeItem codeItem) {
        if (codeView != null) {
            codeView.setInfo(codeItem);
        }
    }

    public void setOnContentClickListener(IntelCodeItemView.OnContentClickListener listener) {
        if (codeView != null) {
            codeView.setOnContentClickListener(listener);
        }
    }

    /**
     * The adapter passes sortLetters with true and null with false, so word may be null here.
     */
    public void setLetterVisible(boolean isShow, String word) {
        if (codeView != null) {
            codeView.setLetterVisible(isShow, word);
        }
    }

    /**
     * The adapter shows the line on rows that show no letter.
     */
    public void setLineVisible(boolean isShow) {
        if (codeView != null) {
            codeView.setLineVisible(isShow);
        }
    }
}
