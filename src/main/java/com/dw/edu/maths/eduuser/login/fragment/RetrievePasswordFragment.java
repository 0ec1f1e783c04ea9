/*
 * Runs the phone-number step of a flow whose behaviour depends on a type argument: 0 verifies the
 * logged-in user's stored number, 1 starts a forgotten-password reset, 2 changes the number and 3
 * binds one. loadData sets up the screen for the type, and the next button checks the input. If
 * the engine is already authorized, the button sends a phone validation request; if not, it
 * requests auth first. Each server reply arrives on a message receiver and is matched against a
 * request id kept in a field. A successful chain runs auth, then validation, then an optional
 * privacy page, then a verification-code send, and ends with the host activity showing its
 * check-code fragment.
 */
package com.dw.edu.maths.eduuser.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.edubean.identification.IdentValidationCodeRes;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.CountryCodeActivity;
import com.dw.edu.maths.eduuser.login.LoginPrivacyActivity;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;

/**
 * Works only inside RetrievePasswordActivity, because onAttach casts its context to that class and
 * later screens are opened through that reference.
 */
public class RetrievePasswordFragment extends BaseFragment {

    /* 类型 0 已登录 手机号验证 1：忘记密码 2:修改手机号3 绑定手机号*/
    private int mType ;

    /**
     * Set from the input field on each next click; type 0 also sets it from the stored user data.
     * It is sent with every validation and code request.
     */
    private String mPhone;

    private EditText etPhone;

    private TextView mSubTitle;

    private TextView mNextBtn;

    /**
     * True only when the validate reply carries arg1 2012. It is passed both to the send-code
     * request and to the check-code page.
     */
    private boolean mUserExist;

    private RetrievePasswordActivity mRetrievePwdActivity;

    private ImageView ivClear;

    /**
     * Pending request ids: zero means nothing is in flight. A reply handler acts only when the
     * message's requestId equals the stored value, and it clears the value back to zero.
     */
    private int validateId = 0;

    private int sendCodeId = 0;

    private TextView tvPrivacy;
    private TextView tvServerAgreement;
    private View mBottomServiceView;
    private TextView mTvAreaCode;
    private View mInputContainer;
    private View mDivider;
    private TextView mTvTitle;

