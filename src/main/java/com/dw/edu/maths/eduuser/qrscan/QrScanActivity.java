/*
 * Runs a one-shot scan flow. On first creation it starts the camera scanner for a result and sends
 * the decoded text to the common manager. It then waits for the /edu/common/qrcode/info/get
 * message carrying the same request id. A returned url is opened through BTUrlHelper, and
 * otherwise an error is shown. Either way the screen finishes, and it finishes at once when the
 * scan is cancelled or empty.
 */
package com.dw.edu.maths.eduuser.qrscan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dw.camera.qrscan.activity.QBBQrScanActivity;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.commons.MathQrCodeInfoRes;

/**
 * Route eduuser/qrscan: scans a code with the camera scanner, asks the server what it stands for
 * (/edu/common/qrcode/info/get) and opens that url.
 */
public class QrScanActivity extends BaseActivity {

    private static final int REQUEST_SCAN = 1;
    private int mRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the scanner started earlier is still pending and
        // delivers its result here, so starting it again would open a second scanner.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, QBBQrScanActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // A cancelled scan, a missing intent and a missing decode_result extra all end as null,
        // which the empty check below treats like an empty string.
        String result = resultCode == RESULT_OK && data != null ? data.getStringExtra("decode_result") : null;
        if (TextUtils.isEmpty(result)) {
            finish();
            return;
        }
        showBTWaittingDialog();
        // Keeps the id the manager returns, so the listener acts only on the answer to this
        // request.
        mRequestId = BTEngine.singleton().getCommonMgr().getQrCodeInfo(result);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/common/qrcode/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Id 0 means no request is in flight. Replies to other requests are ignored; for
                // example, a message with id 7 is dropped while this screen waits for id 5.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Cleared first, so a second message with the same id is dropped.
                mRequestId = 0;
                hideBTWaittingDialog();
                MathQrCodeInfoRes res = (MathQrCodeInfoRes) msg.obj;
                if (isMessageOK(msg) && res != null && !TextUtils.isEmpty(res.getUrl())) {
                    new BTUrlHelper(QrScanActivity.this).loadBTUrl(res.getUrl());
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(QrScanActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(QrScanActivity.this, msg.arg1);
                }
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_QrScan";
    }
}
