/*
 * Collects a new password twice, checks it on the device, and then sends either a set-password
 * request or a reset-and-login request through UserEngine. The fields filled by newInstance are
 * read back in onViewCreated. mIsSetPwd and the getUserSetPwd() flag in the user's saved settings
 * together choose the title, the button text and which request is sent. Each request id doubles as
 * an in-flight guard: a nonzero id blocks resending, and the matching listener in
 * onRegisterMessageReceiver reacts only to a reply with that id, then clears it. A successful
 * reset opens the main tab page for the current uid before closing; a successful set only closes.
 */
package com.dw.edu.maths.eduuser.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.VisibleEditText;

public class SetPasswordFragment extends BaseFragment {

    /**
     * Zero means no request of that kind is pending; the click handler stores the id that
     * UserEngine returns, and the reply listener resets it to zero.
     */
    public int mResetPwdRequestId = 0;
    public int mSetPwdRequestId = 0;
    public String mPhone;
    public String mCode;
    public String mAreaCode;
    public boolean mIsSetPwd;
    public RetrievePasswordActivity mRetrievePwdActivity;
    public String mPwdStr;
    public String mConfirmPwdStr;

    /**
     * The bundle keys written here must match the ones read in onViewCreated, or the fields
     * silently keep their defaults.
     */
    public static SetPasswordFragment newInstance(String phone, String code, String areaCode, boolean isSetPwd) {
        Bundle args = new Bundle();
        SetPasswordFragment fragment = new SetPasswordFragment();
        args.putString("extra_phone", phone);
        args.putString("extra_code", code);
        args.putString("extra_area_code", areaCode);
        args.putBoolean("extra_set_pwd", isSetPwd);
        fragment.setArguments(args);
        return fragment;
    }

    public VisibleEditText etInputNewPsd, etConfirmPsd;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RetrievePasswordActivity; any other activity makes this cast throw
        // ClassCastException.
        mRetrievePwdActivity = (RetrievePasswordActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, the phone, code and area code stay null and mIsSetPwd stays false, so
        // the page shows the set-password strings and a confirm goes down the reset path with null
        // values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPhone = arguments.getString("extra_phone");
            mCode = arguments.getString("extra_code");
            mAreaCode = arguments.getString("extra_area_code");
            mIsSetPwd = arguments.getBoolean("extra_set_pwd");

        }
        etInputNewPsd = (VisibleEditText) findViewById(R.id.et_input_new_psd);
        etConfirmPsd = (VisibleEditText) findViewById(R.id.et_confirm_psd);
        etInputNewPsd.setOtherEditField(etConfirmPsd);
        etConfirmPsd.setOtherEditField(etInputNewPsd);
        etInputNewPsd.requestFocus();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        String titleText, btnText;
        // Only the case where mIsSetPwd is true and the user already has a password shows the
        // modify strings; both other cases show the plain set-password title and confirm text.
        if (mIsSetPwd) {
            if (UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd()) {
                titleText = getString(R.string.modify_pwd);
                btnText = getString(R.string.complete_modify);
            } else {
                titleText = getString(R.string.str_set_pwd);
                btnText = getString(R.string.str_confirm);
            }
        } else {
            titleText = getString(R.string.str_set_pwd);
            btnText = getString(R.string.str_confirm);
        }
        tvTitle.setText(titleText);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(btnText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Checks run in this order and the first failure shows a tip and sends nothing:
                // empty first field, empty second field, mismatch, then length. For example,
                // "abc12" typed twice passes the first three checks and stops at the length check,
                // because 5 < 6.
                mPwdStr = etInputNewPsd.getInputText();
                mConfirmPwdStr = etConfirmPsd.getInputText();
                if (TextUtils.isEmpty(mPwdStr)) {
                    CommonUI.showTipInfo(getContext(), R.string.toast_input_new_password);
                } else if (TextUtils.isEmpty(mConfirmPwdStr)) {
                    CommonUI.showTipInfo(getContext(), R.string.hint_input_new_password_again);
                } else if (!mPwdStr.equals(mConfirmPwdStr)) {
                    CommonUI.showTipInfo(getContext(), R.string.password_unequal);
                } else if (mPwdStr.length() < 6) {
                    // 密码合法性检测（长度）
                    CommonUI.showTipInfo(getContext(), R.string.pwd_length_not_enough);
                } else {
                    // The flag is read again at tap time. A new password is set directly only when
                    // this page was opened for setting and the user has none yet; every other
                    // case, including modifying an existing password, goes through reset-and-login
                    // with the phone, code and area code.
                    boolean isSetPwd = UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd();
                    if (mIsSetPwd && !isSetPwd) {
                        // Taps while a request is still pending are ignored, because the id is
                        // cleared only when its reply arrives.
                        if (mSetPwdRequestId == 0) {
                            mSetPwdRequestId = UserEngine.singleton().getUserMgr().setNewPwd(mPwdStr);
                        }
                    } else {
                        if (mResetPwdRequestId == 0) {
                            mResetPwdRequestId = UserEngine.singleton().getLoginMgr().resetPwdandLogin(mPhone, mCode, mPwdStr, mConfirmPwdStr,mAreaCode);
                        }
                    }
                }
            }
        });

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftView) {
                mRetrievePwdActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/phone/pwdreset/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                // The id is read with a default of 0 and checked against 0, so a reply with no
                // data or no id never matches, even while no request is pending.
                if (requestId != 0 && requestId == mResetPwdRequestId) {
                    mResetPwdRequestId = 0;
                    if (isMessageOK(msg)) {
                        // The uid is read only after the reset reply reports success, so it
                        // belongs to the account that was just logged in.
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        new BTUrlHelper(SetPasswordFragment.this).goToMainTabPage(uid, true, -1);
                        finish();
                    } else {
                        // The server's error text is shown when present; otherwise the numeric
                        // code in arg1 is passed to showError.
                        if (TextUtils.isEmpty(getErrorInfo(msg)))
                            CommonUI.showError(getContext(), msg.arg1);
                        else
                            CommonUI.showTipInfo(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/user/password/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == mSetPwdRequestId) {
                    mSetPwdRequestId = 0;
                    // Success closes the page and a failure shows the error. In every case the id has
                    // already been cleared so another tap can resend.
                    if (isMessageOK(msg)) {
                        finish();
                    } else {
                        if (TextUtils.isEmpty(getErrorInfo(msg)))
                            CommonUI.showError(getContext(), msg.arg1);
                        else
                            CommonUI.showTipInfo(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String getPageName() {
        // A fixed page name is returned whichever mode the page is in.
        return "Math_Pwd_SetNew";
    }
}