    /**
     * Starts as a string resource in loadData and is replaced by the country picker result or the
     * user's stored code. A leading "+" is stripped on each next click.
     */
    private String mAreaCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mRetrievePwdActivity = (RetrievePasswordActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eduuser_fragment_retrieve_password, container, false);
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
        // Keeps the keyboard closed when the page returns to the foreground. This matters most for
        // type 0, where the field is disabled.
        KeyBoardUtils.hideSoftKeyBoard(etPhone);
    }

    private void initViews() {
        mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        ivClear = (ImageView) findViewById(R.id.img_phone_clear);
        mTvAreaCode = (TextView) findViewById(R.id.tv_country_code);
        mTvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Request code 170 is the one onActivityResult checks to read the picked country
                // code.
                startActivityForResult(CountryCodeActivity.buildIntent(getContext()), 170);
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
                mPhone = etPhone.getText().toString();

                if (TextUtils.isEmpty(mPhone)) {
                    CommonUI.showTipInfo(getContext(), R.string.eduuser_err_phone_number_empty);
                    return;
                }

                etPhone.clearFocus();

                // Strips the plus before sending, so a picked value such as "+44" becomes "44".
                if (!TextUtils.isEmpty(mAreaCode)) {
                    mAreaCode = mAreaCode.replace("+", "");
                }

                // 验证手机号
                if (TextUtils.isEmpty(mPhone)) {
                    CommonUI.showTipInfo(getContext(), R.string.eduuser_err_phone_number_empty);
                    return;

                }

                //修改手机号页面 验证不能与原手机相同
                if(mType == 2){
                    UserData  userData  =  UserEngine.singleton().getUserMgr().getUserData();
                    if(userData!=null){
                        String phone = PwdMaker.decode(userData.getPhone());
                        if (TextUtils.isEmpty(phone))
                            phone=userData.getPhone();

                        if (mPhone.equals(phone)) {
                            BTDialogV2.showCommonDialog(getActivity(), R.string.base_str_prompt, R.string.eduuser_bind_already, R.layout.bt_custom_hdialog, true, R.string.eduuser_i_know, 0, new BTDialogV2.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {}
                                @Override
                                public void onNegativeClick() {}
                            });
                            return;
                        }
                    }

                }

                // The wait dialog stays up until a reply handler hides it.
                showWaitDialog();

                // A nonzero id means a request is still pending, so repeated taps do not send
                // duplicates. Without auth, the /auth handler starts validation once auth
                // succeeds.
                if (BTEngine.singleton().isAuth()) {
                    if (validateId == 0)
                        validateId = UserEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone,mAreaCode);

                } else {
                    if (mAuthRequestId == 0)
                        mAuthRequestId = BTEngine.singleton().doAuth(getContext());
                }
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_retrieve_title);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                mRetrievePwdActivity.onBackPressed();
            }
        });

        mInputContainer = findViewById(R.id.input_container);
        mDivider = findViewById(R.id.view_divider);
        //底部权益
        tvPrivacy = (TextView) findViewById(R.id.server_tv2);
        tvServerAgreement = (TextView) findViewById(R.id.server_tv4);
        mBottomServiceView = findViewById(R.id.server_view);

    }

    private void loadData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("extra_type", 0);

        }

        // Sets the default area code before the type branches; type 0 may overwrite it from the
        // user data.
        mAreaCode = getString(R.string.eduuser_china_phone_area_code);

        // Type 0 makes the number read-only: the field is disabled, the picker is neither
        // clickable nor shows its icon, and the input row is hidden. The number and area code
        // appear in the subtitle instead.
        if(mType ==0){
            mTvTitle.setText(R.string.eduuser_verify_phone);
            BTViewUtils.setViewVisible(mSubTitle);
            mNextBtn.setText(R.string.eduuser_fetch_verify_code);
            etPhone.setEnabled(false);
            mTvAreaCode.setClickable(false);
            mTvAreaCode.setCompoundDrawablesRelative(null,null,null,null);
            BTViewUtils.setViewGone(ivClear);

            UserData  userData  =  UserEngine.singleton().getUserMgr().getUserData();
            if(userData!=null){
                String phone  =  userData.getPhone();
                if(phone!=null){
                    etPhone.setText(PwdMaker.decode(phone));
                    mPhone = phone;
                }
                String areaCode  =  userData.getAreaCode();
                if(areaCode!=null){
                    mTvAreaCode.setText("+" + areaCode);
                    mAreaCode = areaCode;
                }

            }else{
                // With no logged-in user data, the page finishes and shows an invalid-account
                // toast.
                finish();
                ToastUtils.show(getContext(), R.string.base_err_user_invalid_account);
            }
            String  subTitle  = getString(R.string.eduuser_retrieve_sub_title,mAreaCode,PwdMaker.decode(mPhone));
            mSubTitle.setText(subTitle);
            mSubTitle.setTextColor(getResources().getColor(R.color.base_darker_black));
            mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ViewUtils.setViewGone(mInputContainer);
            ViewUtils.setViewGone(mDivider);
            BTViewUtils.setViewGone(mBottomServiceView);
        }else  if(mType ==1){
            // For type 1 the clear icon follows the text and the focus. setViewInVisible hides the
            // icon but keeps its layout space.
            etPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        BTViewUtils.setViewVisible(ivClear);

                    } else {
                        BTViewUtils.setViewInVisible(ivClear);
                    }
                }
            });

            etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (etPhone != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                            BTViewUtils.setViewVisible(ivClear);
                        }
                    } else {
                        BTViewUtils.setViewInVisible(ivClear);
                    }
                }
            });

            mTvTitle.setText(R.string.eduuser_str_forgot_password);
            BTViewUtils.setViewInVisible(mSubTitle);
            mNextBtn.setText(R.string.eduuser_str_next);
            BTViewUtils.setViewGone(mBottomServiceView);
        }else if(mType ==2){
            mTvTitle.setText(R.string.eduuser_modify_phone);
            BTViewUtils.setViewVisible(mSubTitle);
            mSubTitle.setTextColor(getResources().getColor(R.color.base_G3));
            UserData  userData  =  UserEngine.singleton().getUserMgr().getUserData();
            if(userData!=null){
                String phone  =  userData.getPhone();
                String  subTitle  = getString(R.string.eduuser_modify_phone_tips,PwdMaker.decode(phone));
                mSubTitle.setText(subTitle);
            }
            mNextBtn.setText(R.string.eduuser_fetch_verify_code);
            BTViewUtils.setViewGone(mBottomServiceView);
        }else if(mType ==3){
            mTvTitle.setText(R.string.eduuser_bind_phone);
            BTViewUtils.setViewVisible(mSubTitle);
            mSubTitle.setTextColor(getResources().getColor(R.color.base_G3));
            mSubTitle.setText(R.string.eduuser_bind_phone_tips);
            mNextBtn.setText(R.string.eduuser_fetch_verify_code);
            BTViewUtils.setViewVisible(mBottomServiceView);

            //隐私
            String raw4 = getString(R.string.eduuser_str_qbb_server_raw4);
            // Underlines from index 1 to length minus 1, so the first and last characters stay
            // plain. For example, a six-character string gets indices 1 to 4 underlined.
            SpannableString miyueProtocol = new SpannableString(raw4);
            miyueProtocol.setSpan(new UnderlineSpan(), 1, raw4.length() - 1, 0);
            tvPrivacy.setText(miyueProtocol);
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    String net_url = "https://static.app.example/html/eduApp/static/privacy.html";
                    String local_url = "file:///android_asset/privacy.html";
                    // Opens the online page when the network is available and the bundled asset
                    // copy otherwise.
                    String url = BTNetWorkUtils.networkIsAvailable(getContext()) ? net_url : local_url;
                    startActivity(Help.buildIntent(getContext(), getString(R.string.base_privacy_page_title), url));
                }
            });

            String raw2 = getString(R.string.eduuser_str_qbb_server_raw2);
            SpannableString agr = new SpannableString(raw2);
            agr.setSpan(new UnderlineSpan(), 1, raw2.length() - 1, 0);
            tvServerAgreement.setText(agr);
            tvServerAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    startActivity(Help.buildIntent(getContext(), getString(R.string.eduuser_str_qbb_server_raw2), "https://static.app.example/h5/agreement.html"));
                }
            });

        }
    }

    /**
     * Hands the area code, phone and exists flag to the host activity, which shows the code-entry
     * step. Nothing happens if the activity reference is null.
     */
    private void intoCheckCodePage() {
        if (mRetrievePwdActivity != null) {
            mRetrievePwdActivity.showCheckCodeFragment(mAreaCode, mPhone, mUserExist);
        }

    }

    private int mAuthRequestId = 0;


    /**
     * The type is stored under "extra_type", the same key loadData reads.
     */
    public static RetrievePasswordFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        RetrievePasswordFragment passwordFragment = new RetrievePasswordFragment();
        bundle.putInt("extra_type", type);
        passwordFragment.setArguments(bundle);
        return passwordFragment;
    }


    @Override
    public String getPageName() {
        // Only types 0 and 1 have a page name; types 2 and 3 return an empty string.
        if(mType ==0){
            return "Math_Pwd_PhoneInput";
        }else   if(mType ==1) {
            return "Math_ForgetPwd_PhoneInput";
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 170:
                    if (data != null) {
                        // The picker returns its code in "extra_code". It is shown through a
                        // format string and stored as returned, and any "+" is removed at the next
                        // click.
                        mAreaCode = data.getStringExtra("extra_code");
                        mTvAreaCode.setText(String.format(getString(R.string.eduuser_areaCode_format_text), mAreaCode));
                    }
                    break;
                // Request code 221 comes back from the privacy page. An OK result resumes the flow
                // where validation left off.
                case 221:
                    actionAfterPhoneAvalidate();
                    break;
            }

        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // A requestId of 0 is ignored, so a message without an id cannot match an idle
                // field that also holds 0.
                if (requestId != 0 && requestId == mAuthRequestId) {
                    mAuthRequestId = 0;

                    if (BaseFragment.isMessageOK(msg)) {
                        // The wait dialog is left showing here and is hidden by the validate
                        // reply.
                        validateId = UserEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone,mAreaCode);
                    } else {
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(), BaseFragment.getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);

                if (requestId != 0 && requestId == validateId) {
                    validateId = 0;

                    hideWaitDialog();

                    // Code 2012 counts as success meaning the user exists. Any other failure below
                    // 1000 shows the generic error for that code, and 1000 or above shows an
                    // invalid-number tip.
                    if (!BaseFragment.isMessageOK(msg) && (msg.arg1 != 2012)) {
                        if (msg.arg1 < 1000) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showFastTipInfo(getContext(), R.string.eduuser_please_input_valid_phone_num);
                        }

                        return;
                    }

                    mUserExist = msg.arg1 == 2012 ? true : false;

                    if (mUserExist) {
                        actionAfterPhoneAvalidate();
                    } else {
                        //如果是绑定手机，且未同意隐私
                        if (mType == 3 && BTEngine.singleton().getSpMgr().getPersistSp().isShowPrivacyDialog() != 1) {
                            Intent it = new Intent(getContext(), LoginPrivacyActivity.class);
                            startActivityForResult(it, 221);
                            return;
                        }

                        actionAfterPhoneAvalidate();
                    }
                }
            }
        });


        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);

                if (requestId != 0 && requestId == sendCodeId) {
                    sendCodeId = 0;

                    hideWaitDialog();

                    if (BaseFragment.isMessageOK(msg)) {
                        // A null response object is ignored, leaving the user on this page after
                        // the dialog has been hidden.
                        IdentValidationCodeRes identValidationCodeRes = (IdentValidationCodeRes) msg.obj;
                        if (identValidationCodeRes != null) {

                            // Types 2 and 3 go straight to the code page. Other types check
                            // isRegister: false shows a "not registered" toast, while true or null
                            // proceeds.
                            if (mType == 2) {
                                intoCheckCodePage();
                            } else if (mType == 3) {
                                intoCheckCodePage();
                            } else {
                                Boolean isRegister = identValidationCodeRes.getIsRegister();
                                if (isRegister != null) {
                                    if (isRegister) {
                                        intoCheckCodePage();
                                    } else {
                                        if (getActivity() != null) {
                                            ToastUtils.show(getActivity(), R.string.eduuser_phone_not_register);
                                        }
                                    }
                                } else {
                                    intoCheckCodePage();
                                }
                            }

                        }
                    } else {
                        // The server's error text is preferred, and the error code is shown only
                        // when that text is empty.
                        if (!TextUtils.isEmpty(BaseFragment.getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });
    }

    private void actionAfterPhoneAvalidate() {
        // A new code is requested only once the countdown for this number has finished. Otherwise
        // the code page opens directly and the code already sent is reused.
        if (UserEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
            sendCodeId = UserEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone,mAreaCode,mUserExist);
        } else {
            intoCheckCodePage();
        }
    }

}
