/*
 * Describes one HTTP call as public fields: api path, GET flag, parameters, headers, body,
 * response type, listeners, and cancel and https flags. When run as a Runnable, it passes itself
 * to its CloudCommand's schedule method.
 */
package com.dw.btime.core.net;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Request implements Runnable {
    public int id;
    public String oriHost;
    public String api;
    public boolean isGet = false;
    public HashMap<String, Object> requestParam = null;
    public HashMap<String, String> customHeaders = null;
    public Object requestBody = null;
    public Type resClass;
    public CloudCommand.OnResponseListener listener = null;
    public CloudCommand.OnRunGetListener onRunGetListener = null;

    public boolean canceled = false;
    public boolean needHttps = false;
    public boolean isUseHttpDNS = false;

    public String taskName;
    public boolean isSync = false;

    public CloudCommand mCloudCommand;

    public Request(int id, CloudCommand cloudCommand) {
        this.id = id;
        // needHttps starts false here, so https has to be turned on after construction.
        this.needHttps = false;
        mCloudCommand = cloudCommand;
    }

    public String getApiUrl() {
        // Reads api, needHttps and requestParam at call time, so they must be set first.
        return CommandHelper.getInstance().getApiUrl(this, api, needHttps, requestParam, UrlType.TYPE_NOR);
    }

    @Override
    public void run() {
        // Without a CloudCommand, run does nothing.
        if (mCloudCommand != null) {
            mCloudCommand.schedule(this);
        }
    }
}
