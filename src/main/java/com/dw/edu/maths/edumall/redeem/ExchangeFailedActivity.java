/*
 * Shows the page for a failed redeem exchange. The title bar's back item closes it, and the
 * contact view opens the service page through BTUrlHelper.
 */
package com.dw.edu.maths.edumall.redeem;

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

/**
 * Shown when a redeem code exchange fails; it lets the user leave or contact service.
 */
public class ExchangeFailedActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_failed_layout);
        initViews();
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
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
                // A new helper bound to this activity is created for each tap. The arguments are
                // passed exactly as written.
                new BTUrlHelper(ExchangeFailedActivity.this).goServicePage(null, null, 5);
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Redeem_Fail";
    }

    public static Intent buildIntent(Context context) {
        // The intent carries no extras, because the page has no per-call content.
        return new Intent(context, ExchangeFailedActivity.class);
    }
}
