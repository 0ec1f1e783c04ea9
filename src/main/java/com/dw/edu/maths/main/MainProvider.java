/*
 * Serves the main module's calls from other modules: posting a push as a system notification,
 * switching tabs on the main screen, and turning a tapped push into a launch of MainTabActivity.
 * showNotification opens the package's launcher screen when tapped. pushClick instead passes the
 * push's decoded url and channel to the main tabs as intent extras.
 */
package com.dw.edu.maths.main;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.push.PushContentData;
import com.dw.push.PushType;

/**
 * The main module's provider ("/providers/main", named in the manifest): what other modules ask of
 * the main screens through BTUrlHelper.
 */
public class MainProvider {
    /**
     * Channel id of every push notification; on Android O and later a notification is not shown
     * without a registered channel.
     */
    private static final String PUSH_CHANNEL = "push";

    /**
     * Posts a notification with the push's title and text; tapping it opens the package's launcher
     * screen.
     */
    public void showNotification(Context context, String packageName, String title, String type, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on each call; creating a channel whose id already exists only updates its
            // name, so repeating the call does not add channels.
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL,
                    context.getString(com.dw.edu.maths.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with request
            // code 0. FLAG_IMMUTABLE satisfies Android 12's requirement that a pending intent
            // state its mutability.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The tag is the push type and the id is the millisecond time cut to an int, so successive
        // pushes get separate entries instead of replacing each other.
        manager.notify(type, (int) System.currentTimeMillis(), builder.build());
    }

    public void selectTab(Activity activity, int tab) {
        // Does nothing when the caller is not the main tab screen.
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).selectTab(tab);
        }
    }

    /**
     * A tapped push: opens the main tabs, which open the push's qbb6url.
     */
    public void pushClick(Context context, String data, PushType pushType) {
        PushContentData pushContentData = null;
        try {
            // Malformed JSON throws and is only printed. A null or empty data string makes Gson
            // return null. Both cases return below without opening anything.
            pushContentData = GsonUtil.createGson().fromJson(data, PushContentData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pushContentData == null) {
            return;
        }
        Intent intent = new Intent(context, MainTabActivity.class);
        // NEW_TASK lets a context that is not an activity start it; CLEAR_TOP reuses an existing
        // main screen and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra(MainTabActivity.EXTRA_FROM_NOTIFICATION, true);
        intent.putExtra(MainTabActivity.EXTRA_NOTIFICATION_CHANNEL, String.valueOf(pushType));
        if (!TextUtils.isEmpty(pushContentData.getUrl())) {
            intent.putExtra(MainTabActivity.EXTRA_NOTIFICATION_QBB6URL, pushContentData.getUrl());
        }
        context.startActivity(intent);
    }
}
