/*
 * Collects a phone number and country calling code on the login screen, then runs a chain of
 * requests that ends on the verification-code screen: authorization if needed, phone validation,
 * sending a code, and finally LoginActivity.showCheckCodeFragment. Each pending request keeps its
 * id in a field, where 0 means idle. The matching message receiver checks that id and resets it to
 * 0, which ties each asynchronous result to the request this fragment made. The area code comes
 * from CountryCodeActivity through request code 170. The number field is prefilled from the
 * persisted, PwdMaker-encoded last phone, and in onResume from mPhone.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.CountryCodeActivity;
import com.dw.edu.maths.login.LoginActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.PwdMaker;
import com.dw.edu.maths.web.Help;

public class PhoneInputFragment extends BaseFragment {
    public TextView mRegionCodeTv;
    public EditText mPhoneNumEdit;
    /**
     * Set in onAttach by casting the host context, so the fragment only works inside a
     * LoginActivity; any other host fails with a ClassCastException.
     */
    public LoginActivity mLoginActivity;
    public Button nextBtn;
    public ImageView mClearIv;
    /**
     * Trimmed number read from the field when next or the password link is tapped, or set from
     * outside through setPhone; it is written back into the field in onResume.
     */
    public String mPhone;

    /**
     * True only when validation answered with code 2012; it is passed on to the send-code request
     * and to the check-code screen.
     */
    public boolean userExist;
    /**
     * Kept without a leading "+"; the "+" is added only for display in mRegionCodeTv.
     */
    public String mAreaCode = "86";
    /**
     * This and the two ids below hold the id returned by the engine for a pending request, or 0
     * when none is pending.
     */
    public int validateId = 0;
    public int sendCodeId = 0;
    public int mAuthRequestId = 0;

    public static PhoneInputFragment newInstance() {
        Bundle args = new Bundle();
        PhoneInputFragment fragment = new PhoneInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the value; the field shows it on the next onResume while the fragment is
     * visible.
     */
    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoginActivity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_input, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNumEdit = (EditText) findViewById(R.id.et_phone_number);
        mClearIv = (ImageView) findViewById(R.id.img_phone_clear);
        nextBtn = (Button) findViewById(R.id.btn_login_next);
        findViewById(R.id.tv_login_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mLoginActivity != null) {
                    // Hands the current trimmed text to the password screen, so switching login
                    // modes keeps the typed number.
                    mPhone = mPhoneNumEdit.getText().toString().trim();
                    mLoginActivity.showPasswdLoginFragment(mPhone);
                }
            }
        });

        mRegionCodeTv = (TextView) findViewById(R.id.tv_country_code);
        mRegionCodeTv.setText("+" + mAreaCode);
        mRegionCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                Intent intent = CountryCodeActivity.buildIntent(getContext());
                // Request code 170 must match the check in onActivityResult, or the picked code is
                // ignored.
                startActivityForResult(intent, 170);
            }
        });

        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the field has text; clearing it through the
                // icon lands here and hides it again.
                if (!TextUtils.isEmpty(editable.toString())){
                    ViewUtils.setViewVisible(mClearIv);
                }else {
                    ViewUtils.setViewInVisible(mClearIv);
                }
            }
        });

        String lastPhone = BTEngine.singleton().getSpMgr().getPersistSp().getCurrentUserPhone();
        if (!TextUtils.isEmpty(lastPhone)) {
            // The stored value is encoded, so it is decoded first; a failed or empty decode leaves
            // the field empty.
            String phone = PwdMaker.decodePhone(lastPhone);
            if (!TextUtils.isEmpty(phone)) {
                mPhoneNumEdit.setText(phone);
                // Puts the cursor after the last character, e.g. selection 11 for an 11-digit
                // number.
                mPhoneNumEdit.setSelection(phone.length());
            }
        }

        //处理mClearIv
        mPhoneNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus shows the icon only if there is text; losing focus always hides
                // it, which is why the next button clears focus.
                if (b){
                    if (mPhoneNumEdit != null && !TextUtils.isEmpty(mPhoneNumEdit.getText().toString())){
                        ViewUtils.setViewVisible(mClearIv);
                    }
                }else {
                    ViewUtils.setViewInVisible(mClearIv);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                //清除焦点，让mClearIv隐藏掉
                mPhoneNumEdit.clearFocus();
                if (mPhoneNumEdit != null) {
                    mPhone = mPhoneNumEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(mAreaCode)) {
                        // Strips any "+", e.g. "+852" becomes "852", before the code is sent to
                        // the server.
                        mAreaCode = mAreaCode.replace("+", "");
                    }
                    if (TextUtils.isEmpty(mPhone)) {
                        CommonUI.showTipInfo(getContext(), R.string.err_phone_number_empty);
                    } else {
                        // The wait dialog stays up until a receiver below hides it on the final
                        // result or on an error.
                        showWaitDialog();
                        // Without authorization, auth runs first and the /auth receiver starts
                        // validation with the same mPhone and mAreaCode. The id checks keep
                        // repeated taps from firing a second request while one is pending.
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
                }
            }
        });

        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                mPhoneNumEdit.setText("");
            }
        });

        findViewById(R.id.server_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Opens an in-app help page with a fixed title string and web address; the handler
                // below works the same way.
                Intent intent = Help.buildIntent(getContext(),getString(R.string.str_qbb_server_raw2),"https://static.example/cnt0/h5/0/168HcwmGH/1554809019416.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.server_tv4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                Intent intent = Help.buildIntent(getContext(),getString(R.string.str_qbb_server_raw4),"https://static.example/cnt0/h5/0/167SVxroO/1554806515797.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_login_server);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is used; an empty extra_code keeps the previous area code.
        if (requestCode == 170 && resultCode == Activity.RESULT_OK && data != null) {
            String region = data.getStringExtra("extra_code");
            if (!TextUtils.isEmpty(region)) {
                mAreaCode = region;
                mRegionCodeTv.setText("+" + region);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every receiver acts only when the message carries this fragment's nonzero pending id, so
        // responses to other screens' requests are ignored.
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                if (requestId != 0 && requestId == mAuthRequestId) {
                    mAuthRequestId = 0;
                    // On success the dialog is left shown, because validation's receiver hides it
                    // when the chained request finishes.
                    if (isMessageOK(msg)) {
                        validateId = BTEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone, mAreaCode);
                    }else {
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(),getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/validate",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle args = msg.getData();
                        int requestId = args.getInt("requestId", 0);
                        if (requestId != 0 && requestId == validateId) {
                            validateId = 0;
                            hideWaitDialog();
                            if (!isMessageOK(msg)) {
                                // Error routing: 2012 falls through and is treated as an existing
                                // user. Any other code below 1000, e.g. 500, goes to the generic
                                // error display. Any other code of 1000 or more shows the
                                // invalid-number tip.
                                int arg = msg.arg1;
                                // 2012: the user already exists, which still continues to the code step
                                if (arg != 2012) {
                                    if (arg < 1000) {
                                        CommonUI.showError(getContext(), msg.arg1);
                                        return;
                                    }
                                    CommonUI.showFastTipInfo(getContext(),
                                            R.string.please_input_valid_phone_num);
                                    return;
                                }
                            }
                            userExist = msg.arg1 == 2012;
                            // If this phone's resend countdown has ended, a new code is requested.
                            // Otherwise a recent code is still valid and the check screen opens
                            // without sending again.
                            if (BTEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                                sendCodeId = BTEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone,
                                        mAreaCode, userExist);
                            } else {
                                showCheckCodeFragment();
                            }
                        }
                    }
                });
        // 验证码发送结果
        registerMessageReceiver("/identification/phone/cert/code/send",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle args = msg.getData();
                        int requestId = args.getInt("requestId", 0);
                        if (requestId != 0 && requestId == sendCodeId) {
                            sendCodeId = 0;
                            hideWaitDialog();
                            // On success the send result moves on to the check-code screen.
                            if (isMessageOK(msg)) {
                                showCheckCodeFragment();
                            } else {
                                // On failure the server's error text is preferred, and the numeric
                                // error code is used only when that text is empty.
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
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume. The field is refilled from mPhone only while
        // visible, so a number given through setPhone replaces what was typed.
        KeyBoardUtils.hideSoftKeyBoard(mPhoneNumEdit);
        if (isVisible() && !TextUtils.isEmpty(mPhone)) {
            mPhoneNumEdit.setText(mPhone);
            mPhoneNumEdit.setSelection(mPhone.length());
        }
    }

    public final void showCheckCodeFragment() {
        if (mLoginActivity != null) {
            // Passes the area code without "+", the trimmed phone and the existence flag, marked
            // as coming from login.
            mLoginActivity.showCheckCodeFragment(mAreaCode, mPhone,
                    userExist, CheckCodeFragment.SOURCE_FROM_LOGIN);
        }
    }

    @Override
    public String getPageName() {
        // Fixed identifier returned as this screen's page name.
        return "Math_Login_PhoneInput";
    }
}
