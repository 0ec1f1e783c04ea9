/*
 * Sends a GET request with a sku id through the inherited RPC client, parses the response as
 * CourseOrderPayRes, and returns the int that runGetHttps gives back.
 */
package com.dw.edu.maths.edumall.engine;

import android.os.Bundle;

import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.edubean.course.api.CourseOrderPayRes;
import com.dw.edu.maths.edubean.member.IMember;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员相关
 */

public class MemberMgr extends BaseMgr {
    public MemberMgr() {
        super("RPC-MallMgr");
    }

    /**
     * 查询分销老师接口
     */
    public int getDistributionTeacher(Long skuId) {
        // Sized for the single skuId entry; a null skuId is still put into the map.
        Map<String, Object> params = new HashMap<>(1);
        params.put("skuId", skuId);
        // Both callbacks are empty, so this method does nothing with the response itself.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        // The trailing null is passed as the last argument to runGetHttps.
        return mRPCClient.runGetHttps(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET,
                params, CourseOrderPayRes.class, listener, null);
    }
}
