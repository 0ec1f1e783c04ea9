package com.dw.edu.maths.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.dto.user.UserBasicData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.fragment.CheckCodeFragment;
import com.dw.edu.maths.login.fragment.RetrievePasswordFragment;
import com.dw.edu.maths.login.fragment.SetPasswordFragment;

/**
 * @Desc 找回、重置密码Activity
 *
 */

public class RetrievePasswordActivity extends BaseActivity {
    public BaseFragment mCurrentFragment;
    //用于处理页面跳转到其他页面时，解决需要焦点的问题
    public View mFocusView;
    public RetrievePasswordFragment mRetrievePasswordFragment;
    public CheckCodeFragment mCheckCodeFragment;
    public SetPasswordFragment mSetPasswordFragment;

    //是否设置更新密码
    public boolean mIsSetEditPwd = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // In set-new-password mode, a user who already has a password came here through
        // retrieve-password, so Back returns there. Otherwise set-password was the first page and
        // Back closes.
        if (mCurrentFragment instanceof SetPasswordFragment) {
            if (mIsSetEditPwd) {
                if (BTEngine.singleton().getSpMgr().getUserSp().getUserSetPwd()) {
                    showRetrievePasswordFragment();
                } else {
                    finish();
                }
            } else {
                showRetrievePasswordFragment();
            }

        } else if (mCurrentFragment instanceof CheckCodeFragment) {
            // Both branches lead back to retrieve-password.
            if (mIsSetEditPwd) {
                showRetrievePasswordFragment();
            } else {
                showRetrievePasswordFragment();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //页面跳转的时候 焦点要先获取
        mFocusView.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);
        return super.onTouchEvent(event);
    }

    /**
     * 用于展示忘记密码
     */
    public void showRetrievePasswordFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Set-password is removed but code entry is only hidden, so code entry keeps its instance
        // and view.
        if (mSetPasswordFragment != null && mSetPasswordFragment.isAdded()) {
            transaction.remove(mSetPasswordFragment);
        }

        if (mCheckCodeFragment != null && mCheckCodeFragment.isAdded()) {
            transaction.hide(mCheckCodeFragment);
        }

        if (mRetrievePasswordFragment == null) {
            // The mode flag is fixed at creation; later calls reuse this instance.
            mRetrievePasswordFragment = RetrievePasswordFragment.newInstance(mIsSetEditPwd);
        }

        if (mRetrievePasswordFragment.isAdded()) {
            transaction.show(mRetrievePasswordFragment);
        } else {
            transaction.add(R.id.fragment_container, mRetrievePasswordFragment);
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = mRetrievePasswordFragment;
    }

    /**
     * 用于控制显示验证码输入Fragment
     */
    public void showCheckCodeFragment(String phoneNum, String auhCode, boolean ifNeedSend) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mSetPasswordFragment != null && mSetPasswordFragment.isAdded()) {
            transaction.remove(mSetPasswordFragment);
        }

        if (mRetrievePasswordFragment != null && mRetrievePasswordFragment.isAdded()) {
            transaction.hide(mRetrievePasswordFragment);
        }

        if (mCheckCodeFragment == null) {
            // The code type depends on the mode and is fixed at creation. The first creation
            // always passes false for sending; ifNeedSend only reaches setData on later calls.
            if (mIsSetEditPwd) {
                mCheckCodeFragment = CheckCodeFragment.newInstance(phoneNum, auhCode, false, 1);
            } else {
                mCheckCodeFragment = CheckCodeFragment.newInstance(phoneNum, auhCode, false, 3);
            }
        } else {
            mCheckCodeFragment.setData(phoneNum, auhCode, ifNeedSend);
        }

        if (mCheckCodeFragment.isAdded()) {
            transaction.show(mCheckCodeFragment);
        } else {
            transaction.add(R.id.fragment_container, mCheckCodeFragment);
        }
        // Same state-loss trade-off as the other switches. mCurrentFragment is set before the
        // commit runs.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = mCheckCodeFragment;
    }

    /**
     * 展示设置密码的Fragment
     */
    public void showSetPwdFragment(String phoneNum, String authCode, String areaCode) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mRetrievePasswordFragment != null && mRetrievePasswordFragment.isAdded()) {
            transaction.hide(mRetrievePasswordFragment);
        }

        if (mCheckCodeFragment != null && mCheckCodeFragment.isAdded()) {
            transaction.hide(mCheckCodeFragment);
        }

        if (mSetPasswordFragment == null) {
            // Phone, auth code and area code are bound only on first creation. Later calls show
            // the existing instance with its original values.
            mSetPasswordFragment = SetPasswordFragment.newInstance(phoneNum, authCode, areaCode, mIsSetEditPwd);
        }

        if (mSetPasswordFragment.isAdded()) {
            transaction.show(mSetPasswordFragment);
        } else {
            transaction.add(R.id.fragment_container, mSetPasswordFragment);
        }

        transaction.commitAllowingStateLoss();
        mCurrentFragment = mSetPasswordFragment;
    }

    /**
     * 初始化页面
     */
    public final void initViews(){
        mFocusView = findViewById(R.id.focus_view);

        Intent intent = getIntent();
        if (intent != null){
            // The extra key must match the one written in buildIntent; a missing extra means plain
            // password retrieval.
            mIsSetEditPwd = intent.getBooleanExtra("extra_if_set_new_pwd", false);
        }

        // The mode plus whether the user already has a password pick the first page.
        // Set-new-password mode without a password skips straight to setting one. It uses the
        // stored phone and area code and a null auth code.
        boolean ifSetPwd = BTEngine.singleton().getSpMgr().getUserSp().getUserSetPwd();
        if (mIsSetEditPwd) {
            if (ifSetPwd) {
                showRetrievePasswordFragment();
            } else {
                UserBasicData userBasicData = BTEngine.singleton().getSpMgr().getUserSp().getUser();
                showSetPwdFragment(userBasicData.getPhone(),null, userBasicData.getAreaCode());
            }
        } else {
            showRetrievePasswordFragment();
        }
    }

    public static Intent buildIntent(Context context,boolean isSetPwd){
        Intent intent = new Intent(context,RetrievePasswordActivity.class);
        // Read back in initViews under the same key.
        intent.putExtra("extra_if_set_new_pwd", isSetPwd);
        return intent;
    }

}
