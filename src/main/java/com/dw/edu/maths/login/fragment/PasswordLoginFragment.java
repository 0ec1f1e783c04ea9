/*
 * Runs the phone-and-password login screen, hosted by LoginActivity. Tapping login reads the
 * phone, password and area code into fields and sends a login request. Every request's id is
 * stored in a field, and each message receiver acts only on the reply whose id matches, then
 * resets that field to zero. Some login failures open a dialog offering code login. Accepting it
 * runs a chain: auth if needed, then phone validation, then sending a verify code, then handing
 * the phone, area code and mUserExist to the activity's check-code fragment.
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
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.CountryCodeActivity;
import com.dw.edu.maths.login.LoginActivity;
import com.dw.edu.maths.login.RetrievePasswordActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.VisibleEditText;
import com.dw.edu.maths.web.Help;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Id of the pending login request; zero means none is pending, and the "/user/login" receiver
     * ignores any reply whose id differs.
     */
    public int mRequestId = 0;
    /**
     * Ids for the code-login chain, in the order auth, validate, then send code; each is zeroed
     * when its reply arrives, so a non-zero value marks a request still in flight.
     */
    public int validateId = 0, sendCodeId = 0, mAuthRequestId = 0;
    public LoginActivity mLoginActivity;

    public TextView mAreaCodeTv;
    public EditText etPhone;
    public ImageView ivClear;
    public VisibleEditText mVisibleEditText;
    /**
     * Captured from the views at login click and reused by the code-login chain, so the dialog
     * path works on the values of the failed login.
     */
    public String mPhone;
    public String mAreaCode;
    /**
     * Set from the validate reply: true only when its arg1 is 2012, otherwise false; it is passed
     * on to requestSendVerifyCode and the check-code fragment.
     */
    public boolean mUserExist;
    /**
     * Set by setPhone and cleared in onResume once the number has been written into the field.
     */
    private boolean mPhonePending;

    /**
     * May be called before the view exists, so the number is only stored here and applied on a
     * later onResume.
     */
    public void setPhone(String phone) {
        mPhone = phone;
        mPhonePending = true;
    }

    public static PasswordLoginFragment newInstance() {
        Bundle args = new Bundle();

        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LoginActivity; any other context makes this cast throw
        // ClassCastException.
        mLoginActivity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        mVisibleEditText = (VisibleEditText) findViewById(R.id.et_password);
        ivClear = (ImageView) findViewById(R.id.img_phone_clear);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown whenever the field has text and hidden when it is
                // emptied.
                if (!TextUtils.isEmpty(s.toString())) {
                    ViewUtils.setViewVisible(ivClear);
                } else {
                    ViewUtils.setViewInVisible(ivClear);
                }
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Together with the text watcher, this keeps the clear icon visible only while the
                // field has both focus and text.
                if (hasFocus) {
                    if (etPhone != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                        ViewUtils.setViewVisible(ivClear);
                    }
                } else {
                    ViewUtils.setViewInVisible(ivClear);
                }
            }
        });

        mAreaCodeTv = (TextView) findViewById(R.id.tv_country_code);
        mAreaCodeTv.setOnClickListener(this);

        findViewById(R.id.tv_message_login).setOnClickListener(this);//验证码登录
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        ivClear.setOnClickListener(this);
        findViewById(R.id.server_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                Intent intent = Help.buildIntent(getContext(), getString(R.string.str_qbb_server_raw2), "https://static.example/cnt0/h5/0/168HcwmGH/1554809019416.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.server_tv4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                Intent intent = Help.buildIntent(getContext(), getString(R.string.str_qbb_server_raw4), "https://static.example/cnt0/h5/0/167SVxroO/1554806515797.html");
                startActivity(intent);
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
        // The phone field takes focus, but both soft keyboards are hidden, so the screen opens
        // without a keyboard.
        etPhone.requestFocus();

        KeyBoardUtils.hideSoftKeyBoard(etPhone);
        KeyBoardUtils.hideSoftKeyBoard(mVisibleEditText);
        mVisibleEditText.clearEtFocus();

        // If the fragment is not visible yet, mPhonePending stays true and the number is applied
        // on a later resume.
        if (mPhonePending && isVisible() && !TextUtils.isEmpty(mPhone)) {
            mPhonePending = false;
            etPhone.setText(mPhone);
            // Places the caret after the last digit so the user can keep typing.
            etPhone.setSelection(mPhone.length());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The non-zero check stops a reply without an id (read as 0) from matching while
                // no login is pending (mRequestId also 0).
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        long mCurrentUID = BTEngine.singleton().getUserMgr().getUID();
                        Intent intent = MainTabActivity.buildIntent(getContext(), mCurrentUID, true);
                        startActivity(intent);
                        finish();
                    } else {
                        // Failure codes are routed as follows. 2006 opens the account-invalid
                        // dialog. Other codes of 1000 or more, except 2005, 1004 and 1009, open
                        // the switch-to-code-login dialog; for example, 2003 takes that path. 1004
                        // shows the generic login-failed tip. 2005, 1009 and codes below 1000 go
                        // to showError with the code.
                        if (msg.arg1 >= 1000
                                && msg.arg1 != 2005
                                && msg.arg1 != 1004
                                && msg.arg1 != 1009) {
                            if (msg.arg1 == 2006) {
                                showCodeLoginDialog(R.string.account_invalid_tips);
                            } else {
                                showCodeLoginDialog(R.string.str_pwd_error_to_code_log);
                            }
                        } else {
                            if (msg.arg1 == 1004)
                                CommonUI.showTipInfo(getContext(), R.string.str_login_failed);
                            else
                                CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mAuthRequestId) {
                    mAuthRequestId = 0;
                    // On auth success the wait dialog stays open, because the chain continues with
                    // phone validation under validateId.
                    if (isMessageOK(msg)) {
                        validateId = BTEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone, mAreaCode);
                    } else {
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(), getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == validateId) {
                    validateId = 0;
                    hideWaitDialog();
                    // 2012: the phone number already belongs to a user
                    if (isMessageOK(msg) || msg.arg1 == 2012) {
                        mUserExist = msg.arg1 == 2012;

                        // When the countdown for this phone has finished, a new code is requested.
                        // Otherwise no code is sent and the check-code fragment opens at once.
                        if (BTEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                            sendCodeId = BTEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone, mAreaCode, mUserExist);
                        } else {
                            showCheckCodeFragment();
                        }
                    } else if (msg.arg1 < 1000) {
                        CommonUI.showError(getContext(), msg.arg1);
                    } else {
                        CommonUI.showFastTipInfo(getContext(),
                                R.string.please_input_valid_phone_num);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == sendCodeId) {
                    sendCodeId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        showCheckCodeFragment();
                    } else {
                        // Prefers the server's error text and falls back to the numeric code when
                        // that text is empty.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);

        switch (v.getId()) {
            case R.id.img_phone_clear:
                etPhone.setText("");
                break;
            case R.id.btn_login:  //密码登录
                // Checks run in order, phone then password. Only the first empty field is
                // reported, and no request is sent.
                if (TextUtils.isEmpty(etPhone.getText())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_phone_number_empty);
                    break;
                }
                if (TextUtils.isEmpty(mVisibleEditText.getInputText())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_password_empty);
                    break;
                }

                mPhone = etPhone.getText().toString();
                String password = mVisibleEditText.getInputText();
                mAreaCode = mAreaCodeTv.getText().toString();
                // The label shows the code with a leading "+". For example, "+86" becomes "86"
                // before it is stored and sent with the login.
                if (mAreaCode.startsWith("+")) {
                    mAreaCode = mAreaCode.substring(1);
                }

                // This wait dialog is closed by the "/user/login" receiver once the reply with the
                // matching id arrives.
                showBTWaittingDialog(false);

                mRequestId = BTEngine.singleton().getLoginMgr().login(mPhone, password, mAreaCode);
                break;
            case R.id.tv_country_code:  //选择地区号
                // Request code 170 is matched in onActivityResult to pick up the chosen area code.
                startActivityForResult(CountryCodeActivity.buildIntent(getContext()), 170);
                break;
            case R.id.tv_forgot_password: //忘记密码
                startActivity(RetrievePasswordActivity.buildIntent(getContext(), false));
                break;
            case R.id.tv_message_login: //验证码登录
                if (mLoginActivity != null) {
                    // Passes whatever is typed, even an empty string, to the code-login screen so
                    // the number carries over.
                    mPhone = etPhone.getText().toString();
                    mLoginActivity.showPhoneInputFragment(mPhone);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 170 with data is used. An empty code leaves the label
        // unchanged, but mAreaCode still takes the empty value until the next login click re-reads
        // the label.
        if (resultCode == Activity.RESULT_OK && requestCode == 170 && data != null) {
            mAreaCode = data.getStringExtra("extra_code");
            if (!TextUtils.isEmpty(mAreaCode)) {
                // The label is formatted from a resource, and the login click reads it back and
                // strips a leading "+".
                mAreaCodeTv.setText(getString(R.string.areaCode_format_text, mAreaCode));
            }
        }
    }

    /**
     * On the positive button, an already-authenticated engine goes straight to phone validation.
     * Otherwise auth runs first, and the "/auth" receiver starts validation when it succeeds. The
     * zero checks stop a second tap from sending a duplicate request while one is pending. The
     * negative button does nothing.
     */
    public final void showCodeLoginDialog(int stringId) {
        BTDialogV2.showCommonDialog(getContext(), R.string.str_prompt, stringId, R.layout.bt_custom_hdialog, true,
                R.string.str_good, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showWaitDialog();
                        if (BTEngine.singleton().isAuth()) {
                            if (validateId == 0) {
                                validateId = BTEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone, mAreaCode);
                            }
                        } else {
                            if (mAuthRequestId == 0) {
                                mAuthRequestId = BTEngine.singleton().doAuth(getContext());
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Does nothing if the fragment is not attached to a LoginActivity.
     */
    public final void showCheckCodeFragment() {
        if (mLoginActivity != null) {
            mLoginActivity.showCheckCodeFragment(mAreaCode, mPhone, mUserExist, CheckCodeFragment.SOURCE_FROM_LOGIN);
        }
    }

    @Override
    public String getPageName() {
        return "Math_Login_PwdLogin";
    }
}
