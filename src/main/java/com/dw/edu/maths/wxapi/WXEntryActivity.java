/*
 * Receives WeChat's callbacks. onCreate and onNewIntent pass the intent to the shared IWXAPI,
 * which calls onReq or onResp, and each path finishes the activity. A login (SendAuth) response is
 * rebroadcast inside the app with a success or unknown-error string id, plus the authorisation
 * code on success. Other responses and requests are dropped.
 */
package com.dw.edu.maths.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls back here (<package>.wxapi.WXEntryActivity) after AgencySNS.authFromWeiXin. The
 * answer of a login grant goes on to LoginActivity as the "weixin_broadcast_action" broadcast:
 * weixin_broadcast_result (base_errcode_success or base_errcode_unknown) and weixin_auth_code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just delivered.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = BTEngine.singleton().getAgencySNS() == null ? null
                : BTEngine.singleton().getAgencySNS().getIwxapi();
        // Finishes at once when there is no API object or the API declines the intent.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            Intent intent = new Intent("weixin_broadcast_action");
            // setPackage limits delivery to receivers in this app, so the auth code stays inside
            // it.
            intent.setPackage(getPackageName());
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The result is a string resource id, not text; receivers compare it with the same
                // R.string values.
                intent.putExtra("weixin_broadcast_result", R.string.base_errcode_success);
                intent.putExtra("weixin_auth_code", ((SendAuth.Resp) baseResp).code);
            } else {
                intent.putExtra("weixin_broadcast_result", R.string.base_errcode_unknown);
            }
            sendBroadcast(intent);
        }
        finish();
    }
}
