/*
 * Collects event maps from callers, stamps each with an id from the preferences store and buffers
 * them in memory. A single save thread moves batches of buffered events into the database, and
 * each save then schedules an upload on a single upload thread. The upload reads rows back 40 at a
 * time, wraps them with shared app and device parameters, gzips the payload and posts it with up
 * to three tries. A scheduled thread forces a flush every 30000 ms, stretched to 60000 ms after a
 * batch fails all tries and restored after a first-try success. initWithAppId must run first
 * because it creates the preferences store, the maps and the executors the other methods use;
 * destroy stops the executors and makes the entry points return early.
 */
package com.dw.loghub.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.dw.loghub.DebugLogger;
import com.dw.loghub.GsonUtil;
import com.dw.loghub.LogHubUtil;
import com.dw.loghub.data.DatabaseHelper;
import com.dw.loghub.data.LogConfigSp;
import com.dw.loghub.data.LogHubDao;
import com.dw.loghub.data.LogTrackData;
import com.dw.loghub.log.LogController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Used as one process-wide object from getInstance; besides instance fields it shares the static
 * basicMap, eventMaps and multiple with the inner tasks.
 */
public class QBBMainLog implements LogController {
    private String TAG = "QBBMainLog";
    /**
     * Created lazily by getInstance under a class lock, with a second null check inside the lock.
     */
    private static QBBMainLog instance;

    private String appKey;
    private String secretKey;

    private Context context;
    private LogConfigSp mSp;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Guards clearExpiredData so that only one cleanup runs at a time.
     */
    private AtomicBoolean isClearingExpiredData = new AtomicBoolean(false);

    private ScheduledExecutorService loopCheckService;
    /**
     * Common parameters sent as publicData with every upload batch; saveBasicMap mirrors them to
     * preferences as JSON so getBasicMap can restore them when the map is empty.
     */
    private static Map<String, String> basicMap;
    //公共参数结构

    private static List<Map<String, String>> eventMaps;
    //日志对象

    private String urlPath = "";

    /**
     * Single-thread executors, so saves run in the order they were submitted and uploads run one
     * after another.
     */
    private ExecutorService saveService;
    private ExecutorService uploadService;

    /**
     * Held while adding to or draining eventMaps, so copying and clearing the buffer happen as one
     * step relative to adds.
     */
    private final Object lock = new Object();

    /**
     * 现在有uploadTask正在进行任务
     */
    private AtomicBoolean isUploadRunning = new AtomicBoolean(false);

    /**
     * initWithAppId skips repeat calls unless destroy has run in between.
     */
    private boolean isInit = false;
    private boolean isDestroy = false;

    /**
     * Passed through to postUploadJson for each upload attempt.
     */
    private boolean isTest = false;

    /**
     * log_private_id of the last row in the last acknowledged batch; a later batch ending with the
     * same id is treated as a repeat.
     */
    private long lastUploadLogId = -1;
    /**
     * Scales the loop-check delay: 1 gives 30000 ms and 2 gives 60000 ms; the upload task switches
     * it and reschedules the loop.
     */
    public static int multiple = 1;

    private QBBMainLog() {
        //禁止从外界直接创建
    }

