/*
 * Drives the verification-code step for one phone number. It reads the area code, phone, existence
 * flag and source from its arguments, starts a resend countdown through LoginMgr, and sends the
 * typed code for checking once CodeInputView reports that input is complete. Each network call
 * returns a request id that is kept in a field and reset to 0 when the matching message arrives,
 * so a non-zero id both blocks a second call and filters out replies that belong to other screens.
 * After a successful check, mComeFrom picks the next step: the set-password page, phone
 * registration, SNS registration or login, a phone-number update, or the bind page.
 */
package com.dw.edu.maths.eduuser.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.identification.IdentUserDataRes;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.baby.CreateBabyActivity;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.CountDownTimerListener;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;
import com.dw.edu.maths.eduuser.login.WechatBindActivity;
import com.dw.edu.maths.eduuser.view.CodeInputView;

/**
 * Hosted by LoginActivity or RetrievePasswordActivity; onAttach casts its context to BaseActivity,
 * so any host must extend it.
 */
public class CheckCodeFragment extends BaseFragment {

    public static final String TAG = "CheckCodeFragment";

    /**
     * Values for mComeFrom, read from the extra_come_from argument; 0 means none was given, and
     * after a successful check it falls into the plain phone-registration branch.
     */
    public static final int SOURCE_FROM_SET_PWD = 1;           // 设置密码
    public static final int SOURCE_FROM_LOGIN = 2;             // 验证码登录
    public static final int SOURCE_FROM_FORGET_PWD = 3;        // 忘记密码
    public static final int SOURCE_FROM_MODIFY_PHONE = 4;      // 修改手机号
    public static final int SOURCE_FROM_BIND_PHONE = 5;        // 绑定手机号

    /**
     * Host captured in onAttach; the back button and toNextPage test its concrete type to choose
     * where to go next.
     */
    private BaseActivity mContextActivity;

    private TextView reSendTv;

    private TextView phoneTv;

    /**
     * Both come from the arguments and are replaced by setData; they are sent with every request
     * and shown on screen as '+area phone'.
     */
    private String mAreaCode;
    private String mPhone;
    /**
     * Code returned by a successful verification, kept so the later SNS-login failure branch can
     * pass it to the bind page.
     */
    private String mCode;

    /**
     * Picks the login check rather than the register check for a typed code, and is passed along
     * when a resend is requested.
     */
    private boolean userExist;
    /**
     * Each id is 0 while no request of that kind is pending. A non-zero value stops the input and
     * resend handlers from issuing a second call, and it is compared with the requestId carried in
     * replies.
     */
    private int sendCodeRequestId = 0;
    private int verifyCodeRequestId = 0;
    private int registerRequestId = 0;
    private int snsRegisterRequestId = 0;
    private int verifyCodeLoginRequestId = 0;

    /**
     * One of the SOURCE_FROM_ values; it decides the page name, which check request runs and what
     * happens after a success.
     */
    private int mComeFrom;      // 来源
    // 验证码输入框
    private CodeInputView codeInputView;
    // 剩余时间
    private long restTime = LoginMgr.COUNT_DOWN_TIME;
    // 验证码
    private String mVerifyCode;

