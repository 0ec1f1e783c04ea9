/*
 * Hosts a login flow in which PhoneInputFragment, PasswordLoginFragment and CheckCodeFragment take
 * turns in R.id.login_container. When the activity is recreated with saved state, every fragment
 * the manager restored is removed first, so the flow always restarts at phone input with new
 * instances. Each show method hides or removes the other fragments in one transaction and records
 * the visible page in mNowFragment, which drives back navigation. onResume starts BTEngine
 * authentication while it is missing, and onDestroy unregisters the login timer listener.
 */
package com.dw.edu.maths.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.fragment.CheckCodeFragment;
import com.dw.edu.maths.login.fragment.PasswordLoginFragment;
import com.dw.edu.maths.login.fragment.PhoneInputFragment;
import com.dw.edu.maths.login.fragment.RetrievePasswordFragment;

/**
 * @Desc 登陆页面
 *
 */
public class LoginActivity extends BaseActivity {
    //密码登陆
    public PasswordLoginFragment passwordLoginFragment;
    //手机号输入验证
    public PhoneInputFragment phoneInputFragment;
    //验证码输入
    public CheckCodeFragment checkCodeFragment;
    //当前所在的Fragment
    public BaseFragment mNowFragment;
    //用于处理页面跳转到其他页面时，解决需要焦点的问题
    public View mFocusView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mFocusView = findViewById(R.id.focus_view);
        // After recreation the fragment fields are null, so restored fragments would otherwise
        // stay in the container under the newly added ones and could not be shown, hidden or
        // removed through those fields.
        if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    restored.remove(fragment);
                }
            }
            restored.commitAllowingStateLoss();
        }


        //初始Fragment显示的页面
        getIntent();
        // Always opens on phone input with an empty phone number.
        showPhoneInputFragment("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Authentication is retried on every resume until isAuth reports true.
        if (!BTEngine.singleton().isAuth()) {
            BTEngine.singleton().doAuth(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the login timer listener so it no longer points at this destroyed activity.
        BTEngine.singleton().getLoginMgr().unRegisterTimerListener();
    }

    @Override
    public void onBackPressed() {
        // Back from the code page clears the typed code before going back to phone input, so a
        // return visit starts empty.
        if (mNowFragment instanceof CheckCodeFragment) {
            ((CheckCodeFragment) mNowFragment).clearCode();
            showPhoneInputFragment("");
        } else if (mNowFragment instanceof RetrievePasswordFragment) {
            showPasswdLoginFragment("");
        } else {
            // Back from phone input or password login closes the activity.
            finish();
        }
    }

    /**
     * Hides the keyboard by moving focus to the hidden focus view for touches that no child view
     * consumes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //页面跳转的时候 焦点要先获取
        mFocusView.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);
        return super.onTouchEvent(event);
    }

    /**
     * 用于控制显示密码登录Fragment
     */
    public void showPasswdLoginFragment(String phoneNum) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (phoneInputFragment != null && phoneInputFragment.isAdded()) {
            // Password login and phone input replace each other by removal, while the code page is
            // only hidden, so its instance and view survive.
            transaction.remove(phoneInputFragment);
        }

        if (checkCodeFragment != null && checkCodeFragment.isAdded()) {
            transaction.hide(checkCodeFragment);
        }

        if (passwordLoginFragment == null) {
            passwordLoginFragment = PasswordLoginFragment.newInstance();
        }

        // The phone is passed on every show. Calls from back navigation pass an empty string.
        passwordLoginFragment.setPhone(phoneNum);

        if (passwordLoginFragment.isAdded()) {
            transaction.show(passwordLoginFragment);
        } else {
            transaction.add(R.id.login_container, passwordLoginFragment);
        }
        transaction.commitAllowingStateLoss();
        mNowFragment = passwordLoginFragment;
    }

    public void showPhoneInputFragment(String phoneNum) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (passwordLoginFragment != null && passwordLoginFragment.isAdded()) {
            transaction.remove(passwordLoginFragment);
        }

        if (checkCodeFragment != null && checkCodeFragment.isAdded()) {
            transaction.hide(checkCodeFragment);
        }

        if (phoneInputFragment == null) {
            phoneInputFragment = PhoneInputFragment.newInstance();
        }

        phoneInputFragment.setPhone(phoneNum);

        if (phoneInputFragment.isAdded()) {
            transaction.show(phoneInputFragment);
        } else {
            transaction.add(R.id.login_container, phoneInputFragment);
        }
        transaction.commitAllowingStateLoss();
        mNowFragment = phoneInputFragment;
    }

    /**
     * 用于控制显示验证码输入Fragment
     */
    public void showCheckCodeFragment(String areaCode, String phone, boolean userExist, int comeFrom) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (passwordLoginFragment != null && passwordLoginFragment.isAdded()) {
            transaction.hide(passwordLoginFragment);
        }

        if (phoneInputFragment != null && phoneInputFragment.isAdded()) {
            transaction.hide(phoneInputFragment);
        }

        // comeFrom is applied only when the fragment is first created. Later calls pass only the
        // area code, phone and user-exists flag through setData.
        if (checkCodeFragment == null) {
            checkCodeFragment = CheckCodeFragment.newInstance(areaCode, phone, userExist, comeFrom);
        } else {
            // A reused fragment keeps the comeFrom it was created with.
            checkCodeFragment.setData(areaCode, phone, userExist);
        }

        if (checkCodeFragment.isAdded()) {
            transaction.show(checkCodeFragment);
        } else {
            transaction.add(R.id.login_container, checkCodeFragment);
        }
        // commitAllowingStateLoss lets the switch run even after the state has been saved;
        // mNowFragment is set before the asynchronous commit runs.
        transaction.commitAllowingStateLoss();
        mNowFragment = checkCodeFragment;
    }

    /**
     * Takes no extras; every start goes through the same onCreate path to phone input.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }
}
