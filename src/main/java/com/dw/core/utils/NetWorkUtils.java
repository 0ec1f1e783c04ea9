/*
 * Answers questions about the current network connection through ConnectivityManager. Each method
 * gets the service from the application context, reads the active network or a given type, and
 * classifies it. All of them catch NoSuchMethodError and Exception, print the stack trace, and
 * fall back to false, or -1 for getNetworkType, so callers never see these failures.
 */
package com.dw.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.annotation.NonNull;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    public static boolean is2GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // Only the mobile network type is classified; Wi-Fi or no active network returns
                // false.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = networkInfo.getSubtype();

                    // NETWORK_TYPE_UNKNOWN is in this list, so a mobile connection with an
                    // unrecognised subtype counts as 2G.
                    if (networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
                            networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
                            networkType == TelephonyManager.NETWORK_TYPE_IDEN ||
                            networkType == TelephonyManager.NETWORK_TYPE_CDMA ||
                            networkType == TelephonyManager.NETWORK_TYPE_1xRTT ||
                            networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {

                        return true;
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean is3GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = networkInfo.getSubtype();

                    // LTE appears here as well as in is4GNetwork, so an LTE connection returns
                    // true from both methods.
                    if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP ||
                            networkType == TelephonyManager.NETWORK_TYPE_HSPA ||
                            networkType == TelephonyManager.NETWORK_TYPE_EHRPD ||
                            networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            networkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            networkType == TelephonyManager.NETWORK_TYPE_LTE ||
                            networkType == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                            networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
                            networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                            networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        return true;
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean is4GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = networkInfo.getSubtype();

                    // Only LTE counts; any other mobile subtype returns false.
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        return true;
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMobileNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // True for any mobile subtype, including ones none of the 2G, 3G or 4G checks
                // list.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前网络类型
     *
     * @return 如果网络不可用, 返回-1
     * 包括:
     * ConnectivityManager.TYPE_MOBILE
     * ConnectivityManager.TYPE_WIFI
     * 等等~~~~
     */
    public static int getNetworkType(@NonNull Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Returns a ConnectivityManager TYPE_* constant such as TYPE_MOBILE or
                    // TYPE_WIFI.
                    return networkInfo.getType();
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means no service, no active network, or a caught failure.
        return -1;
    }

    public static boolean networkIsAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo;
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Tests isAvailable on the active network rather than whether it is connected.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    return true;
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean networkIsAvailable(Context context, int type) {
        try {
            ConnectivityManager mgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                // Looks up the given TYPE_* network directly, whether or not it is the active one;
                // a null result gives false.
                NetworkInfo info = mgr.getNetworkInfo(type);
                if (info != null)
                    return info.isAvailable();
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
