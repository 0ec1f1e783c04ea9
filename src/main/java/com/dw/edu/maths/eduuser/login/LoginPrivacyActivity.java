/*
 * Shows the shared privacy text from base_privacy_content with agree and disagree buttons and a
 * back arrow, and the activity result is the only way the caller learns the outcome. Agree stores
 * 1 in the persistent preferences and finishes with RESULT_OK. Disagree and the back arrow just
 * finish.
 */
package com.dw.edu.maths.eduuser.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.eduuser.R;

/**
 * Privacy consent a new user gives before the sign-up code is sent. Agreeing records the consent
 * (the same value the launcher stores) and returns RESULT_OK; anything else returns
 * RESULT_CANCELED.
 */
public class LoginPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eduuser_activity_login_privacy);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        TextView tvContent = findViewById(R.id.tv_privacy_content);
        tvContent.setText(R.string.base_privacy_content);
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Stores 1 in the persistent store, which outlives this screen, before the result
                // is set and the screen finishes.
                BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(1);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // No setResult here: an activity that finishes without one reports RESULT_CANCELED
                // to its caller, which is how a refusal is signalled.
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Login_Privacy";
    }
}
