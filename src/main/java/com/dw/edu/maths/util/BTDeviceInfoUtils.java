/*
 * Supplies device identifiers and a DeviceInfo record for the app. getDeviceInfo fills the fixed
 * fields of one cached DeviceInfo on its first call. It then refreshes orientation, network type,
 * MAC, IP and operator on every call. The user agent comes from persistent preferences; when none
 * is stored, a WebView on the main handler reads it and stores it for later calls. getChannel
 * parses the packaged channel once and caches it.
 */
package com.dw.edu.maths.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.dto.device.DeviceInfo;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.view.btwebview.WebViewEx;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.UUID;

public class BTDeviceInfoUtils extends DeviceInfoUtils {

    /**
     * Every call returns and mutates this same instance.
     */
    public static DeviceInfo cacheDeviceInfo;
    /**
     * A value of -1 means not yet parsed. It is set only after a successful parse, so failures are
     * retried on the next call.
     */
    public static int channelCache = -1;

    /**
     * 获取设备唯一标识符
     * 优先设备ID，其次MAC地址，再次使用保存的UUID，都获取不到时生成一个UUID并保存
     */
    public static String getUniqueDeviceId(Context context) {
        // Falls back from device ID to MAC address, then to a saved UUID. A new UUID is generated
        // and saved only when all three are empty, so it stays stable while preferences persist.
        String id = getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = DeviceInfoUtils.getMacAddressNew(context);
            if (TextUtils.isEmpty(id)) {
                id = BTEngine.singleton().getSpMgr().getPersistSp().getDeviceUuid();
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    BTEngine.singleton().getSpMgr().getPersistSp().setDeviceUuid(id);
                }
            } else {
                // Only the MAC result is rewritten, for example aa:bb becomes aa-bb.
                id = id.replaceAll(":", "-");
            }
        }
        return id;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Screen size, model, channel, IMEI and device type are captured once. Later calls do not
        // update them, for example after a rotation.
        if (cacheDeviceInfo == null) {
            cacheDeviceInfo = new DeviceInfo();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            cacheDeviceInfo.setDW(dm.widthPixels);
            cacheDeviceInfo.setDH(dm.heightPixels);
            cacheDeviceInfo.setModel(Build.MODEL);
            cacheDeviceInfo.setVersion(Build.VERSION.RELEASE);
            cacheDeviceInfo.setOS("android");
            cacheDeviceInfo.setChannel(getChannel(context));

            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            cacheDeviceInfo.setAndroidId(androidId);

            String imei = DeviceInfoUtils.getIMEI(context);
            cacheDeviceInfo.setImeiCode(imei);
            cacheDeviceInfo.setBrand(Build.BRAND);
            cacheDeviceInfo.setScreenWidth(dm.widthPixels);
            cacheDeviceInfo.setScreenHeight(dm.heightPixels);
            // The pixel ratio field receives densityDpi, for example 480, and not a scale factor.
            cacheDeviceInfo.setPixelRatio(dm.densityDpi);

            boolean isTablet = ScreenUtils.isTablet(context);
            int deviceType = isTablet ? 1 : 0;
            cacheDeviceInfo.setDeviceType(deviceType);
        }
        if (TextUtils.isEmpty(cacheDeviceInfo.getUserAgent())) {
            String webViewUserAgent = BTEngine.singleton().getSpMgr().getPersistSp().getUserAgent();
            if (!TextUtils.isEmpty(webViewUserAgent)) {
                cacheDeviceInfo.setUserAgent(webViewUserAgent);
            } else {
                // The fetched user agent goes only to preferences, so this call returns without
                // it. A later call picks it up from preferences. Any failure is swallowed.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WebViewEx webViewEx = new WebViewEx(BTEngine.singleton().getContext());
                            String userAgent = webViewEx.getSettings().getUserAgentString();
                            webViewEx.destroy();
                            BTEngine.singleton().getSpMgr().getPersistSp().setUserAgent(userAgent);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                });
            }
        }
        // 1 means portrait, 2 means landscape, and 0 covers any other configuration value.
        int orientation = 0;
        if (context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else if (context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }
        cacheDeviceInfo.setOrientation(orientation);

        // 0: 未知, 1: wifi, 2: 2G, 3: 3G, 4: 4G
        int networkType = 0;
        // The checks run in order, so the first match wins, with network type 1 tested first.
        if (NetWorkUtils.getNetworkType(context) == 1) {
            networkType = 1;
        } else if (NetWorkUtils.is2GNetwork(context)) {
            networkType = 2;
        } else if (NetWorkUtils.is3GNetwork(context)) {
            networkType = 3;
        } else if (NetWorkUtils.is4GNetwork(context)) {
            networkType = 4;
        }
        cacheDeviceInfo.setNetwork(networkType);

        String macAddress = DeviceInfoUtils.getMacAddressNew(context);
        // An empty MAC or IP leaves the value from an earlier call in place.
        if (!TextUtils.isEmpty(macAddress)) {
            cacheDeviceInfo.setMacAddress(macAddress.toUpperCase());
        }

        String ipAddress = DeviceInfoUtils.getIPAddress(context.getApplicationContext());
        if (!TextUtils.isEmpty(ipAddress)) {
            cacheDeviceInfo.setIpHost(ipAddress);
        }

        String netOperator = DeviceInfoUtils.getNetOperator(context);

        // The operator is set even when it is empty or null.
        cacheDeviceInfo.setNetOperator(netOperator);
        return cacheDeviceInfo;
    }

    public static int getChannel(Context context) {
        if (channelCache != -1) {
            return channelCache;
        }
        // 31000 is returned when the channel string is empty or not an integer. This default is
        // not cached.
        int channel = 31000;
        String channelString = ChannelReaderUtil.getChannel(context.getApplicationContext());
        if (!TextUtils.isEmpty(channelString)) {
            try {
                channel = Integer.valueOf(channelString);
                channelCache = channel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * 是否复用Bitmap，华为机型不复用
     */
    public static boolean reuseBitmap() {
        return !isHuawei();
    }

}
