package com.dw.datatrack.obj;

import java.util.HashMap;

/**
 * What is logged when a watched view has been seen.
 */
public class LogInfo {
    public String customLabel;
    public String mPageNameWithId;
    public String mBhv;
    public String logTrackInfo;
    public HashMap<String, String> logExtInfo;
    public Object extraObj;
}
