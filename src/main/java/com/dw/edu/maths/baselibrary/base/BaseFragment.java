package com.dw.edu.maths.baselibrary.base;

import android.os.Message;
import android.os.SystemClock;

import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.LifeProcessorFragment;

import java.util.HashMap;

/**
 * Base of the app's fragments: message helpers, back handling for tab hosts, and page timing for
 * fragments that a pager shows and hides (notifyResume / notifyPause).
 */
public class BaseFragment extends LifeProcessorFragment {

    public static boolean isMessageOK(Message msg) {
        return BaseActivity.isMessageOK(msg);
    }

    public static String getErrorInfo(Message msg) {
        return BaseActivity.getErrorInfo(msg);
    }

    /**
     * @return true when the fragment consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    public void notifyResume() {
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    public void notifyPause() {
        TrackLog trackLog = getTrackLog();
        if (trackLog != null) {
            HashMap<String, String> ext = new HashMap<>(1);
            ext.put("Duration", getDuration());
            trackLog.pushTask("PageEvent", getPageNameWithId(), "Page_Read", mLogTrack, ext, getPageItemId());
        }
    }
}
