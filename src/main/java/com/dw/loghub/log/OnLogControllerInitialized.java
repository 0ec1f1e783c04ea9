/*
 * Single-method callback that is handed a LogController instance.
 */
package com.dw.loghub.log;

public interface OnLogControllerInitialized {
    void onLogControllerInitialized(LogController logController);
}
