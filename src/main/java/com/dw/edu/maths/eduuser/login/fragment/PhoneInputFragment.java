/*
 * Collects a phone number and area code on the login screen, then drives the steps that lead to
 * the verification-code page. Tapping next either validates the number with the server or, if the
 * app is not yet authenticated, first requests auth. Message receivers for auth, validation and
 * code sending carry the flow forward, each matched by a stored request id that is reset to 0 once
 * answered. A usable number leads, sometimes through a privacy-consent screen, to a verify-code
 * request unless a countdown for that number is still running, and ends by asking the host
 * LoginActivity to show the check-code fragment. It also tells the activity whether the soft
 * keyboard is up, and links to password login, WeiXin login, country-code selection and the
 * privacy and service-terms pages.
 */
package com.dw.edu.maths.eduuser.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.CountryCodeActivity;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.login.LoginPrivacyActivity;

import java.util.HashMap;

/**
 * Must be attached to a LoginActivity, because onAttach casts the context; any other host throws
 * ClassCastException.
 */
public class PhoneInputFragment extends BaseFragment {

    public static final String TAG = "PhoneInputFragment";
    private LoginActivity mLoginActivity;
    private Button nextBtn;
    private EditText mPhoneNumEdit;
    private String mPhone;
    private ImageView mClearIv;
    private TextView mTvLoginTitle;
    private TextView mRegionCodeTv;
    /**
     * Area code kept without a plus sign, while the label shows it with one prepended; starts as
     * 86 and is replaced by the country-code picker's result.
     */
    private String mAreaCode = "86";
    /**
     * Id of the pending phone-validation request, or 0 when none; the next button starts a new one
     * only while it is 0, and the validate receiver resets it on reply.
     */
    private int validateId = 0;
    /**
     * Id of the pending verify-code send, or 0; only a reply carrying this id is handled by the
     * send receiver.
     */
    private int sendCodeId = 0;
    /**
     * Id of the pending auth request, or 0; guards against repeated auth calls from fast taps on
     * next.
     */
    private int mAuthRequestId = 0;
    /**
     * Set from the validate reply and passed to the check-code fragment; true only when the server
     * answered with code 2012.
     */
    private boolean userExist;
    /**
     * Read only in initViews to pick the title, so setLoginType must run before the view is
     * created to take effect.
     */
    private int mLoginType;
    private ImageView mIvWechatLogin;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoginActivity = (LoginActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eduuser_fragment_phone_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mPhoneNumEdit = (EditText) findViewById(R.id.et_phone_number);
        //监听输入法状态
        mPhoneNumEdit.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass; the keyboard counts as shown when the hidden
                        // strip below the visible frame is taller than a third of the root height.
                        // E.g. root 1920 px with visible bottom 1100 gives 820 > 640, so shown;
                        // with the keyboard closed the bottom sits near 1920 and the difference
                        // stays far below 640.
                        if (getActivity() != null) {
                            //获取当前界面可视部分
                            Rect r = new Rect();
                            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            //获取屏幕的高度
                            int screenHeight =
                                    getActivity().getWindow().getDecorView().getRootView()
                                            .getHeight();
                            //高度差
                            int heightDifference = screenHeight - r.bottom;
                            //当键盘弹出时，高度差大概大于屏幕三分之一
                            boolean isKeyBoardShow =
                                    heightDifference > (screenHeight / 3) ? true : false;
                            ((LoginActivity) (getActivity())).displayFloatView(isKeyBoardShow);
                        }
                    }
                });
        mClearIv = (ImageView) findViewById(R.id.img_phone_clear);
        nextBtn = (Button) findViewById(R.id.btn_login_next);
        mIvWechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
        mIvWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Only starts the WeiXin authorisation; its outcome is not handled in this
                // fragment.
                BTEngine.singleton().getAgencySNS().authFromWeiXin(getActivity());
            }
        });
        findViewById(R.id.tv_login_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mLoginActivity != null) {
                    // Hands the trimmed field text, which may be empty, to the password login page
                    // so the number carries over.
                    mPhone = mPhoneNumEdit.getText().toString().trim();
                    mLoginActivity.showPasswordLoginFragment(mPhone);
                }
            }
        });
        mRegionCodeTv = (TextView) findViewById(R.id.tv_country_code);
        mRegionCodeTv.setText("+" + mAreaCode);
        mRegionCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                Intent intent = CountryCodeActivity.buildIntent(getContext());
                // Request code 170 marks the country-code result when it comes back in
                // onActivityResult.
                startActivityForResult(intent, 170);
            }
        });
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: shown when any text exists, hidden once the
                // field is empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    BTViewUtils.setViewVisible(mClearIv);
                } else {
                    BTViewUtils.setViewInVisible(mClearIv);
                }
            }
        });
        // Prefills the number stored for the current user with the cursor at its end; onResume may
        // later overwrite it with mPhone.
        String phone = BTEngine.singleton().getSpMgr().getPersistSp().getCurrentUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            mPhoneNumEdit.setText(phone);
            mPhoneNumEdit.setSelection(phone.length());
        }
        // Focus gain shows the clear icon only if text exists; focus loss always hides it, so the
        // icon never shows on an unfocused field.
        mPhoneNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (mPhoneNumEdit != null) {
                        if (!TextUtils.isEmpty(mPhoneNumEdit.getText().toString())) {
                            BTViewUtils.setViewVisible(mClearIv);
                        }
                    }
                } else {
                    BTViewUtils.setViewInVisible(mClearIv);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                mPhoneNumEdit.clearFocus();
                if (mPhoneNumEdit != null) {
                    mPhone = mPhoneNumEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(mAreaCode)) {
                        // Strips any plus sign, e.g. "+852" becomes "852", so the server receives
                        // the code without it.
                        mAreaCode = mAreaCode.replace("+", "");
                    }
                    // An empty number stops here with a tip, before the wait dialog is shown or
                    // any request is made.
                    if (TextUtils.isEmpty(mPhone)) {
                        CommonUI.showTipInfo(getContext(), R.string.eduuser_err_phone_number_empty);
                        return;
                    }

                    // The dialog stays up until a receiver below hides it; on the auth path it
                    // stays through both auth and validation.
                    showWaitDialog();
                    if (BTEngine.singleton().isAuth()) {
                        // A request already in flight is not repeated; the dialog is still shown
                        // but the earlier reply will hide it.
                        if (validateId == 0) {
                            validateId =
                                    UserEngine.singleton().getLoginMgr()
                                            .validatePhoneFromServer(mPhone, mAreaCode);
                        }
                    } else {
                        if (mAuthRequestId == 0) {
                            // Validation waits for the /auth receiver, which starts it once auth
                            // succeeds.
                            mAuthRequestId = BTEngine.singleton().doAuth(getContext());
                        }
                    }


                }
            }
        });
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Setting empty text fires the text watcher, which hides the clear icon.
                mPhoneNumEdit.setText("");
            }
        });

        final TextView tvServerPrivacy = (TextView) findViewById(R.id.server_tv2);
        String tvServerPrivacyTxt = getString(R.string.eduuser_str_qbb_server_raw4);
        final SpannableString mSpannableString = new SpannableString(tvServerPrivacyTxt);
        // Underlines everything except the first and last characters, e.g. a 6-character text gets
        // indices 1 to 4 underlined; the text needs at least two characters for the span range to
        // be valid.
        mSpannableString.setSpan(new UnderlineSpan(), 1, tvServerPrivacyTxt.length() - 1, 0);
        tvServerPrivacy.setText(mSpannableString);
        tvServerPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                String url = "";
                // Uses the online privacy page when a network is available, otherwise the copy
                // bundled in the app assets.
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    url = "https://cdn.example/cnt0/html/eduApp/static/privacy.html";
                } else {
                    url = "file:///android_asset/privacy.html";
                }
                Intent intent = Help.buildIntent(getContext(),
                        getString(R.string.base_privacy_page_title), url);
                startActivity(intent);
            }
        });

        final TextView tvServerLaw = (TextView) findViewById(R.id.server_tv4);
        final String tvServerLawTxt = getString(R.string.eduuser_str_qbb_server_raw2);
        final SpannableString tvServerLawSpannableString = new SpannableString(tvServerLawTxt);
        tvServerLawSpannableString
                .setSpan(new UnderlineSpan(), 1, tvServerLawTxt.length() - 1, 0);
        tvServerLaw.setText(tvServerLawSpannableString);
        tvServerLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Opens the service-terms page in the help web screen under its localized title.
                Intent serviceLawIntent =
                        Help.buildIntent(getContext(), getString(R.string.eduuser_service_law),
                                "https://cdn.example/cnt0/h5/0/168HcwmGH/1554809019416.html");
                startActivity(serviceLawIntent);
            }
        });

        findViewById(R.id.tv_login_server);
        mTvLoginTitle = (TextView) findViewById(R.id.tv_login_title);
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mTvLoginTitle.getLayoutParams();
        // Top margin is a fixed fraction of screen height, e.g. a 2000 px screen gives 299.85,
        // truncated to 299 by the int cast.
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.14992504f);
        // Only LOGIN_TYPE_QBB gets the account-login title; every other type, including the
        // default 0, shows the app name.
        if (mLoginType == LoginActivity.LOGIN_TYPE_QBB) {
            mTvLoginTitle.setText(R.string.eduuser_qbb_account_login_title);
        } else {
            mTvLoginTitle.setText(R.string.app_name);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the keyboard closed whenever the page returns to the foreground.
        KeyBoardUtils.hideSoftKeyBoard(mPhoneNumEdit);
        // Restores mPhone, set by setPhone or by an earlier tap, over the prefilled value, but
        // only while the fragment is visible and the value is non-empty.
        if (isVisible() && !TextUtils.isEmpty(mPhone)) {
            mPhoneNumEdit.setText(mPhone);
            mPhoneNumEdit.setSelection(mPhone.length());
        }
    }

    private void showCheckCodeFragment() {
        if (mLoginActivity != null) {
            // Passes the area code, phone and userExist from the last validation, tagged as coming
            // from login.
            mLoginActivity.showCheckCodeFragment(mAreaCode, mPhone, userExist, CheckCodeFragment.SOURCE_FROM_LOGIN);
        }
    }

    /**
     * Arguments are an empty bundle; the phone and login type are supplied through the setters
     * instead.
     */
    public static PhoneInputFragment newInstance() {

        Bundle args = new Bundle();
        PhoneInputFragment fragment = new PhoneInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored only; it reaches the field on the next onResume.
     */
    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored, leaving the user on this
        // page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 170) {
                if (data != null) {
                    // An empty or missing extra_code keeps the previous area code and label.
                    String code = data.getStringExtra("extra_code");
                    if (!TextUtils.isEmpty(code)) {
                        mAreaCode = code;
                        mRegionCodeTv.setText("+" + code);
                    }
                }
            } else if (requestCode == 221) {
                // Consent given on the privacy screen continues the new-user path, so the request
                // passes false; while a countdown for this phone still runs, no new code is sent
                // and the check-code page opens directly.
                if (UserEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                    sendCodeId = UserEngine.singleton().getLoginMgr()
                            .requestSendVerifyCode(mPhone, mAreaCode, false);
                } else {
                    showCheckCodeFragment();
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each receiver below acts only on replies whose requestId matches its own stored id, so
        // replies to other screens' requests are ignored.
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId != 0 && requestId == mAuthRequestId) {
                    // Cleared first so a later tap on next can start a fresh auth.
                    mAuthRequestId = 0;

                    if (BaseFragment.isMessageOK(msg)) {
                        // Starts validation without the zero check used by the next button; the
                        // wait dialog from the tap stays up.
                        validateId = UserEngine.singleton().getLoginMgr()
                                .validatePhoneFromServer(mPhone, mAreaCode);

                    } else {
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(), BaseFragment.getErrorInfo(msg));
                        // Records the auth failure code for monitoring, after the dialog is hidden
                        // and the error is shown.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("monitorType", "Auth_Fail");
                        map.put("monitorId", String.valueOf(msg.arg1));
                        AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, map);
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
                    // Cleared and the dialog hidden before branching, so every outcome below
                    // leaves the screen usable again.
                    validateId = 0;
                    hideWaitDialog();
                    // Success and code 2012 both count as a usable number; any other code ends the
                    // flow here with an error.
                    if (BaseFragment.isMessageOK(msg) || msg.arg1 == 2012) {

                        // 2012: the phone number is already registered
                        userExist = msg.arg1 == 2012;

                        if (userExist) {
                            // A still-running countdown means a code was sent recently, so the
                            // existing code is reused and the check-code page opens without a new
                            // request.
                            if (UserEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                                sendCodeId = UserEngine.singleton().getLoginMgr()
                                        .requestSendVerifyCode(mPhone, mAreaCode, userExist);
                            } else {
                                showCheckCodeFragment();
                            }
                        } else {

                            // 如果已经同意隐私弹出框，跳转到验证码登陆页面
                            if (BTEngine.singleton().getSpMgr().getPersistSp()
                                    .isShowPrivacyDialog() == 1) {
                                if (UserEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                                    sendCodeId = UserEngine.singleton().getLoginMgr()
                                            .requestSendVerifyCode(mPhone, mAreaCode, userExist);
                                } else {
                                    showCheckCodeFragment();
                                }
                            } else {
                                // Consent not yet given (flag not 1): the privacy screen runs
                                // first, and its OK result under request code 221 resumes the flow
                                // in onActivityResult.
                                Intent intent = new Intent(getContext(),
                                        LoginPrivacyActivity.class);
                                startActivityForResult(intent, 221);
                            }
                        }
                    } else if (msg.arg1 < 1000) {
                        // Codes below 1000 go to the generic error display; the remaining codes
                        // are reported as an invalid phone number.
                        CommonUI.showError(getContext(), msg.arg1);
                    } else {
                        CommonUI.showFastTipInfo(getContext(),
                                R.string.eduuser_please_input_valid_phone_num);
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
                    // The dialog is hidden only here on the send path, after the reply for the
                    // stored id arrives.
                    hideWaitDialog();
                    if (BaseFragment.isMessageOK(msg)) {
                        showCheckCodeFragment();
                    } else {
                        // Shows the server's error text when present, falling back to the numeric
                        // code, then logs the failure for monitoring.
                        if (!TextUtils.isEmpty(BaseFragment.getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                        HashMap<String, String> map = new HashMap<>(2);
                        map.put("monitorType", "VerifyCode_Get_Fail");
                        map.put("monitorId", String.valueOf(msg.arg1));
                        AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, map);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // Used as the page name for the monitoring events logged by the receivers above.
        return "Math_Login_PhoneInput";
    }
}
