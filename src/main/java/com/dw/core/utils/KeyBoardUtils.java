/*
 * Hides or shows the soft keyboard through the system InputMethodManager. The View-only overloads
 * take the context from the view, and a null context or view does nothing.
 */
package com.dw.core.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
    public static void hideSoftKeyBoard(View view) {
        if (view != null) {
            hideSoftKeyBoard(view.getContext(), view);
        }
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token is null while the view is detached, and then there is no window to
            // hide the keyboard from.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(View view) {
        if (view != null) {
            showSoftKeyBoard(view.getContext(), view);
        }
    }

    /**
     * Focuses view first, since the keyboard only opens for the focused view.
     */
    public static void showSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not asked for by the user directly, so the system
            // may decline it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
