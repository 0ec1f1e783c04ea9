/*
 * Wraps one shared TrackLog in static methods so the app can send log-hub events, network hits and
 * page data from anywhere. init builds that TrackLog once with app-specific channel, token and
 * version values and publishes it as TrackLog.Instance. It also installs a click hook through
 * AopLog that tags each click with its view path and page, and it feeds MobileTrack's LogInfo
 * callbacks back into logEventV3. launchInit must follow init, and the other forwarding methods do
 * nothing while trackLog is null. The category helpers differ only in the type label they pass:
 * "EventV3", "LoginV3", "shoppingV3" or "qbbMaths".
 */
package com.dw.edu.maths.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dw.aoplog.AopLog;
import com.dw.aoplog.IAopLog;
import com.dw.btime.module.tracklog.QbbApiHitBuilder;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btime.module.uiframe.LifeProcessorFragment;
import com.dw.datatrack.ILogDataReceiver;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.TrackInfoCfg;
import com.dw.datatrack.cfg.ViewAbilityServiceCfg;
import com.dw.datatrack.obj.LogInfo;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.loghub.DebugLogger;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.log.OnLogControllerInitialized;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阿里云日志服务功能类
 */
public class AliAnalytics {

    public final static String ID_DIVIDER = "##";
    /**
     * Shared instance set by init; after init, TrackLog.Instance points to this same object.
     */
    public static TrackLog trackLog;

    /**
     * Only the first call creates trackLog, but every call replaces the AopLog logger and runs
     * MobileTrack.init and its receiver setup again.
     */
    public static void init(Application application, Context context, OnLogControllerInitialized onLogControllerInitialized) {
        if (trackLog == null) {
            trackLog = new TrackLog(application, context, onLogControllerInitialized, false) {

                @Override
                protected String getChannel(Context context) {
                    return String.valueOf(BTDeviceInfoUtils.getChannel(context));
                }

                @Override
                protected String getToken() {
                    return BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
                }

                // The version code and name are returned as fixed literals rather than read from
                // the installed package, so they stay the same whatever the package reports.
                @Override
                protected int getVersionCode(Context context) {
                    return 25;
                }

                @Override
                protected String getVersionName(Context context) {
                    return "2.0.6";
                }

                @Override
                protected boolean isLogHubOpen() {
                    // The log hub is always reported as open.
                    return true;
                }
            };
            // Publishing the instance lets code that uses TrackLog.Instance directly send to the
            // same logger.
            TrackLog.Instance = trackLog;
        }

        AopLog.setAopLogger(new IAopLog() {
            @Override
            public void autoLog(View view) {
                // Builds the click parameters: ViewPath always holds element 0 of AopLog's path
                // info, and ViewIndex is added only when element 1 is non-empty.
                HashMap<String, String> map = new HashMap<>();
                String[] viewArray = AopLog.getViewPathInfo(view);

                map.put("ViewPath", viewArray[0]);
                if (!TextUtils.isEmpty(viewArray[1])) {
                    map.put("ViewIndex", viewArray[1]);
                }
                if (trackLog != null) {
                    // Sent as an automatic AppMonitor task with the Click_Auto action, labelled
                    // with the page from getPageName, which may be null.
                    trackLog.pushAutoTask("AppMonitor", getPageName(view), "Click_Auto", map);
                }
            }
        });
        TrackInfoCfg trackInfoCfg = new TrackInfoCfg();
        trackInfoCfg.viewAbilityServiceCfg = new ViewAbilityServiceCfg();
        trackInfoCfg.viewAbilityServiceCfg.exactViewCalculate = false;
        MobileTrack.init(application, trackInfoCfg, false);
        MobileTrack.setLogDataReceiver(new ILogDataReceiver() {
            @Override
            public void onReceive(@Nullable LogInfo logInfo) {
                // One LogInfo can become several events. Its own track info and ext map are sent
                // first if either is present, then one event for each non-null LogCompose in an
                // ExtraLogObj, all sharing the same label, page and behaviour. For example, a
                // LogInfo with track text and two compose entries produces three logEventV3 calls.
                if (logInfo != null) {
                    // 上报 LogInfo 中 的 logTrackInfo 和 logExtInfo
                    if (!TextUtils.isEmpty(logInfo.logTrackInfo) || (logInfo.logExtInfo != null && !logInfo.logExtInfo.isEmpty())) {
                        AliAnalytics.logEventV3(logInfo.customLabel, logInfo.mPageNameWithId,
                                logInfo.mBhv, logInfo.logTrackInfo, logInfo.logExtInfo, null);
                    }

                    if (logInfo.extraObj instanceof ExtraLogObj) {
                        ExtraLogObj compountLogInfoCompose = (ExtraLogObj) logInfo.extraObj;
                        // Returning here skips only the compose entries; the top-level event above
                        // has already been sent.
                        if (compountLogInfoCompose.infos == null) {
                            return;
                        }

                        for (LogCompose logCompose : compountLogInfoCompose.infos) {
                            if (logCompose != null) {
                                AliAnalytics.logEventV3(logInfo.customLabel, logInfo.mPageNameWithId,
                                        logInfo.mBhv, logCompose.logTrackInfo, logCompose.extInfo, null);
                            }
                        }
                    }
                }
            }
        });
    }

