/*
 * Runs the verification-code step for phone login, registration and password reset. It sends code
 * checks and resends through the login manager and handles their results in receivers keyed by
 * message path. onActivityCreated reads the arguments set by newInstance, registers a countdown
 * listener and starts the resend timer through setData; onDestroy unregisters the listener. Each
 * request keeps its id in a field that stays nonzero while the request is pending, which blocks
 * duplicate requests and lets each receiver drop messages meant for other requests. A successful
 * check opens the set-password fragment, starts registration, or opens the main tab screen.
 */
package com.dw.edu.maths.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baby.CreateBabyActivity;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dto.identification.IdentUserDataRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.CountDownTimerListener;
import com.dw.edu.maths.login.LoginActivity;
import com.dw.edu.maths.login.RetrievePasswordActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.CodeInputView;
import com.dw.edu.maths.view.TitleBarV1;

public class CheckCodeFragment extends BaseFragment {

    /**
     * Values for mComeFrom, which decide where toNextPage goes, whether a code check leads to
     * registration, and the page name.
     */
    public static final int SOURCE_FROM_SET_PWD = 1;
    public static final int SOURCE_FROM_LOGIN = 2;
    public static final int SOURCE_FROM_FORGET_PWD = 3;

    public String mPhone;
    public String mAreaCode;
    /**
     * Picks the login check or the register check, and is also passed along when a code is resent.
     */
    public boolean userExist;
    /**
     * Keeps the last entered code so the network-error retry can send it again without the user
     * typing it.
     */
    public String mVerifyCode;
    public int mComeFrom;
    public BaseActivity mContextActivity;

    public TextView phoneTv;
    public TextView reSendTv;
    public CodeInputView codeInputView;

    /**
     * Request ids returned by the login manager; 0 means nothing is pending, and replies are
     * matched against these fields.
     */
    public int sendCodeRequestId = 0;
    public int verifyCodeRequestId = 0;
    public int registerRequestId = 0;

    /**
     * Milliseconds left before a resend is allowed, updated on each tick; the label shows it in
     * whole seconds.
     */
    public long restTime = 60000L;

    public CheckCodeFragment() {}

