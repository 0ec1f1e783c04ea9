/*
 * Sends the entered code to RedeemMgr and waits for the reply message on the same path. Only one
 * lookup runs at a time: mRedeemInfoRequestId holds its id while it is in flight and goes back to
 * 0 when the reply arrives. A reply with a product passes the product, the verify code and the
 * sent code on to RedeemInputReceiverActivity, then closes this screen. A failed reply shows the
 * server's error text or, when there is none, an error built from msg.arg1.
 */
package com.dw.edu.maths.edumall.redeem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;

/**
 * 兑换码兑换 (route edumall/couponExchange): the user enters a redeem code; the server names the
 * product and a verify code, and RedeemInputReceiverActivity collects the receiver.
 */
public class CouponExchangeActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtCode;
    /**
     * 0 means no lookup is in flight. Otherwise it holds the id returned by getRedeemInfo.
     */
    private int mRedeemInfoRequestId = 0;
    /**
     * Holds the code exactly as sent, so the reply handler forwards that code even if the field
     * was edited while waiting.
     */
    private String mCode;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CouponExchangeActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_exchange_layout);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mEtCode = findViewById(R.id.et_redeem_code);
        findViewById(R.id.tv_exchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (v.getId() == R.id.tv_exchange) {
            // Spaces at either end are trimmed, so a field holding only spaces counts as empty.
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(this, R.string.input_redeem_code_tips);
                return;
            }
            // Taps while a lookup is pending are dropped, so there is only ever one request and
            // one waiting dialog.
            if (mRedeemInfoRequestId != 0) {
                return;
            }
            mCode = code;
            showBTWaittingDialog();
            mRedeemInfoRequestId = MallEngine.singleton().getRedeemMgr().getRedeemInfo(code);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/redeem/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A missing id (0) or another request's id is ignored, so replies meant for other
                // senders on this path don't close the dialog.
                if (requestId == 0 || requestId != mRedeemInfoRequestId) {
                    return;
                }
                // The id is cleared before the result is handled, so the button works again after
                // an error.
                mRedeemInfoRequestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    RedeemInfoRes res = (RedeemInfoRes) msg.obj;
                    // When a successful reply has no product, the dialog is already hidden and the
                    // user stays on this screen.
                    if (res != null && res.getProduct() != null) {
                        startActivity(RedeemInputReceiverActivity.buildIntent(CouponExchangeActivity.this,
                                res.getProduct(), res.getVerifyCode(), mCode));
                        finish();
                    }
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(CouponExchangeActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(CouponExchangeActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Redeem_Code";
    }
}
