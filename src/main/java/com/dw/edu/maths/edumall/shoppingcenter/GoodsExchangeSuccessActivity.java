/*
 * Shows the outcome of a successful redemption and tells the rest of the app through a local
 * broadcast. The AwardItemRedeemResult arrives serialized under extra_result, put there by
 * buildIntent and read in initData before initViews uses it. The page fills in the server's
 * reminder and the receiver's name, decoded phone and joined address. It also offers a link to the
 * redemption record list and a button that closes the page.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemResult;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edumall.R;

/**
 * 类描述：商城商品兑换成功页面
 */

public class GoodsExchangeSuccessActivity extends BaseActivity {

    /**
     * Action of the local broadcast sent in onCreate, public so that listeners can filter for it.
     */
    public static final String ACTION_REFRESH_SHOPPING_DATA = "action_refresh_shopping_data";
    private TextView mTvTips;
    private AwardItemRedeemResult mResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edumall_activity_goods_exchange_success_layout);
        // initData must run first, since initViews fills the text views from mResult.
        initData();
        initViews();
        // Sent on each onCreate, so recreating the activity sends it again.
        Intent intent = new Intent(ACTION_REFRESH_SHOPPING_DATA);
        BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
    }

    private void initViews() {
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        mTvTips = findViewById(R.id.tv_tips);


        findViewById(R.id.exchange_record_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                startActivity(GoodsExchangeListActivity.buildIntent(GoodsExchangeSuccessActivity.this));
            }
        });

        findViewById(R.id.exchange_continue_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });

        TextView tvName = findViewById(R.id.tv_receiver_name);
        TextView tvPhone = findViewById(R.id.tv_receiver_phone);
        TextView tvAddress = findViewById(R.id.tv_receiver_address);
        // With no result, the layout's own texts stay in place.
        if (mResult != null) {
            String remind = mResult.getRemind();
            if (!TextUtils.isEmpty(remind)) {
                mTvTips.setText(remind);
            }
            RedeemReceiver receiver = mResult.getReceiver();
            if (receiver != null) {
                String name = receiver.getName();
                // The phone passes through PwdMaker.decode before display; an empty name or phone
                // leaves that view's default text.
                String phone = PwdMaker.decode(receiver.getPhone());
                if (!TextUtils.isEmpty(name)) {
                    tvName.setText(name);
                }
                if (!TextUtils.isEmpty(phone)) {
                    tvPhone.setText(phone);
                }
                // Parts are joined with no separator, e.g. province A, city B and address C give
                // ABC; empty parts are skipped.
                StringBuilder sb = new StringBuilder();
                if(!TextUtils.isEmpty(receiver.getProvince())) {
                    sb.append(receiver.getProvince());
                }
                if(!TextUtils.isEmpty(receiver.getCity())) {
                    sb.append(receiver.getCity());
                }
                if(!TextUtils.isEmpty(receiver.getDistrict())) {
                    sb.append(receiver.getDistrict());
                }
                if(!TextUtils.isEmpty(receiver.getAddress())) {
                    sb.append(receiver.getAddress());
                }
                String allAddress = sb.toString();
                if (!TextUtils.isEmpty(allAddress)) {
                    tvAddress.setText(allAddress);
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // The cast expects the object put by buildIntent; without the extra, mResult stays
            // null.
            mResult = (AwardItemRedeemResult) intent.getSerializableExtra("extra_result");
        }
    }

    public static Intent buildIntent(Context context, AwardItemRedeemResult result) {
        Intent i = new Intent(context, GoodsExchangeSuccessActivity.class);
        i.putExtra("extra_result", result);
        return i;
    }

}
