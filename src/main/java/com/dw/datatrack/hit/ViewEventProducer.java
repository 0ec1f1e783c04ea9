package com.dw.datatrack.hit;

import com.dw.datatrack.ILogDataReceiver;
import com.dw.datatrack.Logger;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.obj.LogInfo;

/**
 * Hands the log of a seen view to the app's receiver.
 */
public class ViewEventProducer {

    public static void produce(LogInfo info) {
        ILogDataReceiver receiver = MobileTrack.getLogDataReceiver();
        Logger.i("produce " + info.mPageNameWithId + " " + info.logTrackInfo);
        if (receiver != null) {
            receiver.onReceive(info);
        }
    }
}
