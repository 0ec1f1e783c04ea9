/*
 * Builds DeviceInfo snapshots. Fields that stay fixed for the process are gathered once into the
 * static cacheDeviceInfo. Each getDeviceInfo call returns a copy of that cache with per-call
 * fields filled in: orientation, network class, MAC, IP and operator. The install UUID and the
 * WebView user agent are kept in BTEngine's persistent preferences so later runs reuse them. The
 * channel number and MAC are cached in static fields, and maker checks match Build.MODEL and
 * Build.MANUFACTURER against fixed model lists.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.DeviceInfoUtils;
import com.dw.edu.maths.baselibrary.view.btwebview.WebViewEx;
import com.dw.edu.maths.edubean.device.DeviceInfo;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.Locale;
import java.util.UUID;

public class BTDeviceInfoUtils extends DeviceInfoUtils {

    private static String mac_address;
    private static DeviceInfo cacheDeviceInfo;
    /**
     * -1 means not read yet. Only a successfully parsed channel is stored, so a missing or
     * non-numeric value is looked up again on every call.
     */
    private static int channelCache = -1;

    public static DeviceInfo getDeviceInfo(Context context){
        return getDeviceInfo(context, false);
    }

    /**
     * force rebuilds the cached part; without it, only a missing IMEI is retried. A null context
     * returns null.
     */
    public static DeviceInfo getDeviceInfo(Context context, boolean force){
        if(context == null){
            return null;
        }

        DeviceInfo ret;

        // The UUID is made and persisted before the cache check, so it exists even when cached
        // info is reused. The cache keeps the UUID read when it was built.
        String uuid = BTEngine.singleton().getSpMgr().getPersistSp().getDeviceUuid();
        if(TextUtils.isEmpty(uuid)){
            uuid= UUID.randomUUID().toString();
            BTEngine.singleton().getSpMgr().getPersistSp().setDeviceUuid(uuid);
        }
        if(cacheDeviceInfo == null || force){
            cacheDeviceInfo = new DeviceInfo();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            cacheDeviceInfo.setDW(dm.widthPixels);
            cacheDeviceInfo.setDH(dm.heightPixels);
            cacheDeviceInfo.setModel(android.os.Build.MODEL);
            cacheDeviceInfo.setVersion(android.os.Build.VERSION.RELEASE);
            cacheDeviceInfo.setOS("android");
            cacheDeviceInfo.setUUID(uuid);
            // Failures reading the channel or Android ID are swallowed, leaving those fields unset
            // in the cache.
            try {
                cacheDeviceInfo.setChannel(getChannel(context));
            } catch (Exception e) {}
            try {
                cacheDeviceInfo.setAndroidId(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            } catch (Exception e) {}
            cacheDeviceInfo.setImeiCode(getIMEI(context));
            cacheDeviceInfo.setBrand(android.os.Build.BRAND);
            cacheDeviceInfo.setScreenWidth(dm.widthPixels);
            cacheDeviceInfo.setScreenHeight(dm.heightPixels);
            cacheDeviceInfo.setPixelRatio(dm.densityDpi);
            boolean tablet = BTScreenUtils.isTablet(context);
            cacheDeviceInfo.setDeviceType(tablet ? 1 : 0);
        } else {
            cacheDeviceInfo.getOaid();

            if(cacheDeviceInfo.getImeiCode() == null){
                cacheDeviceInfo.setImeiCode(getIMEI(context));
            }

        }

        // The user agent comes from the stored value when one exists. On the first call nothing is
        // stored, so the posted task only saves it, and calls return without a user agent until a
        // later call finds the stored value.
        if (TextUtils.isEmpty(cacheDeviceInfo.getUserAgent())) {
            String userAgent = BTEngine.singleton().getSpMgr().getPersistSp().getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                cacheDeviceInfo.setUserAgent(userAgent);
            } else {
                // The user agent is read from a WebView on the main thread and stored for later calls
                BaseApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String userAgent = "";
                        try {
                            WebViewEx wv = new WebViewEx(BTEngine.singleton().getContext());
                            userAgent = wv.getSettings().getUserAgentString();
                            wv.destroy();
                            BTEngine.singleton().getSpMgr().getPersistSp().setUserAgent(userAgent);
                        }catch (Exception e){

                        }catch (Error error){

                        }
                    }
                });
            }
        }

        // The caller gets a copy, so per-call fields set below never reach the shared cache, and
        // they are recomputed each time.
        ret = copyDeviceInfo(cacheDeviceInfo);

        int orientation = context.getResources().getConfiguration().orientation;
        // Orientation codes: 2 for landscape, 1 for portrait, 0 for anything else.
        ret.setOrientation((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 0);

        int network;
        // Network codes: 1 for Wi-Fi, then 2, 3 or 4 from the 2G, 3G and 4G checks tried in that
        // order, and 0 when none match.
        int networkType = BTNetWorkUtils.getNetworkType(context);
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            network = 1;
        } else if (BTNetWorkUtils.is2GNetwork(context)) {
            network = 2;
        } else if (BTNetWorkUtils.is3GNetwork(context)) {
            network = 3;
        } else if (BTNetWorkUtils.is4GNetwork(context)) {
            network = 4;
        } else {
            network = 0;
        }
        ret.setNetwork(network);

        String mac = getMac(context);
        // The MAC is upper-cased; an empty MAC or IP leaves its field unset.
        if(!TextUtils.isEmpty(mac)) {
            ret.setMacAddress(mac.toUpperCase());
        }

        String ip = getIPAddress(context.getApplicationContext());
        if(!TextUtils.isEmpty(ip)) {
            ret.setIpHost(ip);
        }

        int netOperator = getNetOperator(context);
        ret.setNetOperator(netOperator);

        return ret;
    }

    /**
     * Copies the build-time fields plus device ID and OAID; a null source yields an empty
     * DeviceInfo.
     */
    private static DeviceInfo copyDeviceInfo(DeviceInfo device){
        DeviceInfo deviceInfo = new DeviceInfo();
        if(device != null){
            deviceInfo.setAndroidId(device.getAndroidId());
            deviceInfo.setBrand(device.getBrand());
            deviceInfo.setChannel(device.getChannel());
            deviceInfo.setDW(device.getDW());
            deviceInfo.setDH(device.getDH());
            deviceInfo.setDeviceType(device.getDeviceType());
            deviceInfo.setDeviceID(device.getDeviceID());
            deviceInfo.setImeiCode(device.getImeiCode());
            deviceInfo.setModel(device.getModel());
            deviceInfo.setOS(device.getOS());
            deviceInfo.setOaid(device.getOaid());
            deviceInfo.setPixelRatio(device.getPixelRatio());
            deviceInfo.setScreenWidth(device.getScreenWidth());
            deviceInfo.setScreenHeight(device.getScreenHeight());
            deviceInfo.setUserAgent(device.getUserAgent());
            deviceInfo.setUUID(device.getUUID());
            deviceInfo.setVersion(device.getVersion());
        }
        return deviceInfo;
    }

    /**
     * Lookup order: the cached value, then ChannelReaderUtil's string parsed as an integer, then
     * the default 31000.
     */
    public static int getChannel(Context context){
        if(channelCache != -1) {
            return channelCache;
        }

        int channel = 31000;

        String c = ChannelReaderUtil.getChannel(context.getApplicationContext());

        if(!TextUtils.isEmpty(c)){
            try {
                channel = Integer.valueOf(c);
                channelCache = channel;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return channel;
    }


    /**
     * The id this install is known by: the random UUID kept in PersistSp (made on first use).
     */
    public static String getUniqueDeviceId(Context context){
        DeviceInfo deviceInfo = getDeviceInfo(context);
        return deviceInfo == null ? null : deviceInfo.getUUID();
    }

    public static String getMac(Context context){
        // The result is kept only when non-empty, so an empty MAC is queried again on the next
        // call.
        if(TextUtils.isEmpty(mac_address)){
            mac_address = getMacAddressNew(context);
        }

        return mac_address;
    }


    /**
     * False on devices that isHuawei() reports as Huawei, true elsewhere.
     */
    public static boolean reuseBitmap(){
        return !isHuawei();
    }


    /**
     * Needs isXiaomi() and a case-sensitive "MI 9" substring in the model, so "MI 9 SE" matches
     * too.
     */
    public static boolean isXiaomi9() {
        if(isXiaomi()){
            return Build.MODEL.contains("MI 9");
        }
        return false;
    }

    static public boolean isSony601SO(){
        return "Sony".equals(Build.MANUFACTURER) && "601SO".equals(Build.MODEL);
    }

    private static final String[] XIAO_MI_MODEL = new String[]{
            "MI",
            "HM",
            "HMI",
            "Mi-4c",
            "RedMi"
    };

    private static final String[] HUAWEI_MODEL = new String[]{

            "HUAWEI",

            "HW",

            "HONOR",

            "H60-L01",

            "H30-T00",

            "Che1-CL20",

            "H30-U10",
            "H30-T10",

            "C8817D",
            "Che2-TL00",

            "G621-TL00",

            "PE-TL20",
            "Che2-TL00M",
            "H60-L02",
            "CHM-TL00H",
            "PE-TL10",
            "H60-L03",
            "Hol-T00",
            "PLK-AL10",
            "PE-CL00",
            "H60-L11",
            "Che2-UL00",
            "PLK-TL01H",
            "CHM-CL00",
            "HONOR H30-L01",
            "H30-C00",
            "CHE-TL00H",
            "ALE-TL00",
            "HONOR H30-L01M",
            "PE-TL00M",
            "ATH-AL00",
            "CHM-UL00",
            "ALE-UL00",
            "CHM-TL00",
            "KIW-AL10",
            "SCL-AL00",
            "G620S-UL00",
            "PE-UL00",
            "SCL-TL00H",
            "KIW-TL00H",
            "SCL-TL00",
            "H60-L12",
            "PLK-UL00",
            "G621-TL00M",
            "Y511-U00",
            "Hol-U10",
            "PLK-TL00",
            "KIW-TL00",
            "PLK-CL00",

            "U8860",
            "C8650",
            "P6",
            "P7",
            "P8",
            "P9",
            "U8800Pro",
            "C8500S",
            "P6-U06",
            "hwG750-T01",
            "G610-T11"
    };
    /**
     * True if isXiaomi() is, if the lower-cased model contains any XIAO_MI_MODEL entry, or if the
     * manufacturer equals "xiaomi" ignoring case. Matching is by substring, so an entry like "mi"
     * matches any model containing those letters.
     */
    public static boolean isXIAOMI() {

        if(isXiaomi()) {
            return true;
        }

        boolean isXiaomi = false;
        String xiaomiModel = Build.MODEL.toLowerCase(Locale.getDefault());
        String brand = Build.MANUFACTURER.toLowerCase(Locale.getDefault());

        for(int i = 0; i < XIAO_MI_MODEL.length; i++){
            if(xiaomiModel.contains(XIAO_MI_MODEL[i].toLowerCase(Locale.getDefault()))){
                isXiaomi = true;
                break;
            }
        }

        if(brand.equalsIgnoreCase("xiaomi")){
            isXiaomi = true;
        }

        return isXiaomi;

    }

    /**
     * Follows the same scheme with HUAWEI_MODEL and an exact lower-case "huawei" manufacturer.
     * SHW-M180S is excluded afterwards, because its lower-cased model contains the "hw" entry.
     */
    public static boolean isHUAWEI() {

        if(isHuawei()) {
            return true;
        }

        boolean isHuawei = false;

        String huaweiModel = Build.MODEL.toLowerCase(Locale.getDefault());
        String brand = Build.MANUFACTURER.toLowerCase(Locale.getDefault());

        for(int i = 0; i < HUAWEI_MODEL.length; i++){
            if(huaweiModel.contains(HUAWEI_MODEL[i].toLowerCase(Locale.getDefault()))){
                isHuawei = true;
                break;
            }
        }

        if(brand.equals("huawei")){
            isHuawei = true;
        }

        if(isHuawei && "SHW-M180S".equalsIgnoreCase(huaweiModel)){
            isHuawei = false;
        }

        return isHuawei;

    }
}
