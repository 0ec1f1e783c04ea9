package com.dw.datatrack;

import com.dw.datatrack.obj.LogInfo;

/**
 * Receives the log of each view that has been seen.
 */
public interface ILogDataReceiver {
    void onReceive(LogInfo logInfo);
}
