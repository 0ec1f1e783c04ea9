/*
 * Callbacks for a countdown: onTick with the milliseconds left, then onFinish.
 */
package com.dw.edu.maths.eduuser.login;

public interface CountDownTimerListener {
    void onTick(long millisUntilFinished);
    void onFinish();
}
