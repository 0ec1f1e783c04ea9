/*
 * Handles the phone-number step that comes before a verification code, for both forgotten-password
 * and set-password use. Tapping next either starts auth or, if the engine is already authed,
 * validates the phone. An /auth success then chains to validation, and the validation reply
 * decides whether to request a code or go straight to the check-code page. A send-code reply also
 * moves to the check-code page through the host activity's showCheckCodeFragment. Each of the
 * three request ids is nonzero only while its reply is pending; that blocks duplicate requests and
 * lets each listener ignore foreign replies. mSetEditPwd, read in loadData, switches between a
 * locked phone field prefilled from the user's data and an editable field with a clear button and
 * an area-code picker.
 */
package com.dw.edu.maths.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.dto.identification.IdentValidationCodeRes;
import com.dw.edu.maths.dto.user.UserBasicData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.CountryCodeActivity;
import com.dw.edu.maths.login.RetrievePasswordActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.TitleBarV1;

/**
 * 忘记密码/设置密码 填写手机号界面
 */
public class RetrievePasswordFragment extends BaseFragment {
    /**
     * Set in onAttach by a cast, so the host must be a RetrievePasswordActivity; it is used for
     * back navigation and for moving to the check-code step.
     */
    public RetrievePasswordActivity mRetrievePwdActivity;
    public int mAuthRequestId = 0;
    public int validateId = 0;
    public int sendCodeId = 0;

    public boolean mSetEditPwd;

    public EditText etPhone;
    public ImageView ivClear;
    public TextView mNextBtn;
    public View mSubTitle;
    public TextView mTvAreaCode;
    public String mPhone;
    /**
     * Set from the validation reply, where code 2012 means the phone is already registered. It is
     * passed both to the send-code request and to the check-code page.
     */
    public boolean mUserExist;
    public String mAreaCode;
    public TextView mTvTitle;


