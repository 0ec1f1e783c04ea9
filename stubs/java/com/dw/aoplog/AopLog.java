/*
 * Stand-in for the maker's click-logging library com.dw.aoplog (not published). Click handlers
 * call autoLog(view) first; it hands the view to the logger the app set, which asks
 * getViewPathInfo for where the view sits in its window.
 */
package com.dw.aoplog;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public class AopLog {
    private static IAopLog sAopLogger;

    public static void setAopLogger(IAopLog logger) {
        sAopLogger = logger;
    }

    public static void autoLog(View view) {
        IAopLog logger = sAopLogger;
        if (logger != null && view != null) {
            logger.autoLog(view);
        }
    }

    /**
     * [0]: the path from the window's content down to the view, each step "Class[index]" with
     * the id name of a view that has one, e.g. "LinearLayout[0]/Button[2]#login_btn".
     * [1]: the position of the view's row when it sits in a list, else "".
     */
    public static String[] getViewPathInfo(View view) {
        StringBuilder path = new StringBuilder();
        String position = "";
        View child = view;
        ViewParent parent = view.getParent();
        while (child != null) {
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(child) : 0;
            String step = child.getClass().getSimpleName() + "[" + index + "]" + idName(child);
            path.insert(0, path.length() > 0 ? step + "/" : step);
            if (position.isEmpty()) {
                if (parent instanceof RecyclerView) {
                    position = String.valueOf(((RecyclerView) parent).getChildAdapterPosition(child));
                } else if (parent instanceof AdapterView) {
                    position = String.valueOf(((AdapterView<?>) parent).getPositionForView(child));
                }
            }
            if (!(parent instanceof View) || child.getId() == android.R.id.content) {
                break;
            }
            child = (View) parent;
            parent = child.getParent();
        }
        return new String[]{path.toString(), position};
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
