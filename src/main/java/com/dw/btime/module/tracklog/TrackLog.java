/*
 * Sends analytics hits (page views, custom events, sampled network calls and auto clicks) to a
 * log-hub controller, and registers views for exposure tracking through MobileTrack. init must run
 * first: the controller arrives later through a callback, and until then logHubEvent drops every
 * hit because mLogHub is null. pushTask and pushAutoTask build their parameters on a shared static
 * pool of five threads, then end in logEvent or logHubEvent. logHubEvent is the single gate,
 * checking the subclass's isLogHubOpen switch. Custom events carry a serial number that is kept in
 * SharedPreferences and advanced once per event.
 */
package com.dw.btime.module.tracklog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.loghub.DebugLogger;
import com.dw.loghub.GsonUtil;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.builder.QbbCustomHitBuilder;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.builder.QbbPageHitBuilder;
import com.dw.loghub.impl.QbbLogHub;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TrackLog {
    private final String TAG = "AliAnalytics";
    /**
     * Not assigned anywhere in this class.
     */
    public static TrackLog Instance;

    /**
     * Shared by all instances; created lazily by initLogService and only touched under the
     * TrackLog.class lock in submitTask and unInitLogService.
     */
    private static ExecutorService logService;

    /**
     * Numbers worker thread names and keeps counting when the pool is recreated, so names stay
     * distinct.
     */
    private static AtomicInteger counter = new AtomicInteger();
    /**
     * Work queue of the current pool, held so submitTask can log its size; replaced whenever the
     * pool is rebuilt.
     */
    private static LinkedBlockingQueue<Runnable> waitingQueueList;

    private static ViewableCfg mViewCfg;
    /**
     * Global switch read by monitorView; when false, no view is monitored or cancelled.
     */
    public static boolean isMonitorViewOpen = true;

    /**
     * Splits a page string such as "feed##7" into name and id; String.split reads it as a regex,
     * and "##" has no special characters, so it matches literally.
     */
    public static final String ID_DIVIDER = "##";
    private Context applicationContext;
    private LogController mLogHub;
    private String mAppVersionName;
    private int mAppVersionCode;
    /**
     * Holds the last non-empty page passed to logHitPageEvent; an empty page resets it to null.
     */
    public static String sReferPageName;

    public static String getReferPageName() {
        return sReferPageName;
    }

    public static void setReferPageName(String sReferPageName) {
        TrackLog.sReferPageName = sReferPageName;
    }

    /**
     * 统计网络请求日志时使用的取样间隔
     */
    private final int NETWORK_LOG_INTERVAL = 10;
    /**
     * Per-URL-path sampling counters for logNetworkEvent, in a concurrent map so several threads
     * can update them.
     */
    private ConcurrentHashMap<String, Integer> mLogCount = new ConcurrentHashMap<>();

    /**
     * In-memory copy of the persisted serial number; zero or less means it has not been loaded
     * from preferences yet.
     */
    private long mAliLogNum;
    private SharedPreferences sp;
    private OnLogControllerInitialized mLogControllerInitialized;

    /**
     * Only stores the listener, sets the debug flag and opens the serial-number preferences; init
     * must still be called before any hit is sent.
     */
    public TrackLog(Application application, Context context,
                    OnLogControllerInitialized controllerInitialized, boolean debug) {
        mLogControllerInitialized = controllerInitialized;
        DebugLogger.LOG_ON = debug;
        sp = context.getSharedPreferences("track_log_serialNum", Context.MODE_PRIVATE);
    }

    /**
     * Version info is read before exportInit so the callback can apply it. The external listener
     * is called even when the delivered controller is null.
     */
    public void init(Context context, final boolean debug) {
        mAppVersionName = getVersionName(context);
        mAppVersionCode = getVersionCode(context);
        DebugLogger.LOG_ON = debug;
        applicationContext = context.getApplicationContext();
        QbbLogHub.exportInit(context.getApplicationContext(), new OnLogControllerInitialized() {
            @Override
            public void onLogControllerInitialized(LogController logController) {
                mLogHub = logController;
                if (mLogHub != null) {
                    mLogHub.setAppVersion(mAppVersionName, mAppVersionCode);
                    mLogHub.setChannel(getChannel(applicationContext));
                    if (debug) {
                        mLogHub.turnOnDebugLog();
                    }
                }
                if (mLogControllerInitialized != null) {
                    mLogControllerInitialized.onLogControllerInitialized(logController);
                }
            }
        });
    }

    /**
     * Makes the next Serial_Num one past the given value, e.g. 41 makes the next event use 42.
     * Zero or negative input is ignored. Preferences are not written here; the next increase
     * persists 43.
     */
    public void recoverSerialNum(long aliLogNum) {
        if (aliLogNum > 0) {
            this.mAliLogNum = aliLogNum + 1;
        }
    }

    protected abstract boolean isLogHubOpen();

    protected abstract String getVersionName(Context context);

    protected abstract int getVersionCode(Context context);

    protected abstract String getChannel(Context context);

    protected abstract String getToken();

    /**
     * Ignored until init's callback has delivered the controller; only the second account argument
     * is set.
     */
    public void loginUser(String userId) {
        if (mLogHub != null) {
            mLogHub.setUserAccount(null, userId);
        }
    }

    /**
     * Clears the account by setting an empty string rather than null.
     */
    public void logoutUser() {
        if (mLogHub != null) {
            mLogHub.setUserAccount(null, "");
        }
    }

    /**
     * The hit carries the caller's referPageName, and only afterwards is this page stored as the
     * static refer page for later callers. An empty page sends nothing and clears it.
     */
    public void logHitPageEvent(String page, String referPageName, long duration, Map<String, String> params) {
        if (TextUtils.isEmpty(page)) {
            TrackLog.setReferPageName(null);
            return;
        }

        QbbPageHitBuilder builder = new QbbPageHitBuilder(page);
        builder.referPageName(referPageName)
                .duration(duration)
                .properties(params);
        logHubEvent(builder.build());

        TrackLog.setReferPageName(page);
    }

    /**
     * Sampling per URL path: calls 1 to 10 see counts 0 to 9 and are dropped while the count
     * climbs to 10. Call 11 sees 10, resets it to 0 and is sent, so one call in eleven goes out.
     * With isOpen false or an empty path, sampling is skipped and every non-null builder is sent.
     * A caught exception also falls through to sending.
     */
    public void logNetworkEvent(QbbNetHitBuilder urlHitBuilder, String urlPath, boolean isOpen) {
        try {
            if (urlHitBuilder != null && isOpen && !TextUtils.isEmpty(urlPath)) {
                int count = 0;
                if (mLogCount.containsKey(urlPath)) {
                    count = mLogCount.get(urlPath);
                }

                DebugLogger.i(TAG, "type = " + urlPath + ", count = " + count);
                if (count <= 0 || count % NETWORK_LOG_INTERVAL != 0) {//初始值为0时或取模不为0时不发送
                    mLogCount.put(urlPath, ++count);
                    return;
                }
                if (count >= NETWORK_LOG_INTERVAL) {
                    mLogCount.put(urlPath, 0);
                } else {
                    mLogCount.put(urlPath, ++count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (urlHitBuilder != null) {
            logNetworkEvent(urlHitBuilder);
        }
    }

    /**
     * The serial number is taken first, so it is consumed even when the hub is closed or not
     * initialised. Duration is added only when positive.
     */
    public void logEvent(String event, String page, long time, Map<String, String> params) {
        long aliLogNum = getAliLogNumAndIncrease();

        if (params == null) {
            params = new HashMap<>();
        }

        DebugLogger.i(TAG, "logEventV3 params : " + params.toString() + ", page : " + page + ", event: " + event);

        QbbCustomHitBuilder builder = new QbbCustomHitBuilder();

        builder.eventPage(page)
                .customLabel(event)
                .properties(params)
                .property("Token", getToken())
                .property("Serial_Num", String.valueOf(aliLogNum));

        if (time > 0) {
            builder.property("duration", time + "");
        }
        logHubEvent(builder.build());
    }

    /**
     * A non-String "pageitemId" in extInfo throws ClassCastException, which is caught, so the id
     * is treated as absent. It is only sent when non-empty.
     */
    public void logEvent(String event, String page, long time, Map<String, String> params,
                         Map<String, Object> extInfo) {
        long aliLogNum = getAliLogNumAndIncrease();

        if (params == null) {
            params = new HashMap<>();
        }

        String pageitemId = null;
        try {
            if (extInfo != null) {
                pageitemId = (String) extInfo.get("pageitemId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLogger.i(TAG, "logEventV3 params : " + params.toString()
                + ", page : " + page + ", event: " + event + ", pageitemId: " + pageitemId);

        QbbCustomHitBuilder builder = new QbbCustomHitBuilder();

        builder.eventPage(page)
                .customLabel(event)
                .properties(params)
                .property("Token", getToken())
                .property("Serial_Num", String.valueOf(aliLogNum));

        if (!TextUtils.isEmpty(pageitemId)) {
            builder.property("pageitemId", pageitemId);
        }

        if (time > 0) {
            builder.property("duration", time + "");
        }
        logHubEvent(builder.build());
    }

    /**
     * Runs on the five-thread pool, so hits from separate calls may be sent out of submission
     * order.
     */
    public void pushAutoTask(String event, String page, String actionType, HashMap<String, String> logExtInfo) {
        submitTask(new AutoClickTask(event, page, actionType, logExtInfo));
    }

    /**
     * Keeps the caller's map reference, so later changes by the caller before the task runs show
     * up in the hit.
     */
    private class AutoClickTask implements Runnable {
        private String event;
        private String page;
        private String actionType;
        private HashMap<String, String> logExtInfo;

        AutoClickTask(String event, String page, String actionType, HashMap<String, String> logExtInfo) {
            this.event = event;
            this.page = page;
            this.actionType = actionType;
            this.logExtInfo = logExtInfo;
        }

        @Override
        public void run() {
            logAutoClick(event, page, actionType, logExtInfo);
        }
    }

    /**
     * The page name and id stay null unless the page contains the divider: "feed##7" gives
     * eventPage "feed" and pageId "7", while plain "feed" gives a null eventPage. pageId is put
     * into the built map, not added as a builder property. Bhv_Type is stored even when null.
     */
    private void logAutoClick(String event, String page, String actionType, Map<String, String> logExtInfo) {
        HashMap<String, String> params = new HashMap<>();
        if (logExtInfo != null) {
            String json = GsonUtil.createGson().toJson(logExtInfo);
            if (!TextUtils.isEmpty(json)) {
                params.put("LogExtInfo", json);
            }
        }
        params.put("Bhv_Type", actionType);

        // page name is only taken from a "page##id" value
        String pageName = null;
        String id = null;
        if (!TextUtils.isEmpty(page)) {
            // A value such as "a##b##c" yields three parts; only the first two are used.
            String[] pis = page.split(ID_DIVIDER);
            if (pis.length > 1) {
                pageName = pis[0];
                id = pis[1];
            }
        }
        AutoCliclHitBuilder builder = new AutoCliclHitBuilder();
        builder.eventPage(pageName)
                .customLabel(event)
                .properties(params)
                .property("Token", getToken());

        HashMap<String, String> hit = builder.build();

        if (!TextUtils.isEmpty(id)) {
            hit.put("pageId", id);
        }
        DebugLogger.i(TAG, "logAutoClick params : " + params.toString()
                + ", page : " + pageName
                + ", pageId: " + id
                + ", event: " + event);

        logHubEvent(hit);
    }

    /**
     * Has no effect before the controller has been delivered.
     */
    public void setLogHubUrl(String url, boolean isTest) {
        if (mLogHub != null) {
            mLogHub.setUrlPath(url, isTest);
        }
    }

    /**
     * Goes through logHubEvent so the open switch and the null check still apply.
     */
    public void logNetworkEvent(@NonNull QbbBaseHitBuilder urlHitBuilder) {
        logHubEvent(urlHitBuilder.build());
    }

    /**
     * Every hit passes through here; it is dropped when the subclass reports the hub closed or the
     * controller is not yet set.
     */
    public void logHubEvent(Map<String, String> data) {
        if (isLogHubOpen() && mLogHub != null) {
            mLogHub.sendLog(data);
        }
    }

    public void clearAllLog() {
        if (mLogHub != null) {
            mLogHub.clearAllLog();
        }
    }

    /**
     * Work is deferred to the pool; see Task.run.
     */
    public void pushTask(String event, String page, String actionType,
                         String logTrackInfo, HashMap<String, String> logExtInfo) {

        submitTask(new Task(event, page, actionType, logTrackInfo, logExtInfo));
    }

    public void pushTask(String event, String page, String actionType,
                         String logTrackInfo, HashMap<String, String> logExtInfo,
                         String pageitemId) {

        submitTask(new Task(event, page, actionType, logTrackInfo, logExtInfo, pageitemId));
    }

    /**
     * Serial numbers are assigned when run reaches logEvent on a pool thread, so they follow
     * execution order, not the order of pushTask calls.
     */
    private class Task implements Runnable {
        private String event;
        private String page;
        private String actionType;
        private String logTrackInfo;
        private HashMap<String, String> logExtInfo;
        private String pageitemId;

        Task(String event, String page, String actionType,
             String logTrackInfo, HashMap<String, String> logExtInfo) {
            this.event = event;
            this.page = page;
            this.actionType = actionType;
            this.logTrackInfo = logTrackInfo;
            this.logExtInfo = logExtInfo;
        }

        Task(String event, String page, String actionType,
             String logTrackInfo, HashMap<String, String> logExtInfo,
             String pageitemId) {
            this.event = event;
            this.page = page;
            this.actionType = actionType;
            this.logTrackInfo = logTrackInfo;
            this.logExtInfo = logExtInfo;
            this.pageitemId = pageitemId;
        }

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(logTrackInfo)) {
                params.put("LogTrackInfo", logTrackInfo);
            }
            if (logExtInfo != null) {
                String json = GsonUtil.createGson().toJson(logExtInfo);
                if (!TextUtils.isEmpty(json)) {
                    params.put("LogExtInfo", json);
                }
            }

            params.put("Bhv_Type", actionType);
            // Put even when null; the first pushTask overload never sets pageitemId.
            params.put("pageitemId", pageitemId);

            //get pageId
            String id = null;
            // The same "name##id" split as logAutoClick, but a page without the divider is kept as
            // is, not nulled.
            if (!TextUtils.isEmpty(page)) {
                String[] pis = page.split(ID_DIVIDER);
                if (pis.length > 1) {
                    page = pis[0];
                    id = pis[1];
                }
            }

            if (!TextUtils.isEmpty(id)) {
                params.put("pageId", id);
            }
            logEvent(event, page, 0, params);
        }
    }


    /**
     * Five fixed threads over an unbounded queue, so submit never rejects; the keep-alive does not
     * affect core threads. Must be called under the TrackLog.class lock. A pool that was shut down
     * is rebuilt with a fresh queue.
     */
    private static void initLogService() {
        if (logService == null || logService.isShutdown()) {
            waitingQueueList = new LinkedBlockingQueue<Runnable>();
            logService = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MICROSECONDS,
                    waitingQueueList
                    , new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread thread = new Thread(r, "Thread-AliAnalytics" + counter.getAndIncrement());
                    thread.setPriority(Thread.MAX_PRIORITY);
                    return thread;
                }
            });
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; the next submitTask builds a new
     * pool.
     */
    public void unInitLogService() {
        synchronized (TrackLog.class) {
            if (logService != null) {
                logService.shutdownNow();
                logService = null;
            }
        }
    }

    /**
     * Creating the pool and submitting happen under one class lock, so a concurrent
     * unInitLogService cannot null the pool between those two steps.
     */
    private void submitTask(Runnable task) {
        synchronized (TrackLog.class) {
            initLogService();
            if (logService != null) {
                logService.submit(task);
                DebugLogger.d(TAG, TAG + " waitingQueueList size : " + waitingQueueList.size());
            }
        }
    }

    /**
     * Loads lazily from preferences and shares the instance lock with the increase and reset
     * methods.
     */
    public synchronized long getAliLogNum() {
        if (mAliLogNum <= 0) {
            mAliLogNum = sp.getLong("key_ali_log_num", 0);
        }
        return mAliLogNum;
    }

    /**
     * Returns the current value, then advances and persists it. With a stored 5 it returns 5 and
     * stores 6. With nothing stored, the first event gets 0 and the next gets 1.
     */
    private synchronized long getAliLogNumAndIncrease() {
        if (mAliLogNum <= 0) {
            mAliLogNum = sp.getLong("key_ali_log_num", 0);
        }

        long aliLogNum = mAliLogNum;

        increaseAliLogNum();
        return aliLogNum;
    }

    @SuppressLint("ApplySharedPref")
    private synchronized void increaseAliLogNum() {
        this.mAliLogNum += 1;
        sp.edit().putLong("key_ali_log_num", this.mAliLogNum).commit();
    }

    @SuppressLint("ApplySharedPref")
    public synchronized void resetAliLogNum() {
        this.mAliLogNum = 0;
        sp.edit().remove("key_ali_log_num").commit();
    }

    /**
     * Built lazily without locking. The thresholds are set so that almost any visible fraction
     * counts, with a duration threshold of 1.
     */
    public static ViewableCfg getViewCfg() {
        if (mViewCfg == null) {
            ViewableCfg viewableCfg = new ViewableCfg();
            viewableCfg.visibleThresholdPercent = 0.00001f;
            viewableCfg.visibleThresholdDuration = 1;
            mViewCfg = viewableCfg;
        }
        return mViewCfg;
    }

    /**
     * If widgetName is empty and both properties and data are null, monitoring of the view is
     * cancelled instead. The type is always "View".
     */
    public static void monitorView(View view, String pageName, String pageInstance,
                                   String widgetName, HashMap<String, String> properties, Object data) {
        if (!isMonitorViewOpen) return;
        if (view == null) return;

        if (TextUtils.isEmpty(widgetName)
                && properties == null && data == null) {
            MobileTrack.cancelMonitor(view);
        } else {
            MobileTrack.monitorView(view, pageName, pageInstance, "View",
                    widgetName, properties, null, data, getViewCfg());
        }
    }

    /**
     * Any non-empty event id is replaced by the fixed value "5000" under "event_id"; a null or
     * empty id leaves the map unchanged.
     */
    class AutoCliclHitBuilder extends QbbBaseHitBuilder {
        @Override
        public QbbBaseHitBuilder eventId(String id) {
            if (map != null) {
                if (!TextUtils.isEmpty(id)) {
                    map.put("event_id", "5000");
                }
            }
            return this;
        }
    }
}