    public static QBBMainLog getInstance() {
        if (instance == null) {
            synchronized (QBBMainLog.class) {
                if (instance == null) {
                    instance = new QBBMainLog();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and creates the maps before initBasicParams fills them. The
     * executors start last, so the loop check can only run once the state exists. isDestroy is
     * reset at the end, so calling this again after destroy re-enables sendLog, checkSaveToDb and
     * startUploadTask.
     */
    public void initWithAppId(@NonNull final Context context, final String appId, final String appName) {
        if(isInit && !isDestroy) {
            return;
        }
        isInit = true;
        this.context = context.getApplicationContext();
        mSp = new LogConfigSp(context.getApplicationContext());
        basicMap = Collections.synchronizedMap(new HashMap<String, String>());
        eventMaps = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        mDatabaseHelper = new DatabaseHelper(context);
        initBasicParams(appId, appName);
        initSaveService();
        initUploadService();
        initLoopCheckService();
        isDestroy = false;
    }

    public void initWithAppKey(String appKey, String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    @Override
    public void setUrlPath(String urlPath, boolean isTest) {
        if (!TextUtils.isEmpty(urlPath)) {
            this.urlPath = urlPath;
        }
        this.isTest = isTest;
    }

    /**
     * Creates the helper on demand with the stored context if initWithAppId has not made one yet.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }
        return mDatabaseHelper;
    }

    @Override
    public void setUserAccount(final String nick, final String id) {
        if (basicMap == null || basicMap.isEmpty()) {
            basicMap = getBasicMap();
        }
        if(basicMap != null) {
            if (!TextUtils.isEmpty(nick)) {
                basicMap.put("user_nick", nick);
            } else {
                basicMap.put("user_nick", null);
            }

            if (!TextUtils.isEmpty(id)) {
                basicMap.put("user_id", id);
            } else {
                basicMap.put("user_id", null);
            }
            saveBasicMap();
        }
    }

    @Override
    public void setChannel(final String channel) {
        if (basicMap != null) {
            basicMap.put("channel", channel);
            saveBasicMap();
        }
    }

    @Override
    public void setAppVersion(final String appVersion, final int versionCode) {
        if (basicMap != null) {
            basicMap.put("app_version", appVersion);
            basicMap.put("version_code", String.valueOf(versionCode));
            saveBasicMap();
        }
    }

    @Override
    public void turnOnDebugLog() {
        DebugLogger.LOG_ON = true;
    }

    @Override
    public void turnOffDebugLog() {
        DebugLogger.LOG_ON = false;
    }

    /**
     * Runs only when at least 86400000 ms have passed since the stored clear time, or when forced;
     * for example, a call 23 hours after the last clear is skipped unless force is true.
     * compareAndSet lets one caller in at a time, and the new time is stored before the task runs.
     * The task runs on the calling thread, not on an executor.
     */
    @Override
    public void clearExpiredData(boolean force) {
        //距离上次清理数据的时间超过一天
        if (System.currentTimeMillis() - mSp.getLastClearExpiredTime() >= 86400000L || force) {
            boolean canClear = isClearingExpiredData.compareAndSet(false, true);
            if (canClear) {
                mSp.setLastClearExpiredTime(System.currentTimeMillis());
                new ClearExpiredTask().run();
                isClearingExpiredData.set(false);
            }
        }
    }


    /**
     * Fills the fixed device and app parameters once per init. Resolution is height then width,
     * for example "1920*1080". String.valueOf turns a null channel into the text "null".
     */
    private void initBasicParams(final String appId, final String appName) {
        if (basicMap != null) {
            basicMap.put("app_id", appId);
            basicMap.put("app_name", appName);
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            basicMap.put("imei", LogHubUtil.getIMEI(context));
            basicMap.put("imsi", LogHubUtil.getIMSI(context));
            basicMap.put("brand", Build.BRAND);
            basicMap.put("device_model", Build.MODEL);
            basicMap.put("resolution", dm.heightPixels + "*" + dm.widthPixels);
            basicMap.put("os", "Android");
            basicMap.put("os_version", Build.VERSION.RELEASE);
            basicMap.put("carrier", LogHubUtil.getNetOperator(context));
            basicMap.put("sdk_version", "5.1.0");
            basicMap.put("channel", String.valueOf(LogHubUtil.getChannel(context)));
            saveBasicMap();
        }
    }

    /**
     * Serialization or storage errors are printed and swallowed, so the in-memory map stays in use
     * even when the copy in preferences is stale.
     */
    private void saveBasicMap() {
        if (basicMap != null) {
            try {
                String basicParam = GsonUtil.createGson().toJson(basicMap);
                mSp.saveBasicLog(basicParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads preferences only when the map is null or empty. A parse failure leaves the current map
     * as it was, and a successful parse replaces the static field with the parsed map.
     */
    private Map<String, String> getBasicMap() {
        if (basicMap == null || basicMap.isEmpty()) {
            try {
                String basicParam = mSp.getBasicLog();
                if (!TextUtils.isEmpty(basicParam)) {

                    try {
                    basicMap = GsonUtil.createGson().fromJson(basicParam, getMapType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return basicMap;
    }

    /**
     * A null event is not buffered but still triggers the flush check.
     */
    private void addLogToCache(Map<String, String> data) {
        if (eventMaps == null) {
            eventMaps = new ArrayList<>();
        }
        if (data != null) {
            synchronized (lock) {
                eventMaps.add(data);
            }
        }
        checkSaveToDb(false);
    }

    @Override
    public void checkSaveToDb(boolean toSaveDBNow) {
        if (isDestroy) {
            return;
        }
        boolean toSave = false;
        List<Map<String, String>> logList = new ArrayList<>();
        if(eventMaps != null) {
            DebugLogger.d(TAG, "checkSaveToDb: eventMaps size = " + eventMaps.size() + ", toSaveDBNow = " + toSaveDBNow);
        }
        if (eventMaps != null) {
            synchronized (lock) {
                if (eventMaps.size() >= 20 || toSaveDBNow) {
                    toSave = true;
                    for (int i = 0; i < eventMaps.size(); i++) {
                        if (eventMaps.get(i) != null) {
                            logList.add(eventMaps.get(i));
                        }
                    }
                    DebugLogger.d(TAG, "checkSaveToDb: logList size : " + logList.size());
                    if(logList.size() > 0){
                        eventMaps.clear();
                    }
                }
            }
        }
        // The task is submitted after the lock is released; from then on the copied list belongs
        // to the SaveTask.
        if (toSave) {
            sendSaveToDbTask(logList);
        }
    }

    @Override
    public void sendLog(final Map<String, String> data) {
        if (isDestroy) {
            return;
        }
        if (data != null) {
            String privateLogId = String.valueOf(generateLogId());
            DebugLogger.d("generateLogId: " + privateLogId);
            data.put("log_private_id", privateLogId);
            checkInfoNeedPermission();
            addLogToCache(data);
        }
    }

    @Override
    public void clearAllLog() {
        LogHubDao.Instance().deleteAll();
        if (eventMaps != null) {
            eventMaps.clear();
        }
    }

    @Override
    public void startUploadTask() {
        if (isDestroy) {
            return;
        }
        if (eventMaps != null && !eventMaps.isEmpty()) {
            checkSaveToDb(true);
        } else {
            UploadTask uploadTask = new UploadTask();
            submitUploadTask(uploadTask);
        }
    }

    @Override
    public void destroy() {
        isDestroy = true;
        unInitUploadService();
        unInitSaveService();
        unInitLoopCheckService();
    }

    @Override
    public void debugInfo() {
        try {
            List<String> allLogs = LogHubDao.Instance().getAllLogs();
            StringBuilder sb = new StringBuilder();
            sb.append("\npublic data:\n");
            if (basicMap != null && !basicMap.isEmpty()) {
                sb.append(GsonUtil.createGson().toJson(basicMap));
                sb.append("\n");
            } else {
                sb.append("empty").append("\n");
            }

            sb.append("\nlogs in db:=========\n");
            if (allLogs != null && !allLogs.isEmpty()) {
                for (int i = 0; i < allLogs.size(); i++) {
                    sb.append(i).append(" ").append(allLogs.get(i)).append("\n");
                }
            } else {
                sb.append("empty").append("\n");
            }

            sb.append("\nlogs in memory:=========\n");
            if (eventMaps != null && !eventMaps.isEmpty()) {
                for (int i = 0; i < eventMaps.size(); i++) {
                    Map<String, String> log = eventMaps.get(i);
                    sb.append(i).append(" ").append(GsonUtil.createGson().toJson(log)).append("\n");
                }
            } else {
                sb.append("empty").append("\n");
            }

            DebugLogger.d("DebugInfo", sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shuts down the current scheduler and makes a new one, so calling it again restarts
     * the schedule with the current multiple. With multiple 2, the first check comes after 60000
     * ms and each later one 60000 ms after the previous run ends. Exceptions are caught inside the
     * runnable because scheduleWithFixedDelay stops future runs once a run throws.
     */
    private void initLoopCheckService() {
        unInitLoopCheckService();
        if (loopCheckService == null || loopCheckService.isShutdown()) {
            loopCheckService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "logHub-loop-check-thread");
                }
            });
            loopCheckService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.d(TAG, "schedule Check Task start");
                    try {
                        checkSaveToDb(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, multiple * 30000, multiple * 30000, TimeUnit.MILLISECONDS);

        }
    }

    /**
     * The field is cleared even when it was already null, so the caller's null check always builds
     * a new scheduler.
     */
    private void unInitLoopCheckService() {
        if(loopCheckService != null) {
            loopCheckService.shutdownNow();
        }
        loopCheckService = null;
    }

    /**
     * After unInitSaveService the field is null, so a new single save thread is always created
     * here.
     */
    private void initSaveService() {
        unInitSaveService();
        if (saveService == null || saveService.isShutdown()) {
            saveService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "logHub-save-thread");
                }
            });
        }
    }

    private void unInitSaveService() {
        if(saveService != null) {
            saveService.shutdownNow();
            saveService = null;
        }
    }

    /**
     * Same pattern as initSaveService, for the upload thread.
     */
    private void initUploadService() {
        unInitUploadService();
        if (uploadService == null || uploadService.isShutdown()) {
            uploadService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, "logHub-upload-thread");
                }
            });
        }
    }

    /**
     * Also clears isUploadRunning, so the next service starts with no upload marked as running.
     */
    private void unInitUploadService() {
        if(uploadService != null) {
            uploadService.shutdownNow();
            uploadService = null;
        }
        if(isUploadRunning != null) {
            isUploadRunning.set(false);
        }
    }

    /**
     * Drops the task when the service is missing or shut down, which is the case before init and
     * after destroy.
     */
    private void submitUploadTask(Runnable runnable) {
        if (uploadService != null && !uploadService.isShutdown()) {
            uploadService.submit(runnable);
        }
    }

    /**
     * The id comes from preferences through getLogPrivateId; it is -1 when init has not run.
     */
    private long generateLogId() {
        if (mSp != null) {
            return mSp.getLogPrivateId();
        } else {
            return -1;
        }
    }

    /**
     * Drops stored events older than seven days.
     */
    private class ClearExpiredTask implements Runnable {
        @Override
        public void run() {
            // The cutoff is the current time minus 604800000 ms.
            LogHubDao.Instance().delete(System.currentTimeMillis() - 7 * 86400000L);
        }
    }

    /**
     * Runs on the save thread. It stores a batch and then asks for an upload, so each flush is
     * followed by an upload attempt.
     */
    private class SaveTask implements Runnable {
        private List<Map<String, String>> logList;

        SaveTask(List<Map<String, String>> list) {
            logList = list;
        }

        @Override
        public void run() {
            addLogToDB(logList);
        }

        /**
         * Each map is stored as one JSON string. If the insert reports 0 rows, no upload is
         * attempted; an empty list goes straight to the upload attempt.
         */
        private void addLogToDB(List<Map<String, String>> list) {
            if (list != null && list.size() > 0) {
                List<String> logHubs = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    logHubs.add(GsonUtil.createGson().toJson(list.get(i)));
                }
                int insertCount = LogHubDao.Instance().insertLogHubs(logHubs);
                if (insertCount > 0) {
                    DebugLogger.d(TAG, "SaveTask save db success");
                    doUpload();
                }
            } else {
                doUpload();
            }
        }

        /**
         * Does nothing while the network is unavailable, leaving the rows for a later check.
         * compareAndSet lets only one UploadTask be queued through this path until that task's
         * finally block clears the flag.
         */
        private void doUpload() {
            boolean networkAvailable = LogHubUtil.networkIsAvailable(context);
            if (networkAvailable) {
                boolean canRunUploadTask = isUploadRunning.compareAndSet(false, true);
                if (canRunUploadTask) {
                    UploadTask uploadTask = new UploadTask();
                    submitUploadTask(uploadTask);
                } else {
                    DebugLogger.d(TAG, "a UploadTask is Running");
                }
            } else {
                DebugLogger.d(TAG, "doUpload network error");
            }
        }
    }

    /**
     * Runs on the upload thread, does the daily expired-data cleanup first, and always releases
     * isUploadRunning when it finishes.
     */
    private class UploadTask implements Runnable {
        @Override
        public void run() {
            DebugLogger.d(TAG, "UploadTask run: ");
            clearExpiredData(false);

            try {
                sendLogToServer();
            } finally {
                isUploadRunning.set(false);
            }
        }

        /**
         * Repeats read, send and delete while the last batch succeeded. totalUploadCount counts
         * rows read: after 20 batches of 40 it is 800, and the 21st read makes it 840, which
         * exceeds 800 and stops the run before sending. So at most 800 rows go out per run.
         */
        private void sendLogToServer() {
            //准备上传时从内存获取最新的参数
            basicMap = getBasicMap();
            if(basicMap == null) {
                return;
            }

            int totalUploadCount = 0;

            boolean hasData = true;
            while (hasData) {
                List<String> datas = LogHubDao.Instance().queryLogs(40);
                if (datas != null && datas.size() > 0) {
                    totalUploadCount = totalUploadCount + datas.size();
                    if(totalUploadCount > 800){
                        break;
                    }
                    List<Object> privateData = new ArrayList<>();
                    Gson gson = GsonUtil.createGson();
                    long privateLogId = -1;
                    String lastLogTime = "";
                    for (int i = 0; i < datas.size(); i++) {
                        String dataStr = datas.get(i);
                        Map<String, Object> map = null;
                        try {
                            // Rows that cannot be parsed are left out of the batch. A string
                            // customData is parsed again into a nested map so it is sent as an
                            // object; if that fails it stays a string.
                            map = gson.fromJson(dataStr, getMapType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (map != null) {
                            Map<String, Object> temp = new HashMap<>(map);
                            Object customData = map.get("customData");
                            if (customData != null && customData instanceof String) {
                                try {
                                    temp.put("customData", gson.fromJson((String) customData, new TypeToken<HashMap<String, String>>() {}.getType()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            privateData.add(temp);
                            // Only the final row sets lastLogTime; if that row fails to parse, the
                            // time stays empty and falls back to the current time below.
                            if (i == datas.size() - 1) {
                                lastLogTime = String.valueOf(map.get("local_timestamp"));
                            }
                            // Ends up as the id of the last parsed row carrying log_private_id; it
                            // is reset to -1 first, so an unparsable value gives -1.
                            Object logPrivateId = map.get("log_private_id");
                            if (logPrivateId != null) {
                                privateLogId = -1;
                                try {
                                    privateLogId = Long.parseLong(String.valueOf(logPrivateId));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // If this batch ends with the same id as the last acknowledged batch, the rows
                    // are treated as already sent: the whole table is deleted and the run ends.
                    if (lastUploadLogId == privateLogId && privateLogId >= 0) {
                        LogHubDao.Instance().deleteAll();
                        lastUploadLogId = -1;
                        break;
                    }
                    if (TextUtils.isEmpty(lastLogTime)) {
                        lastLogTime = String.valueOf(System.currentTimeMillis());
                    }

                    // The payload shape is {"publicData": basicMap, "privateData": [rows]}.
                    Map<String, Object> postMap = new HashMap<>();
                    postMap.put("publicData", basicMap);
                    postMap.put("privateData", privateData);

                    String logJson = gson.toJson(postMap);
                    DebugLogger.d(TAG, "UploadTask api:" + urlPath + "\ncontent:" + logJson);

                    String encodeStr = LogHubUtil.compressForGzip(logJson);
                    DebugLogger.d(TAG, "UploadTask encodeStr:" + encodeStr);

                    boolean isSuccess;
                    if (encodeStr == null) {
                        // batch cannot be compressed: drop it and go on with the next one
                        try {
                            LogHubDao.Instance().delete(Long.parseLong(lastLogTime));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        isSuccess = true;
                    } else {
                        // The request body is a LogTrackData whose data field holds the gzipped
                        // string, serialized as JSON.
                        LogTrackData trackData = new LogTrackData();
                        trackData.data = encodeStr;
                        String requestBody = gson.toJson(trackData);

                        isSuccess = false;
                        boolean isSuccessFirstTime = false;
                        // Up to three attempts with no pause between them. A null response is a
                        // failure and an empty response is a success. Otherwise the resultCodeOK
                        // boolean decides, and a JSON error or missing key throws, which the catch
                        // turns into a failure.
                        for (int i = 0; i < 3; i++) {
                            try {
                                String r = LogHubUtil.postUploadJson(urlPath, requestBody, isTest);
                                DebugLogger.d(TAG, "UploadTask result:" + r);
                                if (r == null) {
                                    isSuccess = false;
                                } else {
                                    JSONObject object = null;
                                    if (TextUtils.isEmpty(r)) {
                                        isSuccess = true;
                                    } else {
                                        object = new JSONObject(r);
                                        isSuccess = object.getBoolean("resultCodeOK");
                                    }
                                    if (isSuccess) {
                                        // On success the batch id is recorded and rows are deleted
                                        // by passing the last row's local_timestamp to delete.
                                        lastUploadLogId = privateLogId;
                                        if (!TextUtils.isEmpty(lastLogTime)) {
                                            try {
                                                if (i == 0) {
                                                    isSuccessFirstTime = true;
                                                }
                                                LogHubDao.Instance().delete(Long.parseLong(lastLogTime));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                if (isSuccess) {
                                    // Returns to the 30000 ms interval only when the first attempt
                                    // succeeded.
                                    if(multiple == 2 && isSuccessFirstTime && !isDestroy){
                                        multiple = 1;
                                        initLoopCheckService();
                                        DebugLogger.d(TAG, "change loop check time to 30s");
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        }
                        // After three failed attempts the interval doubles to 60000 ms, and the
                        // loop ends because hasData becomes false.
                        if(!isSuccess && multiple == 1 && !isDestroy){
                            multiple = 2;
                            initLoopCheckService();
                            DebugLogger.d(TAG, "change loop check time to 1min");
                        }
                    }
                    hasData = isSuccess;
                } else {
                    hasData = false;
                }
            }
        }
    }

    /**
     * The context set here is used later for network checks, IMEI/IMSI lookups and
     * getDatabaseHelper.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    /**
     * Values are typed as Object, so Gson decides the value types when rows or the saved basic map
     * are parsed.
     */
    private Type getMapType(){
        return new TypeToken<HashMap<String, Object>>() {
        }.getType();
    }

    /**
     * Like submitSaveTask's caller path, a batch is dropped silently if the save service is
     * missing or shut down.
     */
    private void submitSaveTask(SaveTask task) {
        if (saveService != null && !saveService.isShutdown()) {
            saveService.submit(task);
        }
    }

    private void sendSaveToDbTask(List<Map<String,String>> logList) {
        SaveTask saveTask = new SaveTask(logList);
        submitSaveTask(saveTask);
    }

    /**
     * While imei or imsi is null it is queried again before each event is buffered; values found
     * here are not persisted until the next saveBasicMap.
     */
    private void checkInfoNeedPermission() {
        if(basicMap != null) {
            if (basicMap.get("imei") == null) {
                basicMap.put("imei", LogHubUtil.getIMEI(context));
            }
            if (basicMap.get("imsi") == null) {
                basicMap.put("imsi", LogHubUtil.getIMSI(context));
            }
        }
    }
}