    /**
     * Returns null for the modify-phone, bind-phone and unset sources; only login, set-password
     * and forget-password have page names.
     */
    @Override
    public String getPageName() {
        String pageName = null;
        if (mComeFrom == SOURCE_FROM_LOGIN) {// 登录
            pageName = "Math_Login_CodeCheck";
        } else if (mComeFrom == SOURCE_FROM_SET_PWD) {// 设置密码
            pageName = "Math_Pwd_CodeCheck";
        } else if (mComeFrom == SOURCE_FROM_FORGET_PWD) {// 忘记密码
            pageName = "Math_ForgetPwd_CodeCheck";
        }
        return pageName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Java throws ClassCastException here if the host activity does not extend BaseActivity.
        mContextActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses rootView when the base class already holds one; otherwise inflates a fresh layout
        // without attaching it to container.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_check_code, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBarV1 titleBar = view.findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // Back first clears the typed digits. LoginActivity then returns to phone entry
                // with an empty argument, RetrievePasswordActivity uses normal back handling, and
                // any other host does nothing further.
                if (mContextActivity != null) {
                    clearCode();
                    if (mContextActivity instanceof LoginActivity) {
                        ((LoginActivity) mContextActivity).showPhoneInputFragment("");
                    } else if (mContextActivity instanceof RetrievePasswordActivity) {
                        mContextActivity.onBackPressed();
                    }
                }
            }
        });
        //状态栏高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Pushes the title bar down by the status bar height so it sits below the status bar.
        lp.topMargin += ScreenUtils.getStatusBarHeight(getContext());
        codeInputView = (CodeInputView) findViewById(R.id.code_input_view);
        codeInputView.setCodeInputListener(new CodeInputView.OnCodeInputListener() {
            @Override
            public void onCodeInputEnd(String code) {
                // Ignored while a check is still pending, so a repeated completion event cannot
                // send a second request.
                if (verifyCodeRequestId == 0) {
                    showWaitDialog();
                    // Saved so the network-error dialog can resubmit the same digits without
                    // retyping.
                    mVerifyCode = code;
                    // An existing user is always checked with the login check. A new user gets the
                    // modify-phone register check when changing number and the plain register
                    // check otherwise.
                    if (mComeFrom == SOURCE_FROM_MODIFY_PHONE) {
                        if (userExist) {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().checkLoginVerifyCode(mPhone, code, mAreaCode);
                        } else {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().modifyPhoneCheckRegisterVerifyCode(mPhone, code, mAreaCode);
                        }
                    } else {
                        if (userExist) {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().checkLoginVerifyCode(mPhone, code, mAreaCode);
                        } else {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().checkRegisterVerifyCode(mPhone, code, mAreaCode);
                        }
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
                // Clears the typed digits even when a send is already pending, but the request
                // itself runs only when sendCodeRequestId is 0. The countdown restarts only after
                // the send reply reports success.
                codeInputView.resetInputStatus();
                if (sendCodeRequestId == 0) {
                    sendCodeRequestId = UserEngine.singleton().getLoginMgr().requestSendVerifyCode(mPhone, mAreaCode, userExist);
                    showWaitDialog();
                }
            }
        });

        // Deferred through the application handler rather than called while the view is still
        // being set up.
        BaseApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                codeInputView.showSoftKeyBoard();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments normally come from newInstance. Without them the phone and area stay null,
        // userExist stays false and mComeFrom stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mPhone = bundle.getString("extra_phone");
            this.mAreaCode = bundle.getString("extra_code");
            userExist = bundle.getBoolean("extra_exist", false);
            mComeFrom = bundle.getInt("extra_come_from", 0);
        }
        // For area "1" and phone "5550100" this gives "+1 5550100"; a null area is printed by Java
        // string concatenation as "null".
        String area_phone = "+" + mAreaCode + " " + mPhone;
        // Disables resend and shows the seconds left from restTime before the countdown has
        // started.
        setRecheckBtnState(false);
        phoneTv.setText(area_phone);
        // The listener is registered before setData starts the timer, so ticks from that timer
        // reach this fragment. Each tick stores the remaining millis. onFinish re-enables resend
        // and restores the full countdown.
        UserEngine.singleton().getLoginMgr().registerTimerListener(new CountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                restTime = millisUntilFinished;
                setRecheckBtnTime();
            }

            @Override
            public void onFinish() {
                setRecheckBtnState(true);
                restTime = LoginMgr.COUNT_DOWN_TIME;
            }
        });
        // setData stores the same values again and starts the timer through startCount.
        setData(mAreaCode, mPhone, userExist);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the number on return, so a number changed through setData while the fragment
        // was hidden is shown.
        if (mAreaCode != null && mPhone != null && phoneTv != null) {
            String area_phone = "+" + mAreaCode + " " + mPhone;
            phoneTv.setText(area_phone);
        }

        // Skips the keyboard while a BTDialogV2 dialog is showing. Otherwise it waits 48 ms and
        // re-checks isVisible, so the keyboard is not opened for a fragment that was hidden in the
        // meantime.
        if (codeInputView != null && !BTDialogV2.getIsShowing()) {
            BaseApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        codeInputView.showSoftKeyBoard();
                    }
                }
            }, 48);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerTimerListener call in onActivityCreated.
        UserEngine.singleton().getLoginMgr().unRegisterTimerListener();
    }

    /**
     * With netError set, the server message is replaced by a fixed resubmit prompt and the dialog
     * shows resubmit and cancel buttons. Otherwise it shows errorMsg with a single confirm button,
     * because the negative text is null.
     */
    private void showVerifyFailDialog(final boolean netError, String errorMsg) {
        if (netError) {
            errorMsg = getString(R.string.eduuser_verify_fail_net_error_please_eduuser_submit_again);
        }
        BTDialogV2.OnDlgClickListener onDlgClickListener = new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (netError) {
                    // Resubmits the saved mVerifyCode. userExist is tested before the modify-phone
                    // case, so an existing user changing number still gets the login check, as in
                    // the input handler.
                    if (verifyCodeRequestId == 0) {
                        showWaitDialog();
                        if (userExist) {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().checkLoginVerifyCode(mPhone, mVerifyCode, mAreaCode);
                        } else if (mComeFrom == SOURCE_FROM_MODIFY_PHONE) {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().modifyPhoneCheckRegisterVerifyCode(mPhone, mVerifyCode, mAreaCode);
                        } else {
                            verifyCodeRequestId = UserEngine.singleton().getLoginMgr().checkRegisterVerifyCode(mPhone, mVerifyCode, mAreaCode);
                        }
                    }
                } else {
                    // Confirming a rejected code clears the input and reopens the keyboard for
                    // another try.
                    clearCode();
                    if (codeInputView != null) {
                        BaseApplication.mHandler.post(new Runnable() {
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
                // Cancelling a resubmit has the same effect: the digits are cleared and the
                // keyboard is shown again.
                clearCode();
                if (codeInputView != null) {
                    BaseApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            codeInputView.showSoftKeyBoard();
                        }
                    });
                }
            }
        };
        BTDialogV2.showCommonDialog(getContext(),getString(R.string.eduuser_verfy_code_error_title),errorMsg
                , R.layout.bt_custom_hdialog, false, netError ?
                        getString(R.string.eduuser_submit_again) : getString(R.string.base_str_confirm), netError ? getString(R.string.base_str_cancel) : null,
                onDlgClickListener);
    }

    /**
     * The disabled state uses colour base_G4 and shows the countdown text. The enabled state
     * switches to base_G3 and the plain resend label.
     */
    private void setRecheckBtnState(boolean enable) {
        if (reSendTv != null) {
            reSendTv.setEnabled(enable);
            reSendTv.setClickable(enable);
            if (!enable) {
                reSendTv.setTextColor(getResources().getColor(R.color.base_G4));
                setRecheckBtnTime();
            } else {
                reSendTv.setTextColor(getResources().getColor(R.color.base_G3));
                reSendTv.setText(R.string.eduuser_str_recheck);
            }
        }
    }

    private void setRecheckBtnTime() {
        if (reSendTv != null) {
            // restTime is in milliseconds and integer division truncates, so 59400 ms is shown as
            // 59.
            reSendTv.setText(getResources().getString(R.string.eduuser_str_code_sent_repull, restTime / 1000));
        }
    }

    /**
     * 跳转至下一页
     */
    private void toNextPage(final String code) {
        // Password sources hand the server code to the set-password page, but only when hosted by
        // RetrievePasswordActivity. Every other source opens the main tab page for the current uid
        // and then calls finish.
        if (mComeFrom == SOURCE_FROM_SET_PWD || mComeFrom == SOURCE_FROM_FORGET_PWD) {
            if (mContextActivity instanceof RetrievePasswordActivity) {
                ((RetrievePasswordActivity) mContextActivity).showSetPwdFragment(mPhone, code, mAreaCode);
            }
        } else {
            final long uid = UserEngine.singleton().getUserMgr().getUID();
            BTUrlHelper btUrlHelper = new BTUrlHelper(this);
            btUrlHelper.goToMainTabPage(uid, true, -1);
            finish();
        }
    }

    private void startCount() {
        // The countdown itself is held by LoginMgr, and its ticks reach this fragment through the
        // listener registered in onActivityCreated.
        UserEngine.singleton().getLoginMgr().startTimer(mPhone);
    }

    /**
     * Packs the four values under the keys that onActivityCreated reads back; note that the area
     * code is stored under extra_code.
     */
    public static CheckCodeFragment newInstance(String areaCode, String phone, boolean exist, int comeFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_code", areaCode);
        bundle.putString("extra_phone", phone);
        bundle.putBoolean("extra_exist", exist);
        bundle.putInt("extra_come_from", comeFrom);
        CheckCodeFragment fragment = new CheckCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing before the input view has been found in onViewCreated.
     */
    public void clearCode() {
        if (codeInputView != null) {
            codeInputView.resetInputStatus();
        }
    }

    /**
     * Replaces the number and existence flag and restarts the countdown; it does not update
     * phoneTv, which onResume refreshes.
     */
    public void setData(String areaCode, String phone, boolean bUserExist) {
        mAreaCode = areaCode;
        mPhone = phone;
        userExist = bUserExist;
        startCount();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each receiver with a pending id compares the requestId in the message data against that
        // id. On a match it resets the id to 0 and hides the wait dialog before it handles success
        // or failure.
        super.onRegisterMessageReceiver();
        // 请求验证码消息
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                if (reqId != 0 && reqId == sendCodeRequestId) {
                    sendCodeRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(message)) {
                        // A successful send disables resend and restarts the countdown; a failed
                        // send leaves the resend state as it was.
                        setRecheckBtnState(false);
                        startCount();
                    } else {
                        // Shows the server's error text when there is one; otherwise CommonUI is
                        // given the arg1 code.
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(getContext(), getErrorInfo(message));
                        } else {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                    }
                }

            }
        });

        // 验证验证码消息
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                if (reqId != 0 && reqId == verifyCodeRequestId) {
                    verifyCodeRequestId = 0;
                    hideWaitDialog();
                    // A null result body leaves the screen as it is, with the wait dialog already
                    // hidden.
                    if (isMessageOK(message)) {
                        IdentUserDataRes identUserDataRes = (IdentUserDataRes) message.obj;
                        if (identUserDataRes != null) {
                            String code = identUserDataRes.getCode();
                            // Stored for the SNS-login failure branch further down, which reuses
                            // it for the bind page.
                            mCode = code;
                            if (mComeFrom == SOURCE_FROM_SET_PWD || mComeFrom == SOURCE_FROM_FORGET_PWD) {
                                toNextPage(code);
                            } else if (mComeFrom == SOURCE_FROM_BIND_PHONE) {
                                String unionid = null;
                                String openId = null;
                                int type = 0;
                                // SNS details come from stored user preferences. Without them,
                                // unionid and openId stay null and type stays 0.
                                SNSUserDetail detail = UserEngine.singleton().getUserSpMgr().getUserSp().getSNSUserInfo();
                                if (detail != null) {
                                    unionid = detail.getUnionid();
                                    openId = detail.getOpenId();
                                    type = detail.getType();
                                }
                                // 微信第三方注册
                                if (identUserDataRes.getUserData() == null) {
                                    // Without user data in the result, it registers with openId.
                                    // With user data, it logs in by code with unionid. Each
                                    // request stores its own id for the reply receivers below.
                                    snsRegisterRequestId = UserEngine.singleton().getLoginMgr().register(mPhone, mAreaCode, code, openId, type);
                                } else {// 微信第三方登录
                                    verifyCodeLoginRequestId = UserEngine.singleton().getLoginMgr().verifyCodeLogin(mPhone, code, mAreaCode, unionid, type, false);
                                }
                            } else if (mComeFrom == SOURCE_FROM_MODIFY_PHONE) {
                                // With no user data for the new number, the stored user, or a new
                                // UserData if none is stored, gets the new area code and the phone
                                // encoded by PwdMaker. It is saved through updateUserInfo and the
                                // screen closes without waiting for a reply.
                                UserData userData = identUserDataRes.getUserData();
                                if (userData == null) {// 用户不存在
                                    // 取userinfo 然后更新手机号
                                    UserData user = UserEngine.singleton().getUserMgr().getUserData();
                                    if (user == null) {
                                        user = new UserData();
                                    }
                                    user.setAreaCode(mAreaCode);
                                    String encryptPhone = PwdMaker.encode(mPhone);
                                    user.setPhone(encryptPhone);
                                    UserEngine.singleton().getUserMgr().updateUserInfo(user);

                                    finish();
                                } else {// 用户存在 跳微信头像记录
                                    // With user data for the new number, the bind page opens in
                                    // modify-phone mode with that account's avatar and name, and
                                    // this screen closes.
                                    String avatar = userData.getAvatar();
                                    String screenname = userData.getScreenName();
                                    // 更新手机号 跳至绑定页面
                                    startActivity(WechatBindActivity.buildIntent(getContext(), -1, avatar, screenname, code, mPhone, mAreaCode, WechatBindActivity.TYPE_MODIFY_PHONE));
                                    finish();
                                }
                            } else {// 手机号注册
                                // Plain phone registration; its reply arrives on /user/reg and is
                                // matched through registerRequestId.
                                registerRequestId = UserEngine.singleton().getLoginMgr().register(mPhone, mAreaCode, code, null, -1);
                            }
                        }
                    } else {
                        // An arg1 below 1000 is passed as netError and opens the resubmit dialog,
                        // for example 500. An arg1 of 1000 or more, for example 1000 itself, shows
                        // the server message with a single confirm button.
                        boolean reCheck = message.arg1 < 1000;
                        showVerifyFailDialog(reCheck, getErrorInfo(message));
                    }
                }
            }
        });

        // 登录消息
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                // This reply is matched against verifyCodeRequestId, the same id that the
                // code-check requests use.
                if (reqId != 0 && reqId == verifyCodeRequestId) {
                    verifyCodeRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(message)) {
                        // Passes a null code. For password sources toNextPage forwards that null;
                        // for other sources it opens the main tab page.
                        toNextPage(null);
                    } else {
                        boolean reCheck = message.arg1 < 1000;
                        showVerifyFailDialog(reCheck, getErrorInfo(message));
                    }
                }
            }
        });
        // 注册消息
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                // Two receivers listen on /user/reg. Each one handles only the reply whose id it
                // holds, so phone and SNS registration results go to different handlers.
                if (reqId != 0 && reqId == registerRequestId) {
                    registerRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(message)) {
                        // Successful phone registration opens CreateBabyActivity with both flags
                        // true and closes this screen.
                        Intent intent = CreateBabyActivity.buildIntent(getContext(), true, true);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(getContext(), getErrorInfo(message));
                        } else {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                    }
                }
            }
        });
        // 绑定手机号消息
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // This receiver has no request-id check, so any successful rebind message closes
                // the host activity.
                if (isMessageOK(message)) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // 微信第三方登录消息
        registerMessageReceiver("/identification/phone/maths/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                if (reqId != 0 && reqId == verifyCodeLoginRequestId) {
                    verifyCodeLoginRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(message)) {
                        // Navigation is skipped when getContext returns null, which means the
                        // fragment is no longer attached.
                        if (getContext() != null) {
                            final long uid = UserEngine.singleton().getUserMgr().getUID();
                            BTUrlHelper btUrlHelper = new BTUrlHelper(getContext());
                            btUrlHelper.goToMainTabPage(uid, true, -1);
                            finish();
                        }
                    } else {
                        int code = message.arg1;
                        // An arg1 of 2017 opens the bind page with the stored user's avatar and
                        // name and the mCode kept from the earlier check. If no user data is
                        // stored, nothing is shown.
                        if (code == 2017) {
                            UserData userData = UserEngine.singleton().getUserMgr().getUserData();
                            if (userData != null) {
                                String avatar = userData.getAvatar();
                                String screenname = userData.getScreenName();
                                startActivity(WechatBindActivity.buildIntent(getContext(), -1, avatar, screenname, mCode, mPhone, mAreaCode, WechatBindActivity.TYPE_BIND_PHONE));
                            }
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                                CommonUI.showError(getContext(), getErrorInfo(message));
                            } else {
                                CommonUI.showError(getContext(), code);
                            }
                        }
                    }
                }
            }
        });

        // 微信第三方注册消息
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId", 0);
                // SNS registration reply. On success it goes straight to the main tab page, not to
                // CreateBabyActivity as phone registration does.
                if (reqId != 0 && reqId == snsRegisterRequestId) {
                    snsRegisterRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(message)) {
                        if (getContext() != null) {
                            final long uid = UserEngine.singleton().getUserMgr().getUID();
                            BTUrlHelper btUrlHelper = new BTUrlHelper(getContext());
                            btUrlHelper.goToMainTabPage(uid, true, -1);
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(getContext(), getErrorInfo(message));
                        } else {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                    }
                }
            }
        });
    }
}
