/*
 * Shows a screen for a failed goods exchange. The title bar's left item closes it, and the contact
 * view opens the customer service page with the same argument the goods detail page uses.
 * buildIntent adds no extras, so the screen needs no input data.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edumall.R;

public class GoodsExchangeFailedActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edumall_activity_goods_exchange_failed_layout);
        initViews();
    }

    private void initViews(){
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Closes the page directly, without the click logging the contact view does.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        findViewById(R.id.contact_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                new BTUrlHelper(GoodsExchangeFailedActivity.this).goServicePage(null, null,
                        5);
            }
        });
    }
    public static Intent buildIntent(Context packageContext) {
        return new Intent(packageContext, GoodsExchangeFailedActivity.class);
    }


}
