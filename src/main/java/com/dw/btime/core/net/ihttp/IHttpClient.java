/*
 * Contract for the HTTP layer: build or rebuild the client, supply default headers per request,
 * run a request against a URL and tear connections down on close or network change.
 */
package com.dw.btime.core.net.ihttp;

import android.support.annotation.Nullable;

import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;

import java.util.Map;

public interface IHttpClient {
    /**
     * @Description:初始化HTTP
     */
    public void initHttpClient(Object obj);
    
    /**
     * @Description: 定制请求头
     * @return: headers
     */
    @Nullable
    public Map<String, String> customRequestHeaders(Request request);

    /**
     * 关闭连接管理
     */
    public void close();

    /**
     * 网络切换
     */
    public void switchNetworkType();

    @Nullable
    public HttpResponse doingRequest(Request request, String url);
}
