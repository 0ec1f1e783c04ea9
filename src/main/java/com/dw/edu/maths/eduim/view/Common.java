package com.dw.edu.maths.eduim.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holders shared by the chat rows.
 */
public class Common {

    /** The views of a "load more" row. */
    public static class MoreItemHolder {
        public ProgressBar progressBar;
        public View loading;
        public TextView more;
    }
}
