/*
 * Stand-in for VasDolly's ChannelReaderUtil, which reads the channel written into the APK's
 * signing block at packaging time. This build writes no such block: the channel is read from the
 * manifest's application meta-data "CHANNEL" instead; null when none is set (callers then use their
 * default channel).
 */
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey("CHANNEL")) {
                return null;
            }
            Object channel = metaData.get("CHANNEL");
            return channel == null ? null : String.valueOf(channel);
        } catch (Exception e) {
            return null;
        }
    }
}
