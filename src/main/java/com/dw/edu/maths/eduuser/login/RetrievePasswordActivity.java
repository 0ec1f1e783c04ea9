/*
 * Runs a phone-verification flow as three fragments that take turns in one container:
 * RetrievePasswordFragment, then CheckCodeFragment, then SetPasswordFragment. The mode comes from
 * the "extra_type" extra written by buildIntent, defaulting to 1. Mode 0 sets mIsSetEditPwd, and
 * for it the stored has-set-password flag decides whether the flow starts at phone entry or goes
 * straight to setting a password. Each show method hides or removes the other fragments in one
 * transaction, then records the shown fragment in mCurrentFragment, which onBackPressed reads to
 * choose where to go back.
 */
package com.dw.edu.maths.eduuser.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.dw.core.utils.KeyBoardUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.edubean.user.UserBasicData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.fragment.CheckCodeFragment;
import com.dw.edu.maths.eduuser.login.fragment.RetrievePasswordFragment;
import com.dw.edu.maths.eduuser.login.fragment.SetPasswordFragment;

/**
 * @Desc 找回、重置密码Activity
 *
 */

public class RetrievePasswordActivity extends BaseActivity {
    /**
     * Stays null until initViews shows the first fragment; after that it is updated by every show
     * method.
     */
    public BaseFragment mCurrentFragment;
    //用于处理页面跳转到其他页面时，解决需要焦点的问题
    public View mFocusView;
    public RetrievePasswordFragment mRetrievePasswordFragment;
    public CheckCodeFragment mCheckCodeFragment;
    public SetPasswordFragment mSetPasswordFragment;

    //是否设置更新密码
    public boolean mIsSetEditPwd = false;
    /* 类型 0 已登录 手机号验证 1：忘记密码 2:修改手机号 3 绑定手机号 */
    public int mType = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // In mode 0 without a stored password, the flow opened directly on this page, so there is
        // nothing to go back to and the activity finishes. Every other case returns to phone
        // entry.
        if (mCurrentFragment instanceof SetPasswordFragment) {
            if (mIsSetEditPwd) {
                if (UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd()) {
                    showRetrievePasswordFragment();
                } else {
                    finish();
                }
            } else {
                showRetrievePasswordFragment();
            }

        } else if (mCurrentFragment instanceof CheckCodeFragment) {
            // Back from the code check always returns to phone entry.
            if (mIsSetEditPwd) {
                showRetrievePasswordFragment();
            } else {
                showRetrievePasswordFragment();
            }
        } else {
            // Back from phone entry, or when no fragment has been recorded, closes the activity.
            finish();
        }
    }

    /**
     * A touch that no child view consumes moves focus to the hidden focus view and hides the
     * keyboard. mFocusView is set in initViews, which must run first.
     */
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
        // The set-password page is removed rather than hidden, so the next showSetPwdFragment
        // builds a new instance with fresh arguments.
        if (mSetPasswordFragment != null && mSetPasswordFragment.isAdded()) {
            transaction.remove(mSetPasswordFragment);
        }

        if (mCheckCodeFragment != null && mCheckCodeFragment.isAdded()) {
            transaction.hide(mCheckCodeFragment);
        }

        if (mRetrievePasswordFragment == null) {
            // Created once with the current mType, so a later change to mType does not reach an
            // existing instance.
            mRetrievePasswordFragment = RetrievePasswordFragment.newInstance(mType);
        }

        if (mRetrievePasswordFragment.isAdded()) {
            transaction.show(mRetrievePasswordFragment);
        } else {
            transaction.add(R.id.fragment_container, mRetrievePasswordFragment);
        }
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved. Such a change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        // This is recorded right away even though the commit runs asynchronously, so back handling
        // sees the new page at once.
        mCurrentFragment = mRetrievePasswordFragment;
    }

    /**
     * 用于控制显示验证码输入Fragment
     */
    public void showCheckCodeFragment(String areaCode, String phoneNum, boolean userExist) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mSetPasswordFragment != null && mSetPasswordFragment.isAdded()) {
            transaction.remove(mSetPasswordFragment);
        }

        if (mRetrievePasswordFragment != null && mRetrievePasswordFragment.isAdded()) {
            transaction.hide(mRetrievePasswordFragment);
        }

        if (mCheckCodeFragment == null) {
            // The code type depends on the mode and is fixed at creation.
            if (mType == 0) {
                mCheckCodeFragment = CheckCodeFragment.newInstance(areaCode, phoneNum, userExist, CheckCodeFragment.SOURCE_FROM_SET_PWD);
            } else if (mType == 2) {
                mCheckCodeFragment = CheckCodeFragment.newInstance(areaCode, phoneNum, userExist, CheckCodeFragment.SOURCE_FROM_MODIFY_PHONE);
            } else if (mType == 3) {
                mCheckCodeFragment = CheckCodeFragment.newInstance(areaCode, phoneNum, userExist, CheckCodeFragment.SOURCE_FROM_BIND_PHONE);
            } else {
                // Mode 1, and any mode other than 0, 2 or 3, uses the forget-password source.
                mCheckCodeFragment = CheckCodeFragment.newInstance(areaCode, phoneNum, userExist, CheckCodeFragment.SOURCE_FROM_FORGET_PWD);
            }
        } else {
            // A reused instance gets only the new phone data; its source type stays the one it was
            // created with.
            mCheckCodeFragment.setData(areaCode, phoneNum, userExist);
        }

        if (mCheckCodeFragment.isAdded()) {
            transaction.show(mCheckCodeFragment);
        } else {
            transaction.add(R.id.fragment_container, mCheckCodeFragment);
        }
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

        if (mSetPasswordFragment == null || !mSetPasswordFragment.isAdded()) {
            // Phone, auth code and area code are bound when a new instance is created. A removed
            // instance is replaced so the current values are used.
            mSetPasswordFragment = SetPasswordFragment.newInstance(phoneNum, authCode, areaCode, mIsSetEditPwd);
        }

        // A fresh instance is never added yet, so this show branch is taken only when an already
        // added instance is reused.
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
        // Must be found before any touch reaches onTouchEvent.
        mFocusView = findViewById(R.id.focus_view);

        Intent intent = getIntent();
        if (intent != null){
            mType = intent.getIntExtra("extra_type", 1);
            // Only mode 0 turns on set-edit mode. Without an intent the defaults stay: mode 1,
            // flag false.
            mIsSetEditPwd = mType == 0;
        }

        boolean ifSetPwd = UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd();
        if (mIsSetEditPwd) {
            if (ifSetPwd) {
                showRetrievePasswordFragment();
            } else {
                UserBasicData userBasicData = UserEngine.singleton().getUserSpMgr().getUserSp().getUser();
                // Skips phone entry and code check, passing the stored user's phone and area code
                // with a null auth code. It relies on getUser() returning a user.
                showSetPwdFragment(userBasicData.getPhone(),null, userBasicData.getAreaCode());
            }
        } else {
            showRetrievePasswordFragment();
        }
    }

    /**
     * The type written here is the mode read back by initViews.
     */
    public static Intent buildIntent(Context context,int type){
        Intent intent = new Intent(context,RetrievePasswordActivity.class);
        intent.putExtra("extra_type", type);
        return intent;
    }

}
