package com.dw.datatrack.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dw.datatrack.Logger;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the watched views' tasks and scans them on the main thread every SCAN_INTERVAL ms until
 * ViewWorker.scan ends each one. Scanning stops while nothing is watched.
 */
public class ViewTrackManager {
    private static final long SCAN_INTERVAL = 500;

    private static final List<ViewTrackTask> sTasks = new ArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sScanning;

    private static final Runnable sScanRunnable = new Runnable() {
        @Override
        public void run() {
            List<ViewTrackTask> tasks = new ArrayList<>(sTasks);
            for (ViewTrackTask task : tasks) {
                if (ViewWorker.scan(task)) {
                    sTasks.remove(task);
                }
            }
            if (sTasks.isEmpty()) {
                sScanning = false;
            } else {
                sHandler.postDelayed(this, SCAN_INTERVAL);
            }
        }
    };

    /**
     * A view watched again for the same logTrackInfo (e.g. a list row bound again) keeps its state,
     * so it is not logged twice; for another log it starts afresh. Main thread only.
     */
    public static void monitor(ViewTrackObj obj) {
        View view = obj.getView();
        if (view == null) {
            return;
        }
        ViewTrackTask task;
        ViewTrackTask old = findTask(view);
        if (old != null) {
            LogInfo info = obj.getLogInfo();
            if (TextUtils.equals(old.getLogTrackInfo(), info != null ? info.logTrackInfo : null)) {
                task = old.copyWithoutObj(obj);
            } else {
                task = new ViewTrackTask(obj);
            }
            old.setViewReused(true);
        } else {
            task = new ViewTrackTask(obj);
        }
        sTasks.add(task);
        Logger.d("monitor " + task.getObjId());
        if (!sScanning) {
            sScanning = true;
            sHandler.postDelayed(sScanRunnable, SCAN_INTERVAL);
        }
    }

    public static void cancel(View view) {
        ViewTrackTask task = findTask(view);
        if (task != null) {
            task.setForceExit(true);
        }
    }

    private static ViewTrackTask findTask(View view) {
        if (view == null) {
            return null;
        }
        for (ViewTrackTask task : sTasks) {
            if (task.getView() == view && !task.isViewReused() && !task.isForceExit()) {
                return task;
            }
        }
        return null;
    }
}
