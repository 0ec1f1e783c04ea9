/*
 * Runs the password login screen. It reads the phone, area code and password, sends a login
 * request and handles the reply message that carries the matching request id. Some failed logins
 * offer a switch to code login. That path runs auth if needed, then phone validation, then sending
 * a code when the phone's countdown has finished, and then hands off to the host's check-code
 * screen. Each step stores the id it issued in a field; its receiver acts only on a message
 * carrying that same nonzero id, then resets the field to 0. The host must be a LoginActivity,
 * which also gets keyboard-visibility updates from layout listeners here.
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
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.VisibleEditText;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.CountryCodeActivity;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;

import java.util.HashMap;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PasswordLoginFragment";

    private LoginActivity mLoginActivity;
    private EditText etPhone;
    private VisibleEditText mVisibleEditText;
    private ImageView ivClear;
    private ImageView mIvWechatLogin;

    /**
     * Pending request ids, with 0 meaning nothing in flight. mRequestId is for login, validateId
     * for phone validation, sendCodeId for code sending and mAuthRequestId for auth. Each is
     * matched by exactly one receiver in onRegisterMessageReceiver.
     */
    private int mRequestId = 0;
    private int validateId = 0;
    private int sendCodeId = 0;
    private int mAuthRequestId = 0;
    /**
     * Holds the area code without a leading plus. It is set when login is pressed or from the
     * country picker result, and the code-login chain reuses it together with mPhone.
     */
    private String mAreaCode;
    private String mPhone;
    /**
     * Stays true from setPhone until onResume has written mPhone into the phone field.
     */
    private boolean mPhonePending;
    /**
     * True only when phone validation answered with code 2012. It is passed on to code sending and
     * to the check-code screen.
     */
    private boolean mUserExist;
    private TextView mAreaCodeTv;
    /**
     * Kept in fields so onDestroyView can remove the same listener instances it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPhoneLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener mPasswordLayoutListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means any host other than LoginActivity makes attach fail with a
        // ClassCastException.
        mLoginActivity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eduuser_fragment_password_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 修改布局比例
        TextView tvTitle = (TextView) findViewById(R.id.tv_titile);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title's top margin is a fixed fraction of screen height. For example, a 1920 px
        // screen gives 1920 × 0.14992504 ≈ 287.86, which the int cast truncates to 287. The params
        // object is changed in place, not reassigned.
        lp.topMargin = (int) ((float)ScreenUtils.getScreenHeight(getContext()) * 0.14992504F);

        etPhone = (EditText) findViewById(R.id.et_phone_number);
        mVisibleEditText = (VisibleEditText) findViewById(R.id.et_password);
        ivClear = (ImageView) findViewById(R.id.img_phone_clear);
        mIvWechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
        mIvWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                BTEngine.singleton().getAgencySNS().authFromWeiXin(getActivity());
            }
        });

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
                    if (etPhone != null && !TextUtils.isEmpty((etPhone.getText().toString()))) {
                        BTViewUtils.setViewVisible(ivClear);
                    }
                } else {
                    BTViewUtils.setViewInVisible(ivClear);
                }
            }
        });
        // Detects the soft keyboard by comparing the root view height with the bottom of the
        // visible window frame. With a root of 1920 and a visible bottom of 1100, the difference
        // of 820 is above 640, so the keyboard counts as shown; a bottom of 1800 gives 120, so it
        // counts as hidden. The activity null check covers callbacks that arrive after detach.
        mPhoneLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                    int heightDiff = screenHeight - (r.bottom);
                    boolean visible = heightDiff > screenHeight / 3;
                    ((LoginActivity) getActivity()).displayFloatView(visible);
                }
            }
        };
        etPhone.getViewTreeObserver().addOnGlobalLayoutListener(mPhoneLayoutListener);

        // Same keyboard check as the phone listener, registered on the password field's observer.
        // Both listeners report to the same displayFloatView call.
        mPasswordLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null) {
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                    int heightDiff = screenHeight - (r.bottom);
                    boolean visible = heightDiff > screenHeight / 3;
                    ((LoginActivity) getActivity()).displayFloatView(visible);
                }
            }
        };
        mVisibleEditText.getViewTreeObserver().addOnGlobalLayoutListener(mPasswordLayoutListener);

        mAreaCodeTv = (TextView) findViewById(R.id.tv_country_code);
        mAreaCodeTv.setOnClickListener(this);
        findViewById(R.id.tv_message_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        ivClear.setOnClickListener(this);

        // 点击链接跳到个人信息保护制度页面
        TextView mTvServer2 = (TextView) findViewById(R.id.server_tv2);
        // 设置下划线
        String mSourceTv2 = getString(R.string.eduuser_str_qbb_server_raw4);
        SpannableString mSpannableString2 = new SpannableString(mSourceTv2);
        UnderlineSpan underlineSpan2 = new UnderlineSpan();
        // Underlines everything except the first and last character. The string needs at least two
        // characters; with one, the span end would come before its start and setSpan would throw.
        mSpannableString2.setSpan(underlineSpan2, 1, mSourceTv2.length() - 1, 0);
        mTvServer2.setText(mSpannableString2);
        mTvServer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                String url;
                // With a network connection the remote privacy page opens; without one, the copy
                // bundled in the app assets is shown instead.
                if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                    url = "https://static.example/cnt0/html/eduApp/static/privacy.html";
                } else {
                    url = "file:///android_asset/privacy.html";
                }
                startActivity(Help.buildIntent(getContext(), getString(R.string.base_privacy_page_title), url));
            }
        });

        // 用户协议
        TextView mTvServer4 = (TextView) findViewById(R.id.server_tv4);
        // 设置下划线
        String mSourceTv4 = getString(R.string.eduuser_str_qbb_server_raw2);
        SpannableString mSpannableString4 = new SpannableString(mSourceTv4);
        UnderlineSpan underlineSpan4 = new UnderlineSpan();
        mSpannableString4.setSpan(underlineSpan4, 1, mSourceTv4.length() - 1, 0);
        mTvServer4.setText(mSpannableString4);
        mTvServer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                Intent intent = Help.buildIntent(getContext(), getString(R.string.eduuser_service_law), "https://static.example/cnt0/h5/0/168HcwmGH/1554809019416.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removal is tried on the window's decor observer and then on each field's own observer,
        // all before super tears the view down.
        if (getActivity() != null) {
            ViewTreeObserver observer = getActivity().getWindow().getDecorView().getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(mPhoneLayoutListener);
            observer.removeOnGlobalLayoutListener(mPasswordLayoutListener);
        }
        etPhone.getViewTreeObserver().removeOnGlobalLayoutListener(mPhoneLayoutListener);
        mVisibleEditText.getViewTreeObserver().removeOnGlobalLayoutListener(mPasswordLayoutListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on the phone field while keeping the keyboard closed, and clears the password
        // field's focus, so the screen opens without the keyboard showing.
        etPhone.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(etPhone);
        KeyBoardUtils.hideSoftKeyBoard(mVisibleEditText);
        mVisibleEditText.clearEtFocus();
        // The phone set through setPhone is written back once, while visible and non-empty. The
        // cursor goes to the end.
        if (mPhonePending && isVisible() && !TextUtils.isEmpty(mPhone)) {
            mPhonePending = false;
            etPhone.setText(mPhone);
            etPhone.setSelection(mPhone.length());
        }
    }

    /**
     * Shows a prompt with the given message. The positive button starts the code-login chain with
     * the mPhone and mAreaCode from the last login attempt: if already authorized it validates the
     * phone, otherwise it requests auth and the /auth receiver validates afterwards. The id checks
     * stop a second request while one is pending. The wait dialog shown here is hidden by
     * whichever receiver ends the chain.
     */
    private void showCodeLoginDialog(int resId) {
        BTDialogV2.showCommonDialog(getContext(),
                R.string.base_str_prompt,
                resId,
                R.layout.bt_custom_hdialog,
                true,
                R.string.base_str_good,
                R.string.base_str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showWaitDialog();
                        if (BTEngine.singleton().isAuth()) {
                            // 如果已经授权，则直接校验手机号
                            if (validateId == 0) {
                                validateId = UserEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone, mAreaCode);
                            }
                        } else {
                            // 如果未授权则进行授权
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

    private void showCheckCodeFragment() {
        // The host reference is set in onAttach; the null check skips navigation when it is
        // absent.
        if (mLoginActivity != null) {
            mLoginActivity.showCheckCodeFragment(mAreaCode, mPhone, mUserExist, CheckCodeFragment.SOURCE_FROM_LOGIN);
        }
    }

    /**
     * Touches no view, so it can run before the view exists. The value is applied in onResume.
     */
    public void setPhone(String phone) {
        mPhone = phone;
        mPhonePending = true;
    }

    public static PasswordLoginFragment newInstance() {
        // The argument bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the login reply. On success it opens the main tab page for the current uid and
        // finishes. Examples of failure codes: 2006 shows the account-invalid dialog, and 1500
        // shows the password-error dialog; both offer code login. 1004 shows a login-failed tip.
        // 2005, 1009 and any code below 1000 go to the generic error display.
        registerMessageReceiver("/user/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestID = msg.getData().getInt("requestId", 0);
                // Replies that carry no id, or an id from another request, are ignored. Zero is
                // excluded so a message without an id cannot match the idle state.
                if (requestID != 0 && requestID == mRequestId) {
                    mRequestId = 0;
                    hideWaitDialog();
                    boolean success = isMessageOK(msg);
                    if (success) {
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        new BTUrlHelper(PasswordLoginFragment.this).goToMainTabPage(uid, true, -1);
                        finish();
                        return;
                    } else if (msg.arg1 >= 1000 && msg.arg1 != 2005 && msg.arg1 != 1004 && msg.arg1 != 1009) {
                        if (msg.arg1 == 2006) {
                            showCodeLoginDialog(R.string.eduuser_account_invalid_tips);
                            return;
                        } else {
                            showCodeLoginDialog(R.string.eduuser_str_pwd_error_to_code_log);
                            return;
                        }
                    } else {
                        if (msg.arg1 == 1004) {
                            CommonUI.showTipInfo(getContext(), R.string.eduuser_str_login_failed);
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        // 授权结果，成功后校验手机号
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestID = msg.getData().getInt("requestId", 0);
                if (requestID != 0 && requestID == mAuthRequestId) {
                    mAuthRequestId = 0;
                    if (isMessageOK(msg)) {
                        validateId = UserEngine.singleton().getLoginMgr().validatePhoneFromServer(mPhone, mAreaCode);
                    } else {
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(), getErrorInfo(msg));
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
                int requestID = data.getInt("requestId", 0);
                if (requestID != 0 && requestID == validateId) {
                    validateId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg) || msg.arg1 == 2012) {
                        mUserExist = msg.arg1 == 2012;
                        // 跳转到验证码输入界面
                        if (UserEngine.singleton().getLoginMgr().isCountDownFinish(mPhone)) {
                            sendCodeId = UserEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone, mAreaCode, mUserExist);
                        } else {
                            showCheckCodeFragment();
                        }
                    } else if (msg.arg1 < 1000) {
                        CommonUI.showError(getContext(), msg.arg1);
                    } else {
                        CommonUI.showFastTipInfo(getContext(), R.string.eduuser_please_input_valid_phone_num);
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestID = msg.getData().getInt("requestId", 0);
                if (requestID != 0 && requestID == sendCodeId) {
                    sendCodeId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        showCheckCodeFragment();
                    } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        int id = view.getId();
        if (id == R.id.tv_country_code) {
            Intent intent = CountryCodeActivity.buildIntent(getContext());
            // Request code 170 must match the check in onActivityResult, or the chosen area code
            // is dropped.
            startActivityForResult(intent, 170);
        } else if (id == R.id.img_phone_clear) {
            etPhone.setText("");
        } else if (id == R.id.tv_message_login) {
            if (mLoginActivity != null) {
                // Hands the current phone text, which may be empty, to the host's phone-input
                // screen for code login.
                mPhone = etPhone.getText().toString();
                mLoginActivity.showPhoneInputFragment(mPhone);
            }
        } else if (id == R.id.tv_forgot_password) {
            startActivity(RetrievePasswordActivity.buildIntent(getContext(), 1));
        } else if (id == R.id.btn_login) {
            // 密码登录
            if (TextUtils.isEmpty(etPhone.getText())) {
                CommonUI.showTipInfo(getContext(), R.string.eduuser_err_phone_number_empty);
            } else if (TextUtils.isEmpty(mVisibleEditText.getInputText())) {
                CommonUI.showTipInfo(getContext(), R.string.eduuser_err_password_empty);
            } else {
                mPhone = etPhone.getText().toString();
                String password = mVisibleEditText.getInputText();

                // The area code comes from the label text, not from the picker result field. A
                // leading plus is stripped, so "+1" becomes "1".
                mAreaCode = mAreaCodeTv.getText().toString();
                if (mAreaCode.startsWith("+")) {
                    mAreaCode = mAreaCode.substring(1);
                }

                // start login
                showBTWaittingDialog(false);
                // The reply arrives through the /user/login receiver, which matches it against
                // this stored id.
                mRequestId = UserEngine.singleton().getLoginMgr().login(mPhone, password, mAreaCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 170 with data is handled. mAreaCode is overwritten even
        // when the extra is missing or empty; in that case only the label update is skipped, and
        // login re-reads the label anyway.
        if (resultCode == Activity.RESULT_OK && requestCode == 170 && data != null) {
            mAreaCode = data.getStringExtra("extra_code");
            if (!TextUtils.isEmpty(mAreaCode)) {
                mAreaCodeTv.setText(getString(R.string.eduuser_areaCode_format_text, mAreaCode));
            }
        }
    }

    @Override
    public String getPageName() {
        // The page name is the analytics page identifier, also used for the auth-failure event
        // above.
        return "Math_Login_PwdLogin";
    }
}