    /**
     * The bundle keys here must match the ones read back in onActivityCreated.
     */
    public static CheckCodeFragment newInstance(String areaCode, String phone, boolean userExist, int comeForm) {
        Bundle args = new Bundle();
        args.putString("extra_code", areaCode);
        args.putString("extra_phone", phone);
        args.putBoolean("extra_exist", userExist);
        args.putInt("extra_come_from", comeForm);
        CheckCodeFragment fragment = new CheckCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mContextActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the existing rootView when it is set, instead of inflating the layout again.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_check_code, container, false);
        } else {
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarV1 titleBar = (TitleBarV1) view.findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // 清空输入的验证码
                if (mContextActivity != null) {
                    // Clears the code before leaving so the entry starts empty if the user returns
                    // to this screen.
                    clearCode();
                    if (mContextActivity instanceof LoginActivity) {
                        ((LoginActivity)mContextActivity).showPhoneInputFragment("");
                    } else if (mContextActivity instanceof RetrievePasswordActivity) {
                        mContextActivity.onBackPressed();
                    }
                }
            }
        });
        codeInputView = (CodeInputView) findViewById(R.id.code_input_view);
        codeInputView.setCodeInputListener(new CodeInputView.OnCodeInputListener() {
            @Override
            public void onCodeInputEnd(String codeInput) {
                // Ignores a finished entry while a check is still pending, so only one
                // verification runs at a time.
                if (verifyCodeRequestId == 0) {
                    showWaitDialog();
                    mVerifyCode = codeInput;
                    // A login check replies on the "/identification/phone/cert/code/login" path
                    // and a register check on the ".../check" path; both set verifyCodeRequestId.
                    if (userExist) {
                        verifyCodeRequestId = BTEngine.singleton().getLoginMgr().checkLoginVerifyCode(mPhone, codeInput, mAreaCode);
                    } else {
                        verifyCodeRequestId = BTEngine.singleton().getLoginMgr().checkRegisterVerifyCode(mPhone, codeInput, mAreaCode);
                    }
                }
            }
        });
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        reSendTv = (TextView) findViewById(R.id.repull_tv);
        reSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Clears the typed digits even when a send is already pending; only the request
                // itself is guarded by the id.
                codeInputView.resetInputStatus();
                if (sendCodeRequestId == 0) {
                    sendCodeRequestId = BTEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone, mAreaCode, userExist);
                    showWaitDialog();
                }
            }
        });
        // Posted to the main handler so the keyboard opens after view setup has finished, not
        // during it.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                codeInputView.showSoftKeyBoard();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onViewCreated, so phoneTv and reSendTv already exist when
        // they are used below.
        Bundle args = getArguments();
        if (args != null) {
            mPhone = args.getString("extra_phone");
            mAreaCode = args.getString("extra_code");
            userExist = args.getBoolean("extra_exist");
            mComeFrom = args.getInt("extra_come_from");
        }

        // For example, area code "86" and phone "1234" give "+86 1234".
        String phoneNum = "+" + mAreaCode + " " + mPhone;
        // Starts disabled because setData below starts the countdown right away.
        setRecheckBtnState(false);
        phoneTv.setText(phoneNum);
        // The login manager holds this listener until onDestroy unregisters it, and sends it the
        // ticks of the timer started in startCount.
        BTEngine.singleton().getLoginMgr().registerTimerListener(new CountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                restTime = millisUntilFinished;
                setRecheckBtnTime();
            }

            @Override
            public void onFinish() {
                setRecheckBtnState(true);
                // Resetting to 60000 makes the next disabled label read 60 seconds before the
                // first tick arrives.
                restTime = 60000L;
            }
        });
        // Assigns the same values again and starts the timer.
        setData(mAreaCode, mPhone, userExist);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAreaCode != null && mPhone != null && phoneTv != null) {
            String phoneNum = "+" + mAreaCode + " " + mPhone;
            phoneTv.setText(phoneNum);
        }
        // Skips the keyboard while a BTDialogV2 is showing. The 48 ms delay runs inside a
        // visibility check because the fragment may be hidden by the time it fires.
        if (codeInputView != null && !BTDialogV2.getIsShowing()) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        codeInputView.showSoftKeyBoard();
                    }
                }
            }, 48L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the countdown listener so the timer no longer calls into this fragment.
        BTEngine.singleton().getLoginMgr().unRegisterTimerListener();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // 发送验证码
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, and 0 never matches, so messages without one are
                // ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == sendCodeRequestId) {
                    sendCodeRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        // A successful resend disables the button again and restarts the
                        // countdown.
                        setRecheckBtnState(false);
                        startCount();
                    } else {
                        // Shows the server's error text when there is one, otherwise an error
                        // chosen by the code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        // 验证验证码
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == verifyCodeRequestId) {
                    verifyCodeRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        IdentUserDataRes data = (IdentUserDataRes) msg.obj;
                        if (data != null) {
                            String cert = data.getCode();
                            // The cert returned by the check goes to the set-password screen in
                            // both password flows. In other flows it is used to register, and
                            // registerRequestId is then matched by the "/user/reg" receiver.
                            if (mComeFrom == SOURCE_FROM_SET_PWD || mComeFrom == SOURCE_FROM_FORGET_PWD) {
                                toNextPage(cert);
                            } else {
                                registerRequestId = BTEngine.singleton().getLoginMgr().register(mPhone, mAreaCode, cert);
                            }
                        }
                    } else {
                        // An arg1 below 1000 counts as a network error; for example 500 gives a
                        // retry dialog, while 1001 shows the server's message with a confirm
                        // button only.
                        showVerifyFailDialog(msg.arg1 < 1000, getErrorInfo(msg));
                    }
                }
            }
        });

        // 登录：验证验证码
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == verifyCodeRequestId) {
                    verifyCodeRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        // A login check needs no cert, so toNextPage gets null and opens the main
                        // tab screen.
                        toNextPage(null);
                    } else {
                        showVerifyFailDialog(msg.arg1 < 1000, getErrorInfo(msg));
                    }
                }
            }
        });

        // 注册
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == registerRequestId) {
                    registerRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        // After registration the user is sent to create a child profile, and this
                        // screen is closed.
                        Intent intent = CreateBabyActivity.buildIntent(getContext(), true, true);
                        startActivity(intent);
                        finish();
                    } else {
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
    public String getPageName() {
        // Returns null for any mComeFrom value other than the three constants.
        if (mComeFrom == SOURCE_FROM_LOGIN) {
            return "Math_Login_CodeCheck";
        } else if (mComeFrom == SOURCE_FROM_SET_PWD) {
            return "Math_Pwd_CodeCheck";
        } else if (mComeFrom == SOURCE_FROM_FORGET_PWD) {
            return "Math_ForgetPwd_CodeCheck";
        }
        return null;
    }

    /**
     * The password flows act only when the host is a RetrievePasswordActivity and do nothing
     * otherwise. The other flows read the current uid, open the main tab screen and finish.
     */
    public final void toNextPage(String cert) {
        if (mComeFrom == SOURCE_FROM_SET_PWD || mComeFrom == SOURCE_FROM_FORGET_PWD) {
            if (mContextActivity instanceof RetrievePasswordActivity) {
                ((RetrievePasswordActivity)mContextActivity).showSetPwdFragment(mPhone, cert, mAreaCode);
            }
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            startActivity(MainTabActivity.buildIntent(getContext(), uid, true));
            finish();
        }
    }

    public void clearCode() {
        if (codeInputView != null) {
            codeInputView.resetInputStatus();
        }
    }

    /**
     * On a network error the dialog offers retry and cancel, and retry sends mVerifyCode again
     * through the same login/register choice. Otherwise it has one confirm button that clears the
     * input and reopens the keyboard.
     */
    public final void showVerifyFailDialog(final boolean netError, String errorInfo) {
        String message;
        if (netError) {
            message = getString(R.string.verify_fail_net_error_please_submit_again);
        } else {
            message = errorInfo;
        }
        BTDialogV2.showCommonDialog(getContext(),
                getString(R.string.verfy_code_error_title),
                message,
                R.layout.bt_custom_hdialog,
                false,
                getString(netError ? R.string.submit_again : R.string.str_confirm),
                netError ? getString(R.string.str_cancel) : null,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (netError) {
                            // Same guard as on input end, so tapping retry twice does not start
                            // two checks.
                            if (verifyCodeRequestId == 0) {
                                showWaitDialog();
                                if (userExist) {
                                    verifyCodeRequestId = BTEngine.singleton().getLoginMgr().checkLoginVerifyCode(mPhone, mVerifyCode, mAreaCode);
                                } else {
                                    verifyCodeRequestId = BTEngine.singleton().getLoginMgr().checkRegisterVerifyCode(mPhone, mVerifyCode, mAreaCode);
                                }
                            }
                        } else {
                            // 清空输入的验证码
                            clearCode();
                            // The keyboard is posted to the main handler so it opens after the
                            // dialog click is handled.
                            if (codeInputView != null) {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeInputView.showSoftKeyBoard();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // 清空输入的验证码
                        clearCode();
                        // Cancel also clears the input and reopens the keyboard, the same as
                        // confirm for a non-network error.
                        if (codeInputView != null) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeInputView.showSoftKeyBoard();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 设置验证码重新发送按钮的状态，禁用或者正常
     * @param isNormal
     */
    public final void setRecheckBtnState(boolean isNormal) {
        // Sets both enabled and clickable, so a disabled button ignores taps while the countdown
        // runs.
        if (reSendTv != null) {
            reSendTv.setEnabled(isNormal);
            reSendTv.setClickable(isNormal);
            if (!isNormal) {
                // Disabled shows the grey G4 color and the remaining time; enabled shows G3 and
                // the resend label.
                reSendTv.setTextColor(getResources().getColor(R.color.G4));
                setRecheckBtnTime();
            } else {
                reSendTv.setTextColor(getResources().getColor(R.color.G3));
                reSendTv.setText(R.string.str_recheck);
            }
        }
    }

    public final void setRecheckBtnTime() {
        if (reSendTv != null) {
            // restTime is a long, so the division truncates; for example, 42500 ms shows as 42.
            String timeStr = getResources().getString(R.string.str_code_sent_repull, restTime / 1000);
            reSendTv.setText(timeStr);
        }
    }

    /**
     * Stores the number and the account flag, then starts the resend timer. Because it is public,
     * a caller can also use it to point this fragment at a new number.
     */
    public void setData(String areaCode, String phone, boolean isAccountNumExist) {
        this.mAreaCode = areaCode;
        this.mPhone = phone;
        this.userExist = isAccountNumExist;
        // 开启计时器
        startCount();
    }

    public final void startCount() {
        // The timer is started for the given phone, and its ticks reach the listener registered in
        // onActivityCreated.
        BTEngine.singleton().getLoginMgr().startTimer(mPhone);
    }
}
