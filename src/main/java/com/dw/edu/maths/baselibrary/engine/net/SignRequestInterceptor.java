/*
 * Signs a request's params in place: when the map is not empty, generateSign runs over its current
 * contents and the result is stored as "sign". Params added later are not covered. It returns
 * null, not a response.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public class SignRequestInterceptor extends SimpleRequestInterceptor {
    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request != null) {
            ArrayMap<String, Object> map = request.getParams();
            if (map != null && !map.isEmpty()) {
                String sign = CloudCommandUtils.generateSign(map);
                map.put("sign", sign);
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "3:生成签名";
    }
}
