/*
 * Shows the outcome of a redemption by reading a RedeemResult from the launching Intent and
 * filling a tips line and the receiver's name, phone and address from it. It also wires the
 * add-teacher and operation buttons. buildIntent stores the result under the same key that
 * initData reads. onCreate runs initData before initViews because the views are filled from
 * mResult. If no result arrives, the layout's own text stays and neither button gets a listener.
 */
package com.dw.edu.maths.edumall.redeem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edubean.redeem.api.RedeemResult;
import com.dw.edu.maths.edumall.R;

public class ExchangeSuccActivity extends BaseActivity {


    /**
     * Null when the Intent is missing or lacks the extra; initViews then skips every step that
     * fills a view or sets a click listener.
     */
    private RedeemResult mResult;
    private TextView mTvTips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_suss_layout);
        // Must come before initViews, which reads mResult to fill the views and attach the
        // listeners.
        initData();
        initViews();
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // The title bar's left item only closes this screen.
                finish();
            }
        });
        mTvTips = findViewById(R.id.tv_tips);
        TextView tvReceiverName = findViewById(R.id.tv_receiver_name);
        TextView tvReceiverPhone = findViewById(R.id.tv_receiver_phone);
        TextView tvReceiverAddress = findViewById(R.id.tv_receiver_address);
        if (mResult != null) {
            String remind = mResult.getRemind();
            // An empty or null remind keeps whatever tip text the layout already shows.
            if (!TextUtils.isEmpty(remind)) {
                mTvTips.setText(remind);
            }
            // Held in a final local so the anonymous listener can use it; it is handed to
            // loadBTUrl unchecked, even when null.
            final String teachUrl = mResult.getTeachingUrl();
            findViewById(R.id.add_teacher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    new BTUrlHelper(ExchangeSuccActivity.this)
                            .loadBTUrl(teachUrl);
                }
            });

            findViewById(R.id.operation_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    Long userId = new BTUrlHelper(ExchangeSuccActivity.this).getUserId();
                    // Navigation and finish happen only when a user id is available; otherwise the
                    // click does nothing.
                    if (userId != null) {
                        new BTUrlHelper(ExchangeSuccActivity.this).goToMainTabPage(userId, false, 0);
                        finish();
                    }
                }
            });

            RedeemReceiver receiver = mResult.getReceiver();
            if (receiver != null) {
                String name = receiver.getName();
                String phone = receiver.getPhone();
                // The emptiness check below applies to the value returned by PwdMaker.decode, not
                // to the raw phone.
                phone = PwdMaker.decode(phone);
                if (!TextUtils.isEmpty(name)) {
                    tvReceiverName.setText(name);
                }
                if (!TextUtils.isEmpty(phone)) {
                    tvReceiverPhone.setText(phone);
                }

                // Non-empty parts are joined with no separator, so province "A", an empty city and
                // district, and address "B" give "AB".
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(receiver.getProvince())) {
                    builder.append(receiver.getProvince());
                }
                if (!TextUtils.isEmpty(receiver.getCity())) {
                    builder.append(receiver.getCity());
                }
                if (!TextUtils.isEmpty(receiver.getDistrict())) {
                    builder.append(receiver.getDistrict());
                }
                if (!TextUtils.isEmpty(receiver.getAddress())) {
                    builder.append(receiver.getAddress());
                }
                // When all four parts are empty, the address view keeps its layout text.
                if (!TextUtils.isEmpty(builder.toString())) {
                    tvReceiverAddress.setText(builder.toString());
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Yields null when the key is absent, and the cast leaves that null as it is.
            mResult = (RedeemResult) intent.getSerializableExtra(EXTRA_RESULT);
        }
    }

    public static Intent buildIntent(Context context, RedeemResult result) {
        Intent intent = new Intent(context, ExchangeSuccActivity.class);
        intent.putExtra(EXTRA_RESULT, result);
        return intent;
    }

    /**
     * The one key shared by buildIntent and initData.
     */
    private static final String EXTRA_RESULT = "extra_result";
}
