package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfoUtils {
    /**
     * Returns null when the telephony service is missing or the call throws, such as without the
     * phone-state permission.
     */
    public static String getDeviceId(Context context) {
        String uniqueId = null;
        try {
            TelephonyManager mTelephony = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony != null) {
                uniqueId = mTelephony.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uniqueId;
    }

    /**
     * Null when Wi-Fi info is unavailable or any call fails.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    public static String getMacAddressNew(Context context) {
        String macAdress = null;
        // From SDK 23 the wlan0 interface is read directly; a missing interface throws and yields
        // null.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                macAdress = macBytesToString(NetworkInterface.getByName("wlan0").getHardwareAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            macAdress = getMacAddress(context);
        }

        return macAdress;
    }

    /**
     * Same call as getDeviceId, so both return the same value.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager mTelephony = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony != null) {
                imei = mTelephony.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Lowercase, colon-separated pairs, e.g. {0x0A, 0xB1} gives "0a:b1"; null or empty input gives
     * null.
     */
    private static String macBytesToString(byte[] macBytes) {
        try {
            StringBuilder buf = new StringBuilder("");
            if (macBytes != null && macBytes.length > 0) {
                for (int i = 0; i < macBytes.length; i++) {
                    String hex = Integer.toHexString(macBytes[i] & 0xFF);
                    if (hex.length() < 2)
                        buf.append(0);
                    if (i != (macBytes.length - 1)) {
                        buf.append(hex).append(":");// 十六进制转换为字符串,不够两位补0
                    } else {
                        buf.append(hex);
                    }
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any failure, including a missing connectivity service, yields null.
     */
    public static String getIPAddress(Context context) {
        String mIpAddress = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nw = cm.getActiveNetworkInfo();
            // Only mobile and Wi-Fi are handled; other types or no connection give null.
            if (nw != null && nw.isConnected()) {

                if (nw.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        // Returns the first non-loopback IPv4 on any interface, not necessarily
                        // the mobile one.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                                .hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                                    .hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }

                    } catch (SocketException ex) {
                        ex.printStackTrace();
                    }

                } else if (nw.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager =
                            (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    return intIP2StringIP(ipAddress);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIpAddress;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * The SIM operator string is MCC plus MNC; 0 for no SIM, an unlisted code or a failure.
     */
    public static int getNetOperator(Context context) {
        int nNetOperator = 0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getSimOperator();
                if (operator != null && operator.length() > 0) {
                    if (operator.equals("46000") || operator.equals("46002")) {
                        // 中国移动
                        nNetOperator = 1;
                    } else if (operator.equals("46001")) {
                        // 中国联通
                        nNetOperator = 2;
                    } else if (operator.equals("46003")) {
                        // 中国电信
                        nNetOperator = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nNetOperator;
    }

    /**
     * Manufacturer checks are exact, case-sensitive matches.
     */
    public static boolean isHuawei() {
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equals(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equals(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equals(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equals(Build.MANUFACTURER);
    }

    /**
     * Mate9 的型号 MHA-AL00
     */
    public static boolean isHuaweiMate9() {
        return isHuawei() && "MHA-AL00".equals(Build.MODEL);
    }

    public static boolean isVivoX7() {
        String model = Build.MODEL;
        return isVivo() && ("vivo X7Plus".equals(model) || "vivo X7".equals(model));
    }

    public static boolean isVivoX3L() {
        String model = Build.MODEL;
        return isVivo() && "vivo X3L".equals(model);
    }

    public static boolean isVivoX23() {
        String model = Build.MODEL;
        return isVivo() && "V1809A".equals(model);
    }

    /**
     * SDK 14 to 20 here, 21 to 22 for isSamsung5, 23 and up for isSamsung6.
     */
    public static boolean isSamsung4() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung() && version >= 14 && version < 21;
    }

    public static boolean isSamsung5() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung() && version >= 21 && version < 23;
    }

    public static boolean isSamsung6() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung() && version >= 23;
    }

    /**
     * 判断是否是三星S7（型号 SM-G9300）
     */
    public static boolean isSamsungS7() {
        // Unlike the other checks, both model and manufacturer ignore case.
        if (Build.MODEL.equalsIgnoreCase("SM-G9300") && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            return true;
        }

        return false;
    }

    /**
     * Substring match, so any model name containing the text counts.
     */
    public static boolean isRedmiNote() {
        return isXiaomi() && Build.MODEL.contains("Redmi Note");
    }

    public static boolean isXiaomi8se() {
        return isXiaomi() && Build.MODEL.contains("MI 8 SE");
    }

    /**
     * Also true for "MI 8 SE" models; check isXiaomi8se first to tell them apart.
     */
    public static boolean isXiaomi8() {
        return isXiaomi() && Build.MODEL.contains("MI 8");
    }

    public static boolean isXiaomi8Lite() {
        return isXiaomi() && Build.MODEL.contains("MI8Lite");
    }

    public static boolean isXiaomi9() {
        return isXiaomi() && Build.MODEL.contains("MI 9");
    }

    public static boolean isXiaomiPOCO() {
        return isXiaomi() && Build.MODEL.equalsIgnoreCase("POCO F1");
    }

    /**
     * SDK 28 and later, whatever the model.
     */
    public static boolean isXiaomiSdk9() {
        return isXiaomi() && Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isXiaomiRedmi6Pro() {
        return isXiaomi() && Build.MODEL.contains("Redmi 6 Pro");
    }

    public static boolean isXiaomiMI8Explorer() {
        return isXiaomi() && Build.MODEL.contains("MI8 Explorer");
    }

    /**
     * Total memory in bytes; 0 when the service is missing or the call fails.
     */
    public static long getTotalRam(Context context) {
        long totalRam = 0;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                totalRam = info.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalRam;
    }

    /**
     * Available memory in bytes at call time; 0 on failure.
     */
    public static long getAvailRam(Context context) {
        long availRam = 0;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(info);
                availRam = info.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availRam;
    }
}
