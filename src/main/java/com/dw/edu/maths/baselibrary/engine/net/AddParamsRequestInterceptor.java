package com.dw.edu.maths.baselibrary.engine.net;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.TokenException;

/**
 * Adds the common params (CloudCommandUtils.appendParams) to the request's params: token, appKey,
 * channel, nonce_str, versionCode, protocol (1 https, 0 http), timestamp and, for a POST body,
 * bodySign. "/auth" is the call that gets a token, so it goes without one; any other call without
 * a stored token fails with TokenException (result code 1009).
 */
public class AddParamsRequestInterceptor extends SimpleRequestInterceptor {
    /** The api version the server answers for, as in CloudCommand.getRequestParam. */
    public static final int API_VERSION_CODE = 25;

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request == null) {
            return null;
        }
        Uri uri = Uri.parse(request.getUrl());
        String api = uri.getPath();
        String token = null;
        if (!"/auth".equals(api)) {
            token = BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
            if (TextUtils.isEmpty(token)) {
                throw new TokenException("url: " + api + "  but token is null");
            }
        }
        ArrayMap<String, Object> params = request.getParams();
        if (params == null) {
            params = new ArrayMap<>();
            request.setParams(params);
        }
        int protocol = "https".equalsIgnoreCase(uri.getScheme()) ? 1 : 0;
        CloudCommandUtils.appendParams(params, token, BTEngine.singleton().getConfig().getAppKey(),
                String.valueOf(BTEngine.singleton().getChannel()), API_VERSION_CODE, protocol,
                CloudCommandUtils.getBodySign(request));
        return null;
    }

    @Override
    public String getDescription() {
        return "2:添加公共参数";
    }
}
