/*
 * Registers, in its constructor, four listeners on the engine's message looper keyed by message
 * path. They show auth errors, ignore section-done messages, redo auth when a token is invalid,
 * and open the login screen when sign-in is needed. All the listeners use the application context
 * stored here.
 */
package com.dw.edu.maths.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;

public class GlobalApiReceiver {

    public Context mContext;
    /**
     * Only the auth listener is kept in a field; the other three are anonymous and held only by
     * the looper.
     */
    public BTMessageLooper.OnMessageListener mAuthListener;

    public GlobalApiReceiver(Context context) {
        mContext = context.getApplicationContext();
        BTMessageLooper looper = BTEngine.singleton().getMessageLooper();
        //登录失败提示
        mAuthListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // arg1 carries the error code to show, and zero means there is nothing to
                    // report. Any exception raised while showing it is printed and swallowed.
                    if (msg != null && msg.arg1 != 0) {
                        CommonUI.showError(mContext, msg.arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        looper.registerReceiver("/auth", mAuthListener);

        looper.registerReceiver("/edu/course/section/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int id = msg.arg1;
            }
        });

        //token失效则重新登录
        looper.registerReceiver("cmd_invalid_token", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BTEngine.singleton().doAuth(mContext);
            }
        });

        //检查登录
        looper.registerReceiver("cmd_need_signin", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Intent intent = LoginActivity.buildIntent(mContext, LoginActivity.LOGIN_TYPE_MATH);
                // NEW_TASK is required to start an activity from a non-activity context. Combined
                // with CLEAR_TASK, it makes the login screen the only activity left in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}
