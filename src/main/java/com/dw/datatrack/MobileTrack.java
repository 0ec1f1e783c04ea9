package com.dw.datatrack;

import android.app.Application;
import android.view.View;

import com.dw.datatrack.cfg.TrackInfoCfg;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.engine.ViewTrackManager;
import com.dw.datatrack.engine.ViewWorker;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;

import java.util.HashMap;

/**
 * Entry of the view tracker: watches views and, once one has been seen by its ViewableCfg, hands
 * its LogInfo to the receiver.
 */
public class MobileTrack {
    public static TrackInfoCfg mGlobalTrackCfg = new TrackInfoCfg();
    private static ILogDataReceiver mLogDataReceiver;

    public static void init(Application application, TrackInfoCfg trackInfoCfg, boolean debug) {
        if (trackInfoCfg != null) {
            mGlobalTrackCfg = trackInfoCfg;
        }
        Logger.LOG_ON = debug;
        ViewWorker.initPowerManager(application);
    }

    public static void setLogDataReceiver(ILogDataReceiver receiver) {
        mLogDataReceiver = receiver;
    }

    public static ILogDataReceiver getLogDataReceiver() {
        return mLogDataReceiver;
    }

    /**
     * Watches the view for this log, replacing an earlier watch of the same view. extraExtInfo, when
     * given, is added to logExtInfo.
     */
    public static void monitorView(View view, String customLabel, String pageNameWithId, String bhv,
                                   String logTrackInfo, HashMap<String, String> logExtInfo,
                                   HashMap<String, String> extraExtInfo, Object extraObj, ViewableCfg cfg) {
        if (view == null) {
            return;
        }
        LogInfo info = new LogInfo();
        info.customLabel = customLabel;
        info.mPageNameWithId = pageNameWithId;
        info.mBhv = bhv;
        info.logTrackInfo = logTrackInfo;
        info.logExtInfo = logExtInfo;
        if (extraExtInfo != null) {
            info.logExtInfo = logExtInfo == null ? new HashMap<String, String>() : new HashMap<>(logExtInfo);
            info.logExtInfo.putAll(extraExtInfo);
        }
        info.extraObj = extraObj;
        ViewTrackManager.monitor(new ViewTrackObj(view, info, cfg));
    }

    public static void cancelMonitor(View view) {
        ViewTrackManager.cancel(view);
    }
}