    /**
     * The flag is stored under a key that loadData reads back, with true as the default there when
     * the key is missing.
     */
    public static RetrievePasswordFragment newInstance(boolean setEditPwd) {
        Bundle args = new Bundle();
        RetrievePasswordFragment fragment = new RetrievePasswordFragment();
        args.putBoolean("extra_is_set_new_pwd", setEditPwd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mRetrievePwdActivity = (RetrievePasswordActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_retrieve_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden each time the page resumes, including on return from the
        // area-code picker.
        KeyBoardUtils.hideSoftKeyBoard(etPhone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 170 is the request code used when the area-code view opens CountryCodeActivity. The
        // chosen code may arrive with a leading "+", which the next-button handler strips before
        // any request.
        if (resultCode == Activity.RESULT_OK && requestCode == 170
                && data != null) {
            mAreaCode = data.getStringExtra("extra_code");
            mTvAreaCode.setText(String.format(getString(R.string.areaCode_format_text), mAreaCode));
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == mAuthRequestId) {
                    mAuthRequestId = 0;
                    if (isMessageOK(msg)) {
                        // On auth success the chain continues straight into phone validation with
                        // the phone and area code captured at the tap. The wait dialog stays up,
                        // because only the validation reply hides it.
                        validateId = BTEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone,mAreaCode);

                    } else {
                        // A failed auth ends the chain here, so the dialog is hidden and the
                        // server's error text is shown.
                        hideWaitDialog();
                        CommonUI.showTipInfo(RetrievePasswordFragment.this.getContext(), getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == validateId) {
                    validateId = 0;
                    hideWaitDialog();
                    if (!isMessageOK(msg)) {
                        // 2012 表示手机号已注册，继续发送验证码
                        if (msg.arg1 != 2012) {
                            // Failures with a code below 1000 go to showError with that code. Any
                            // other failure except 2012 shows the invalid-phone tip. For example,
                            // 500 goes to showError, while a code of 1000 or more that is not 2012
                            // shows the tip.
                            if(msg.arg1 < 1000){
                                CommonUI.showError(getContext(), msg.arg1);
                                return;
                            }
                            CommonUI.showFastTipInfo(RetrievePasswordFragment.this.getContext(), R.string.please_input_valid_phone_num);
                            return;
                        }
                    }
                    // A successful reply whose arg1 is not 2012 also reaches this line and leaves
                    // mUserExist false.
                    mUserExist = (msg.arg1 == 2012 ? true : false);
                    // A new code is requested only when isCountDownFinish reports true for this
                    // phone. Otherwise the page moves straight to code entry without sending
                    // another code.
                    if (BTEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                        sendCodeId = BTEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone, mAreaCode, mUserExist);
                    } else {
                        intoCheckCodePage();
                    }
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == sendCodeId) {
                    sendCodeId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        // A null result object is ignored, so the page then stays where it is with
                        // the dialog already hidden.
                        IdentValidationCodeRes identValidationCodeRes = (IdentValidationCodeRes) msg.obj;
                        if (identValidationCodeRes != null) {
                            // A null isRegister is treated like true and opens the check-code
                            // page. Only an explicit false shows the not-registered toast, and the
                            // user stays on this page.
                            Boolean isRegister = identValidationCodeRes.getIsRegister();
                            if (isRegister!=null) {
                                if (isRegister) {
                                    //手机号已注册，跳转到填充验证码界面
                                    intoCheckCodePage();
                                } else {
                                    /* 如果手机号没注册，提示：该手机号还没有注册 */
                                    if(getActivity()!=null){
                                        ToastUtils.show(getActivity(), R.string.phone_not_register);
                                    }
                                }
                            }else{
                                intoCheckCodePage();
                            }

                        }

                    } else {
                        // The server's error text takes precedence, and the numeric code in arg1
                        // is the fallback.
                        if (!TextUtils.isEmpty(getErrorInfo(msg)))
                            CommonUI.showError(getContext(),  getErrorInfo(msg));

                        else
                            CommonUI.showError(getContext(),  msg.arg1);
                    }

                }
            }
        });
    }



    @Override
    public String getPageName() {
        // The page name follows the mode chosen in loadData, so it is only meaningful after
        // loadData has run.
        if (mSetEditPwd) {
            return "Math_Pwd_PhoneInput";
        }
        return "Math_ForgetPwd_PhoneInput";
    }

    public final void initViews() {

        mSubTitle = findViewById(R.id.tv_sub_title);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        // 清空按钮
        ivClear = (ImageView) findViewById(R.id.img_phone_clear);

        // 国际区号控件
        mTvAreaCode = (TextView) findViewById(R.id.tv_country_code);
        mTvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The result of this picker comes back through onActivityResult under the same
                // request code, 170.
                startActivityForResult(CountryCodeActivity.buildIntent(getContext()),170);
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                etPhone.setText("");
            }
        });
        mNextBtn = (TextView) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The text is used as typed, without trimming; an empty value stops here before
                // any dialog or request.
                mPhone = etPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    CommonUI.showTipInfo(getContext(), R.string.err_phone_number_empty);
                    return;
                }
                etPhone.clearFocus();
                // 去除区号中的“+”符号
                if (!TextUtils.isEmpty(mAreaCode)) {
                    // Strips the plus sign so that requests carry bare digits; for example, "+852"
                    // becomes "852".
                    mAreaCode = mAreaCode.replace("+","");
                }
                if (TextUtils.isEmpty(mPhone)) {
                    CommonUI.showTipInfo(getContext(), R.string.err_phone_number_empty);
                    return;
                }
                // The dialog is shown even when a matching request is already pending and no new
                // one is sent; the pending reply's listener hides it.
                showWaitDialog();
                // Auth must succeed before validation can run; when auth is needed, the /auth
                // listener starts validation itself.
                if (BTEngine.singleton().isAuth()) {
                    if (validateId == 0) {
                        validateId = BTEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone,mAreaCode);
                    }
                }else{
                    if (mAuthRequestId == 0) {
                        mAuthRequestId = BTEngine.singleton().doAuth(getContext());
                    }
                }

            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_retrieve_title);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftView) {
                mRetrievePwdActivity.onBackPressed();
            }
        });
    }

    /**
     * The null check guards against a reply that arrives before onAttach or after the host
     * reference was never set.
     */
    public final void intoCheckCodePage() {
        if (mRetrievePwdActivity != null) {
            mRetrievePwdActivity.showCheckCodeFragment(mAreaCode,mPhone, mUserExist);
        }
    }

    /**
     * Uses the views found in initViews, so it must run after initViews, as onViewCreated does. If
     * there are no arguments at all, mSetEditPwd stays false and the forgot-password layout is
     * used.
     */
    public final void loadData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSetEditPwd = arguments.getBoolean("extra_is_set_new_pwd", true);
        }
        // 默认区号使用国内区号
        mAreaCode = getString(R.string.china_phone_area_code);
        if (mSetEditPwd) { //设置密码
            mTvTitle.setText(R.string.verify_phone);
            ViewUtils.setViewVisible(mSubTitle);
            mNextBtn.setText(R.string.fetch_verify_code);
            // In set-password mode the phone and area code come from the account and cannot be
            // changed: the field is disabled, the picker is made unclickable, and its drawable is
            // removed.
            etPhone.setEnabled(false);
            mTvAreaCode.setClickable(false);
            mTvAreaCode.setCompoundDrawablesRelative(null,null,null,null);
            ViewUtils.setViewGone(ivClear);
            UserBasicData userData = BTEngine.singleton().getUserMgr().getUserData();
            if (null != userData) {

                // 从userData中获取手机号
                String phone = userData.getPhone();
                if (phone != null) {
                    etPhone.setText(phone);
                    mPhone = phone;
                }
                // 从userData中获取区号
                String areaCode = userData.getAreaCode();
                if (areaCode!=null) {
                    // 显示时带加号
                    mTvAreaCode.setText("+" + areaCode);
                    mAreaCode = areaCode;
                }
            }else {
                // Without user data there is no phone to verify, so the page closes and tells the
                // user the account is invalid.
                finish();
                ToastUtils.show(getContext(), R.string.err_user_invalid_account);
            }
        } else { //忘记密码
            // Only the editable forgot-password mode gets the clear-button logic; in set-password
            // mode the clear button is gone entirely.
            etPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 清空按钮的显示控制逻辑
                    if (!TextUtils.isEmpty(s.toString())) {
                        ViewUtils.setViewVisible(ivClear);
                    } else {
                        // INVISIBLE rather than GONE, so the field's layout does not shift as the
                        // button shows and hides.
                        ViewUtils.setViewInVisible(ivClear);
                    }
                }
            });
            etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) { // 获取焦点时判断清空按钮是否需要显示
                        if (etPhone != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                            ViewUtils.setViewVisible(ivClear);
                        }
                    } else { // 失去焦点时要隐藏
                        ViewUtils.setViewInVisible(ivClear);
                    }
                }
            });
            // The sub-title is made invisible rather than removed, which keeps the same layout
            // spacing as set-password mode.
            mTvTitle.setText(R.string.str_forgot_password);
            ViewUtils.setViewInVisible(mSubTitle);
            mNextBtn.setText(R.string.str_next);
        }
    }

}
