/*
 * A Request whose URL is built with the IM url type instead of the normal one.
 */
package com.dw.btime.core.net;

public class IMRequest extends Request{

    public IMRequest(int id, CloudCommand cloudCommand) {
        super(id, cloudCommand);
    }

    @Override
    public String getApiUrl() {
        return CommandHelper.getInstance().getApiUrl(this, api, needHttps, requestParam, UrlType.TYPE_IM);
    }
}
