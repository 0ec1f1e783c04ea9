/*
 * Handles a tap on a push notification, then finishes at once without showing a screen. It reads
 * the "payload" extra as JSON into PushContentData and stops if that yields nothing. It then kills
 * any listed process whose name ends in "cocos". Finally it starts MainTabActivity marked as
 * coming from a notification, passing the push URL when one is present.
 */
package com.dw.edu.maths.huawei;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.push.PushContentData;
import com.dw.edu.maths.main.MainTabActivity;
import com.google.gson.Gson;

import java.util.List;

public class HWActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String message = null;
        if (extras != null) {
            message = extras.getString("payload", null);
        }
        handle(this, message);
        finish();
    }

    /**
     * A null message makes Gson return null and malformed JSON is caught, so both cases end at the
     * null check with nothing started.
     */
    private void handle(Context context, String message) {

        Gson mGson = GsonUtil.createGson();

        PushContentData pushContentData = null;
        try {
            pushContentData = mGson.fromJson(message, PushContentData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushContentData == null) {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        // Matching is done on the name suffix, so any running process name ending
                        // in "cocos" is killed before the main screen opens.
                        if (runningAppProcessInfo.processName.endsWith("cocos")) {
                            android.os.Process.killProcess(runningAppProcessInfo.pid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CLEAR_TOP brings an existing MainTabActivity to the front, and NEW_TASK is set so the
        // start works from the given context. The action is set to the current time, so each
        // launch carries a distinct action string.
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("extra_from_notification", true);
        if (!TextUtils.isEmpty(pushContentData.getUrl())) {
            intent.putExtra("extra_notification_qbb6url", pushContentData.getUrl());
        }
        context.startActivity(intent);
    }
}
