package com.dw.loghub.log;

import java.util.Map;

/**
 * What a caller can do with the log hub, locally (QBBMainLog) or through the service
 * (QbbLogDelegate).
 */
public interface LogController {

    void setUrlPath(String urlPath, boolean isTest);

    void setUserAccount(String nick, String id);

    void setChannel(String channel);

    void setAppVersion(String appVersion, int versionCode);

    void turnOnDebugLog();

    void turnOffDebugLog();

    void clearExpiredData(boolean force);

    void checkSaveToDb(boolean toSaveDBNow);

    void sendLog(Map<String, String> data);

    void clearAllLog();

    void startUploadTask();

    void destroy();

    void debugInfo();
}