    public static void launchInit(Context context) {
        // Must run after init, because trackLog is used here without a null check; it starts the
        // logger with DebugLogger.LOG_ON.
        trackLog.init(context, DebugLogger.LOG_ON);
    }

    //可以通过View的context 获取当前的activity 通过instanceof来判断activity的instance类型 进行分别的页面名和ID的获取
    private static String getPageName(View view) {
        // Prefers the page name of the fragment whose view encloses the clicked view, and falls
        // back to the activity's own page name. A context that is not a LifeProcessorActivity
        // gives null. An exception during the lookup is printed, and the activity name found so
        // far, if any, is returned.
        Context context = view.getContext();

        if (context == null) {
            return null;
        }

        String pageName = null;
        String fragmentNameWithId = null;
        try {
            if (context instanceof LifeProcessorActivity) {
                LifeProcessorActivity activity1 = null;
                activity1 = (LifeProcessorActivity) context;
                pageName = ((LifeProcessorActivity) context).getPageNameWithId();

                List<Fragment> fragments = activity1.getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    // Stops at the first enclosing fragment that is a LifeProcessorFragment; an
                    // enclosing fragment of another type is passed over and the search goes on.
                    for (Fragment fragment : fragments) {
                        if (isCurrentFragment(view, fragment)) {
                            if (fragment instanceof LifeProcessorFragment) {
                                BaseFragment life = (BaseFragment) fragment;
                                fragmentNameWithId = life.getPageNameWithId();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fragmentNameWithId)) {
            return fragmentNameWithId;
        }
        return pageName;
    }

    /**
     * Walks up from the view's parent, comparing each ancestor with the fragment's root view. It
     * checks at most 51 ancestors (the direct parent plus 50 more), and it stops without a match
     * when the climb reaches the android.R.id.content view. A fragment with no view never matches.
     */
    private static boolean isCurrentFragment(View view, Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        View fragmentView = fragment.getView();
        if (fragmentView == null) {
            return false;
        }
        View parent = (View) view.getParent();
        int count = 0;
        while (true) {
            if (parent == fragmentView) {
                return true;
            }
            parent = (View) parent.getParent();
            if (parent.getId() != android.R.id.content) {
                if (++count > 50) {
                    break;
                }
            } else {
                break;
            }
        }
        return false;
    }

    public static void setLogHubUrl(String url, boolean autoApplyUrl) {
        if (trackLog != null) {
            trackLog.setLogHubUrl(url, autoApplyUrl);
        }
    }

    /**
     * Reads the signed-in user through BTUrlHelper and registers the numeric UID, as a string,
     * with the logger. A missing user or UID leaves the logger's user unchanged.
     */
    public static void loginUser(Application application) {
        BTUrlHelper btUrlHelper = new BTUrlHelper(application);
        UserData userData = btUrlHelper.getUserData();
        if (userData == null) {
            return;
        }
        if (userData.getUID() == null) {
            return;
        }
        if (trackLog != null) {
            trackLog.loginUser(String.valueOf(userData.getUID().longValue()));
        }
    }

    public static void logoutUser() {
        if (trackLog != null) {
            trackLog.logoutUser();
        }
    }

    public static long getAliLogNum() {
        if (trackLog != null) {
            return trackLog.getAliLogNum();
        }
        // Before init there is no counter, so the current time in milliseconds is returned in
        // place of a log number.
        return System.currentTimeMillis();
    }

    public static void resetAliLogNum() {
        if (trackLog != null) {
            trackLog.resetAliLogNum();
        }
    }

    public static void recoverSerialNum(long serial) {
        if (trackLog != null) {
            trackLog.recoverSerialNum(serial);
        }

    }

    public static void logHitPageEvent(String endPage,
                                       String launchPage,
                                       long duration,
                                       Map<String, String> options) {
        if (trackLog != null) {
            trackLog.logHitPageEvent(endPage, launchPage, duration, options);
        }
    }

    public static void logNetworkEvent(QbbNetHitBuilder item, String response, boolean isError) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(item, response, isError);
        }
    }

    /**
     * Every logEventV3 overload and category log helper ends here; path may be null and is
     * forwarded as it is.
     */
    public static void logEventV3(String type, String page, String action, String logTrackInfo, HashMap<String, String> params, String path) {
        if (trackLog != null) {
            trackLog.pushTask(type, page, action, logTrackInfo, params, path);
        }
    }

    public static void logEventV3(String page, String action, String logTrackInfo, HashMap<String, String> params) {
        // Shorthand that uses the default "EventV3" type and no path.
        logEventV3("EventV3", page, action, logTrackInfo, params, null);
    }

    public static void monitorView(View view, String page, String action, HashMap<String, String> params) {
        monitorView(view, "EventV3", page, action, params);
    }

    public static void monitorView(View view, String page, String action, HashMap<String, String> params, Object extra) {
        monitorView(view, "EventV3", page, action, params, extra);
    }

    /**
     * Each helper pair below fixes one type label for both event logging and view monitoring:
     * LoginV3 for user events, shoppingV3 for mall events and qbbMaths for study events.
     */
    public static void logUserEventV3(String page, String action, String logTrackInfo, HashMap<String, String> params) {
        logEventV3("LoginV3", page, action, logTrackInfo, params, null);
    }

    public static void monitorUserView(View view, String page, String action, HashMap<String, String> params) {
        monitorView(view, "LoginV3", page, action, params);
    }

    public static void monitorUserView(View view, String page, String action, HashMap<String, String> params, Object extra) {
        monitorView(view, "LoginV3", page, action, params, extra);
    }

    public static void logMallEventV3(String page, String action, String logTrackInfo, HashMap<String, String> params) {
        logEventV3("shoppingV3", page, action, logTrackInfo, params, null);
    }

    public static void monitorMallView(View view, String page, String action, HashMap<String, String> params) {
        monitorView(view, "shoppingV3", page, action, params);
    }

    public static void monitorMallView(View view, String page, String action, HashMap<String, String> params, Object extra) {
        monitorView(view, "shoppingV3", page, action, params, extra);
    }

    public static void logStudyEventV3(String page, String action, String logTrackInfo, HashMap<String, String> params) {
        logEventV3("qbbMaths", page, action, logTrackInfo, params, null);
    }

    public static void logStudyEventV3(String page, String action, String logTrackInfo, HashMap<String, String> params, String path) {
        logEventV3("qbbMaths", page, action, logTrackInfo, params, path);
    }

    public static void monitorStudyView(View view, String page, String action, HashMap<String, String> params) {
        monitorView(view, "qbbMaths", page, action, params);
    }

    public static void monitorStudyView(View view, String page, String action, HashMap<String, String> params,  Object absolutePath) {
        // The last argument is passed on as the path object of TrackLog.monitorView.
        monitorView(view, "qbbMaths", page, action, params, absolutePath);
    }

    //push消息需要上传 参数type    ,push_type ,action_type 三个参数
    public static HashMap<String, String> getPushLogExtInfo(String type, String pushType, String actionType) {
        // Each argument becomes an entry only when it is non-empty, so all-empty input returns an
        // empty map, never null. For example, ("1", "", "open") gives Type=1 and Action_Type=open.
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        if (!TextUtils.isEmpty(pushType)) {
            extInfo.put("Push_Type", pushType);
        }
        if (!TextUtils.isEmpty(actionType)) {
            extInfo.put("Action_Type", actionType);
        }
        return extInfo;
    }

    public static void unInitLogService() {
        if (trackLog != null) {
            trackLog.unInitLogService();
        }
    }

    public static void clearAllLog() {
        if (trackLog != null) {
            trackLog.clearAllLog();
        }
    }

    public static void logNetworkEvent(@NonNull QbbBaseHitBuilder item) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(item);
        }
    }

    public static void logHubEvent(Map<String, String> options) {
        if (trackLog != null) {
            trackLog.logHubEvent(options);
        }
    }

    public static void monitorView(View view, String type, String page, String action, HashMap<String, String> params) {
        // Unlike the forwarding methods above, these call TrackLog's static monitorView directly
        // and do not check trackLog; this shorter form passes a null path.
        TrackLog.monitorView(view, type, page, action, params, null);
    }

    public static void monitorView(View view, String type, String page, String action, HashMap<String, String> params, Object path) {
        TrackLog.monitorView(view, type, page, action, params, path);
    }

    /**
     * Pairs one track-info string with its own ext map, so an ExtraLogObj can carry several events
     * in one LogInfo; the receiver set in init logs each pair as a separate event.
     */
    public static class LogCompose {
        public HashMap<String, String> extInfo;
        public String logTrackInfo;

        public LogCompose(String logTrack) {
            logTrackInfo = logTrack;
        }

        public void setExtInfo(HashMap<String, String> extInfo) {
            this.extInfo = extInfo;
        }
    }

    public static class ExtraLogObj {
        public List<LogCompose> infos;

        public ExtraLogObj() {
        }

        /**
         * With no arguments, infos stays null, which the receiver treats as no extra events.
         * Otherwise infos is a fixed-size list view over the given array.
         */
        public static ExtraLogObj create(LogCompose... logCompose) {
            ExtraLogObj compoundLogInfoCompose = new ExtraLogObj();
            if (logCompose != null && logCompose.length > 0) {
                compoundLogInfoCompose.infos = Arrays.asList(logCompose);
            }
            return compoundLogInfoCompose;
        }
    }

    /**
     * Holder that groups a network hit builder with an optional API hit builder and a download
     * flag.
     */
    public static class HitMultiObject {
        public boolean isDownload;
        public QbbNetHitBuilder qbbNetHitBuilder;
        public QbbApiHitBuilder apiHitBuilder;

        public HitMultiObject(QbbNetHitBuilder qbbNetHitBuilder) {
            this.qbbNetHitBuilder = qbbNetHitBuilder;
        }
    }

}
