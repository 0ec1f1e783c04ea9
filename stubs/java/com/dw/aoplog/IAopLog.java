/*
 * Stand-in for the maker's click-logging library com.dw.aoplog (not published): the interface the
 * app implements to receive each logged click.
 */
package com.dw.aoplog;

import android.view.View;

public interface IAopLog {
    void autoLog(View view);
}
