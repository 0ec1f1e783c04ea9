/*
 * Routes app analytics through one static TrackLog. init builds it once with a fixed version code
 * and name, the device channel, the launcher-preferences token and the log hub switched on. init
 * also installs an AopLog hook that reports each automatic click with its view path and a page
 * name, which getPageName and isCurrentFragment find by locating the fragment whose root view
 * encloses the clicked view. Every other method forwards to trackLog only when it is non-null, so
 * calls made before init do nothing; getAliLogNum is the exception and returns the current time
 * instead.
 */
package com.dw.edu.maths.util;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dw.aoplog.AopLog;
import com.dw.aoplog.IAopLog;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btime.module.uiframe.LifeProcessorFragment;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.dto.user.UserBasicData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.log.OnLogControllerInitialized;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliAnalytics {

    public static final String ID_DIVIDER = "##";
    /**
     * Shared by all static methods and by the click hook; in this class it is assigned only inside
     * init and never cleared.
     */
    public static TrackLog trackLog;

    public static void init(Application app,Context context, OnLogControllerInitialized listener) {
        // Only the first call creates the TrackLog; later calls keep it, but they still run
        // setAopLogger below and replace the click hook each time.
        if(trackLog == null){
            trackLog = new TrackLog(app, context, listener, false) {
                @Override
                public int getVersionCode(Context mmContext) {
                    return 3;
                }

                @Override
                public String getVersionName(Context mmContext) {
                    return "1.1.0";
                }

                @Override
                public String getChannel(Context mmContext) {
                    return String.valueOf(BTDeviceInfoUtils.getChannel(mmContext));
                }

                @Override
                public String getToken() {
                    return BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
                }

                @Override
                public boolean isLogHubOpen() {
                    return true;
                }
            };
            // Also published as TrackLog.Instance, so code that reaches the logger through that
            // field gets this same object.
            TrackLog.Instance = trackLog;
        }
        AopLog.setAopLogger(new IAopLog() {
            @Override
            public void autoLog(View v) {
                HashMap<String, String> properties = new HashMap<>();
                // Element 0 is always stored as ViewPath; element 1 is added as ViewIndex only
                // when it is non-empty, so clicks without an index send just the path.
                String[] viewPathInfo = AopLog.getViewPathInfo(v);
                properties.put("ViewPath", viewPathInfo[0]);
                if(!TextUtils.isEmpty(viewPathInfo[1])){
                    properties.put("ViewIndex",viewPathInfo[1]);
                }
                // A click is dropped when no TrackLog exists.
                if(AliAnalytics.trackLog != null){
                    AliAnalytics.trackLog.pushAutoTask("AppMonitor", getPageName(v), "Click_Auto",properties);
                }
            }
        });
    }

    /**
     * Returns the page name of the fragment holding v when one is found, otherwise the activity's
     * page name. Only LifeProcessorActivity contexts yield a name; any other context returns null.
     * An exception during the search is printed, and whatever was resolved before it, usually the
     * activity name, is returned.
     */
    public static String getPageName(View v){
        Context context = v.getContext();
        if(context == null){
            return null;
        }
        String activityName = null;
        String fragmentName = null;
        try {
            if(context instanceof LifeProcessorActivity){
                LifeProcessorActivity activity = (LifeProcessorActivity) context;
                activityName = activity.getPageNameWithId();
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if(fragments != null && !fragments.isEmpty()){
                    // The first fragment that both encloses v and is a LifeProcessorFragment wins;
                    // an enclosing fragment of another type does not stop the loop.
                    for (Fragment fragment : fragments) {
                        if(isCurrentFragment(v,fragment)){
                            if(fragment instanceof LifeProcessorFragment){
                                fragmentName = ((BaseFragment)fragment).getPageNameWithId();
                                break;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(fragmentName)){
            return fragmentName;
        }
        return activityName;
    }

    /**
     * 
     * 目前通过检查view的parent来判断子view归属于哪个fragment
     */
    public static boolean isCurrentFragment(View childView,Fragment fragment){
        if(fragment == null || fragment.getView() == null){
            return false;
        }
        View fragmentView = fragment.getView();
        View parent = (View) childView.getParent();
        // Walks up from childView's parent, comparing each ancestor with the fragment root. The
        // walk ends when the next ancestor has id android.R.id.content, which is itself never
        // compared, or after 51 comparisons, since deep is pre-incremented and tested against 50.
        int deep = 0;
        do {
            if(parent == fragmentView){
                return true;
            }
            parent = (View) parent.getParent();
        } while (parent.getId() != android.R.id.content && (++deep<=50));
        return false;
    }

    public static void setLogHubUrl(String address,boolean isPublish){
        if(trackLog != null){
            trackLog.setLogHubUrl(address,isPublish);
        }
    }
    
    public static void loginUser(){
        UserBasicData userData = BTEngine.singleton().getUserMgr().getUserData();
        // Nothing is sent when there is no user data or no UID; the UID is sent as its decimal
        // string.
        if(userData != null && userData.getUID() != null){
            if(trackLog!=null){
                trackLog.loginUser(String.valueOf(userData.getUID().longValue()));
            }
        }
    }

    public static void logoutUser(){
        if(trackLog!=null){
            trackLog.logoutUser();
        }
    }

    public static long getAliLogNum() {
        if(trackLog != null){
            return trackLog.getAliLogNum();
        }
        // Without a TrackLog the current time in milliseconds is returned instead.
        return System.currentTimeMillis();
    }

    public static void resetAliLogNum() {
        if(trackLog != null){
            trackLog.resetAliLogNum();
        }
    }

    public static void recoverSerialNum(long serialNum) {
        if(trackLog != null){
            trackLog.recoverSerialNum(serialNum);
        }
    }
    /**
     * logHub Page事件上报
     *
     * @param pageName 页面名称
     * @param nextLogUUid 当前日志uuid
     * @param residenceTime 驻留时间
     * @param customParams 自定义参数
     */
    public static void logHitPageEvent(String pageName,String nextLogUUid,long residenceTime,Map<String,String> customParams){
        if(trackLog != null){
            trackLog.logHitPageEvent(pageName,nextLogUUid,residenceTime,customParams);
        }
    }
    /**
     *  logHub 网络事件上报
     *
     * @param builder 网络事件日志Builder
     * @param url 上报地址
     * @param isPublish 正式环境||测试环境
     */
    public static void logNetworkEvent(QbbNetHitBuilder builder,String url,boolean isPublish){
        if(trackLog != null){
            trackLog.logNetworkEvent(builder,url,isPublish);
        }
    }

    /**
     *
     * 阿里 logHub v3 上传事件
     *
     * @param category 一级路径
     * @param label 三级路径
     * @param action 二级路径
     * @param result 事件执行结果
     * @param fields 事件补充信息
     */
    public static void logEventV3(String category,String label,String action, String result, HashMap<String,String> fields){
        if(trackLog != null){
            trackLog.pushTask(category,label,action,result,fields);
        }
    }
    /**
     * 功能同上
     */
    public static void logEventV3(String label, String action, String result, HashMap<String,String> fields){
        // Fills category with the fixed value EventV3; label and action keep the same order as in
        // the five-argument form.
        logEventV3("EventV3",label,action,result,fields);
    }

    public static void unInitLogService(){
        if(trackLog != null){
            trackLog.unInitLogService();
        }
    }

    public static void clearAllLog(){
        if(trackLog != null){
            trackLog.clearAllLog();
        }
    }

    public static void logNetworkEvent(@NonNull QbbNetHitBuilder builder){
        if(trackLog != null){
            trackLog.logNetworkEvent(builder);
        }
    }
    public static void logHubEvent(Map<String, String> stringStringMap){
        if(trackLog != null){
            trackLog.logHubEvent(stringStringMap);
        }
    }
}
