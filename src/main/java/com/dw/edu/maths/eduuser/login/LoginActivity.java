/*
 * Runs the login screen: a looping video from a raw resource plays behind a container that
 * switches between the phone-input, password and check-code fragments. A WeChat path turns an auth
 * code received by broadcast into an SNS login. That path runs from the receiver through
 * onWeiXinAuthComplete and a token request, then onTokenGetDone on the UI thread, then
 * onLoginWechatComplete, which stores the token, expiry and uid, then getWechatUserInfo, and
 * finally loginBySns, whose request id is kept in mLoginRequestId. The "/user/login/sns" handler
 * accepts only the reply carrying that id; on success it opens the main tab page and finishes. The
 * show*Fragment methods share the fragment fields and mNowFragment, which getPageName and
 * onBackPressed read.
 */
package com.dw.edu.maths.eduuser.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.edu.maths.baselibrary.AgencySNS;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTPinyinUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.user.SnsAccount;
import com.dw.edu.maths.edubean.user.SnsUserDetail;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.engine.WeiXinAuthInfo;
import com.dw.edu.maths.eduuser.login.fragment.CheckCodeFragment;
import com.dw.edu.maths.eduuser.login.fragment.PasswordLoginFragment;
import com.dw.edu.maths.eduuser.login.fragment.PhoneInputFragment;
import com.dw.edu.maths.eduuser.login.fragment.RetrievePasswordFragment;
import com.dw.edu.maths.eduuser.sp.UserSp;
import com.dw.edu.maths.eduuser.utils.WeChatUtil;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.util.Date;
import java.util.HashMap;

/**
 * Usually started through buildIntent, whose extra chooses mLoginType; onCreate falls back to
 * LOGIN_TYPE_MATH when the extra is absent.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Passed to PhoneInputFragment through setLoginType each time showPhoneInputFragment runs.
     */
    public static final int LOGIN_TYPE_QBB = 1;
    public static final int LOGIN_TYPE_MATH = 2;

    /**
     * Receives focus on a stray touch so that whatever text field held focus gives it up and the
     * keyboard can be hidden.
     */
    private View mFocusView;

    private ImageView mPreviewView;
    private TextureView mTextureView;
    private AspectRatioFrameLayout mContainerLayout;
    private ImageView mFloatView;

    /**
     * Created and started in onCreate, resumed and played again in onResume, stopped in onStop and
     * released in onDestroy.
     */
    private BTVideoPlayer mBtVideoPlayer;
    private int mLoginType;

    private PasswordLoginFragment passwordLoginFragment;
    private PhoneInputFragment phoneInputFragment;
    private CheckCodeFragment checkCodeFragment;
    /**
     * Last fragment handed to a show*Fragment method; it is set right after an asynchronous
     * commit, so it can name a fragment before its transaction has run.
     */
    private BaseFragment mNowFragment;

    /**
     * Allocated at the surface size when the texture becomes available and refilled with the
     * current video frame on every texture update.
     */
    private Bitmap floatBitmap;

    /**
     * The size callback posts its view changes through runOnUiThread so the layout is touched on
     * the main thread, whichever thread reports the size.
     */
    private SimpleOnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public boolean onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContainerLayout.setResizeMode(4);
                    // The ratio is the display width over the height; for example, 1280 x 720 with
                    // a pixel ratio of 1.0 gives 1.78, and 720 x 576 with a ratio of 1.42 gives
                    // about 1.78 too.
                    mContainerLayout.setAspectRatio(width * pixelWidthHeightRatio / height);
                }
            });
            return true;
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            // The still preview image covers the screen until the first real frame is drawn, so
            // there is no blank gap while the player starts.
            BTViewUtils.setViewGone(mPreviewView);
        }
    };

    /**
     * Makes sure only the first token callback for an auth code continues the login;
     * onWeiXinAuthComplete clears it before each new request.
     */
    private boolean mAuthComplete;

    private long mAuthTime;
    /**
     * Written on the UI thread in onLoginWechatComplete and read later in loginBySns, which runs
     * from the user-info listener; volatile makes those writes visible across threads.
     */
    private volatile String mSNSToken;
    private volatile String mSNSExpires;
    private volatile String mSNSUid;

    private int mState = 0;
    /**
     * Holds 0 while no SNS login is pending; otherwise it holds the id returned by loginBySns, and
     * the message handler drops any reply carrying a different id.
     */
    private int mLoginRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mFocusView = findViewById(R.id.focus_view);
        mPreviewView = (ImageView) findViewById(R.id.img_video_preview);
        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1920 surface takes about 8.3 MB.
                floatBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells TextureView that it should not release the SurfaceTexture
                // itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // Copies the frame into the existing bitmap instead of allocating a new one each
                // frame; the bitmap is not resized when the surface size changes.
                mTextureView.getBitmap(floatBitmap);
            }
        });

        mContainerLayout = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        mFloatView = (ImageView) findViewById(R.id.iv_float_view);

        Intent intent = getIntent();
        if (intent != null) {
            // If there is no intent, mLoginType stays 0 rather than taking the default.
            mLoginType = intent.getIntExtra("extra_login_type", LOGIN_TYPE_MATH);
        }

        //启动时初始化拼音库
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTPinyinUtils.getInstance(getApplicationContext());
            }
        });

        Uri uri = RawResourceDataSource.buildRawResourceUri(R.raw.login_video);
        PlayerParams params = new PlayerParams();
        params.setTextureView(mTextureView);
        params.setCacheMode(0);
        params.setLoop(true, -1);
        mBtVideoPlayer = new BTVideoPlayer(this, params);
        mBtVideoPlayer.setVideoUrl(uri, null);
        mBtVideoPlayer.setOnPlayStatusCallback(playStatusCallback);
        mBtVideoPlayer.play();

        // After recreation the FragmentManager restores the old fragments while the fields are
        // null. Removing them all first, and committing now, keeps the tag check in
        // showPhoneInputFragment from finding a restored fragment and showing it instead of adding
        // the new instance.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                restored.remove(fragment);
            }
            restored.commitNowAllowingStateLoss();
        }
        // Every launch and every recreation begins at phone input with an empty number.
        showPhoneInputFragment("");
        registerWeiXinReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authorization is retried on every resume until the engine reports it done.
        if (!BTEngine.singleton().isAuth()) {
            BTEngine.singleton().doAuth(this);
        }

        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.onResume();
            // play is called again after onResume because onStop has stopped playback.
            mBtVideoPlayer.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserEngine.singleton().getLoginMgr().unRegisterTimerListener();
        if (mBtVideoPlayer != null) {
            mBtVideoPlayer.release();
        }
        unregisterWeiXinReceiver();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/user/login/sns", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The dialog and mState are reset before any filtering, so even a reply that is
                // ignored afterwards dismisses the waiting dialog.
                hideBTWaittingDialog();
                mState = 0;
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // A requestId of 0 marks a reply that no tracked request sent.
                if (requestId == 0) {
                    return;
                }

                if (requestId != mLoginRequestId) {
                    //不处理的消息
                    return;
                }
                // Clearing the id means a second delivery of the same reply is dropped.
                mLoginRequestId = 0;

                if (isMessageOK(msg)) {

                    // When the stored login type is WeChat and the WeChat state is UNBIND, the
                    // saved WeiXinAccount token, expiry, auth time and open id are copied into a
                    // WeiXinAuthInfo on the user preferences.
                    boolean needWxTokenInfo = false;
                    //兼容微信登录
                    if (UserEngine.singleton().getUserSpMgr().getUserSp().getLoginType() == LoginMgr.LOGIN_TYPE_WECHAT
                            && WeChatUtil.getWeiXinState() == WeChatUtil.SnsState.UNBIND) {
                        needWxTokenInfo = true;
                    }
                    if (needWxTokenInfo) {
                        UserSp userSp = UserEngine.singleton().getUserSpMgr().getUserSp();
                        WeiXinAccount wechatAccount = userSp.getWechatAccount();
                        if (wechatAccount != null) {
                            WeiXinAuthInfo weiXinAuthInfo = new WeiXinAuthInfo();
                            weiXinAuthInfo.setToken(wechatAccount.getToken());
                            weiXinAuthInfo.setExpires(wechatAccount.getExpires());
                            weiXinAuthInfo.setAuthTime(wechatAccount.getAuthTime());
                            weiXinAuthInfo.setOpenId(wechatAccount.getOpenId());
                            userSp.setWeiXinAuthInfo(weiXinAuthInfo);
                        }
                    }
                    //登录成功->进入主页
                    if (UserEngine.singleton().getUserMgr().isLogin()) {
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        new BTUrlHelper(LoginActivity.this).goToMainTabPage(uid, true, -1);
                        finish();
                    }

                } else {
                    // Error 2021 opens RetrievePasswordActivity with 3. Every other error is
                    // logged as a "selfMonitor" event whose monitorId is the error code.
                    if (msg.arg1 == 2021) {
                        startActivity(RetrievePasswordActivity.buildIntent(LoginActivity.this
                                , 3));
                    } else {
                        HashMap<String, String> extMap = new HashMap<>(2);
                        extMap.put("monitorType","Sns_Login");
                        extMap.put("monitorId",String.valueOf(msg.arg1));
                        AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, extMap);
                    }
                }
            }
        });

        // Closes the screen when a phone-code login succeeds; a failure is left to other handlers.
        registerMessageReceiver("/identification/phone/maths/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // Any fragment other than phone input, the check-code fragment included, is reported as
        // the password page.
        if (mNowFragment instanceof PhoneInputFragment) {
            return "Math_Login_PhoneInput";
        } else {
            return "Math_Login_PwdLogin";
        }
    }

    public static Intent buildIntent(Context context, int loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("extra_login_type", loginType);
        return intent;
    }

    /**
     * Gone rather than invisible, so the float view takes no layout space while hidden.
     */
    public void displayFloatView(boolean display) {
        if (display) {
            BTViewUtils.setViewVisible(mFloatView);
        } else {
            BTViewUtils.setViewGone(mFloatView);
        }
    }

    /**
     * Phone input is removed, not hidden, so its view is destroyed, while the field keeps the
     * instance for reuse. Check code is only hidden, so its entered state survives.
     */
    public void showPasswordLoginFragment(String phone) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (phoneInputFragment != null) {
            transaction.remove(phoneInputFragment);
        }

        if (checkCodeFragment != null && checkCodeFragment.isAdded()) {
            transaction.hide(checkCodeFragment);
        }

        if (passwordLoginFragment == null) {
            passwordLoginFragment = PasswordLoginFragment.newInstance();
        }

        passwordLoginFragment.setPhone(phone);
        // The tag lookup stops a second instance from being added when the manager already holds
        // one under this tag.
        if (!passwordLoginFragment.isAdded() && manager.findFragmentByTag("PasswordLoginFragment") == null) {
            transaction.add(R.id.login_container, passwordLoginFragment, "PasswordLoginFragment");
        } else {
            transaction.show(passwordLoginFragment);
        }
        // Runs asynchronously and is allowed after the state has been saved, at the cost of
        // possibly losing the change on restore.
        transaction.commitAllowingStateLoss();
        mNowFragment = passwordLoginFragment;
    }

    public void showPhoneInputFragment(String phone) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Mirror of showPasswordLoginFragment: the password fragment is removed and phone input is
        // added or shown.
        if (passwordLoginFragment != null) {
            transaction.remove(passwordLoginFragment);
        }

        if (checkCodeFragment != null && checkCodeFragment.isAdded()) {
            transaction.hide(checkCodeFragment);
        }

        if (phoneInputFragment == null) {
            phoneInputFragment = PhoneInputFragment.newInstance();
        }

        phoneInputFragment.setPhone(phone);
        // The login type is pushed on every call, so a reused instance always has the current
        // value.
        phoneInputFragment.setLoginType(mLoginType);
        if (!phoneInputFragment.isAdded() && manager.findFragmentByTag("PhoneInputFragment") == null) {
            transaction.add(R.id.login_container, phoneInputFragment, "PhoneInputFragment");
        } else {
            transaction.show(phoneInputFragment);
        }
        transaction.commitAllowingStateLoss();
        mNowFragment = phoneInputFragment;
    }

    public void showCheckCodeFragment(String areaCode, String phone, boolean userExist, int comeFrom) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Both other fragments are hidden rather than removed, so going back from check code finds
        // the phone fragment still added.
        if (passwordLoginFragment != null && passwordLoginFragment.isAdded()) {
            transaction.hide(passwordLoginFragment);
        }

        if (phoneInputFragment != null && phoneInputFragment.isAdded()) {
            transaction.hide(phoneInputFragment);
        }

        // comeFrom reaches the fragment only on first creation; later calls update it through
        // setData without it.
        if (checkCodeFragment == null) {
            checkCodeFragment = CheckCodeFragment.newInstance(areaCode, phone, userExist, comeFrom);
        } else {
            checkCodeFragment.setData(areaCode, phone, userExist);
        }

        if (!checkCodeFragment.isAdded() && manager.findFragmentByTag("CheckCodeFragment") == null) {
            transaction.add(R.id.login_container, checkCodeFragment, "CheckCodeFragment");
        } else {
            transaction.show(checkCodeFragment);
        }
        transaction.commitAllowingStateLoss();
        mNowFragment = checkCodeFragment;
    }

    /**
     * From check code, the entered code is cleared and phone input is shown again with an empty
     * number; from any other fragment, back closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mNowFragment instanceof CheckCodeFragment) {
            ((CheckCodeFragment) mNowFragment).clearCode();
            showPhoneInputFragment("");
        } else if (mNowFragment instanceof RetrievePasswordFragment) {
            showPasswordLoginFragment("");
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mFocusView.requestFocus();
        KeyBoardUtils.hideSoftKeyBoard(mFocusView);
        return super.onTouchEvent(event);
    }

    /**
     * The token listener may call back off the main thread, so both outcomes are moved to the UI
     * thread; a failed token shows the invalid-code tip.
     */
    private void onTokenGetDone(final boolean isOK, final String token, final String expires, final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOK) {
                    onLoginWechatComplete(token, expires, uid);
                } else {
                    CommonUI.showTipInfo(LoginActivity.this, R.string.base_str_sns_weixin_invalid_code);
                }
            }
        });
    }

    private void onLoginWechatComplete(String token, String expires, String uid) {
        mState = 7;
        // Resetting the id drops any reply from an earlier login until loginBySns stores a new
        // one.
        mLoginRequestId = 0;
        mSNSToken = token;
        mSNSExpires = expires;
        mSNSUid = uid;
        // The local time is recorded as the auth time and later used as the base for a relative
        // WeChat expiry.
        mAuthTime = System.currentTimeMillis();
        showWaitDialog();
        getWechatUserInfo(token, uid);
    }

    private void onWeiXinAuthComplete(String code) {
        // A null or empty code sends no token request.
        if (!TextUtils.isEmpty(code)) {
            mAuthComplete = false;
            BTEngine.singleton().getAgencySNS().requestWechatToken(code, new AgencySNS.onWechatTokenGetListener() {
                @Override
                public void onTokenGet(boolean success, String token, String expires, String uid) {
                    if (!mAuthComplete) {
                        mAuthComplete = true;
                        onTokenGetDone(success, token, expires, uid);
                    }
                }
            });
        }
    }

    private void getWechatUserInfo(String token, String uid) {
        BTEngine.singleton().getAgencySNS().getWechatUserInfo(token, uid, new AgencySNS.onWechatPersonInfoGetListener() {
            @Override
            public void onInfoGet(boolean success) {
                // Only a successful user-info fetch continues to loginBySns.
                if (success) {
                    loginBySns(LoginMgr.LOGIN_TYPE_WECHAT);
                }
            }
        });
    }

    private void loginBySns(int snsType) {
        mState = 7;

        SnsAccount account = new SnsAccount();
        account.setSnsToken(mSNSToken);
        account.setSnsType(snsType);
        account.setSnsUid(mSNSUid);
        SNSUserDetail snsUserDetail = UserEngine.singleton().getUserSpMgr()
                .getUserSp().getSNSUserInfo();
        // Profile details saved from the SNS user info are attached only when some exist.
        SnsUserDetail userDetailInfo = generateUserDetail(snsUserDetail);
        if (userDetailInfo != null) {
            account.setUserDetail(userDetailInfo);
        }

        long expireTime = 0;
        // For snsType 1, the expires string is taken as absolute milliseconds; otherwise it is
        // taken as seconds after auth. Example: mAuthTime 1,000,000 with "7200" gives 1,000,000 +
        // 7,200,000 = 8,200,000. If the string is null or not a number, expireTime stays 0 and the
        // date becomes the epoch.
        try {
            if (snsType == 1) {
                expireTime = Long.parseLong(mSNSExpires);
            } else {
                //微信时间自然超时+授权时间
                expireTime = mAuthTime + Long.parseLong(mSNSExpires)*1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date expireDate = new Date(expireTime);
        account.setExpireDate(expireDate);
        // The returned id is what the "/user/login/sns" handler compares against.
        mLoginRequestId = UserEngine.singleton().getUserMgr().loginBySns(account, false);
    }

    /**
     * Serializes the whole detail object to JSON and also copies selected fields one by one; empty
     * strings are skipped, so those target fields stay unset.
     */
    private SnsUserDetail generateUserDetail(SNSUserDetail snsUserDetail) {
        if (snsUserDetail == null) {
            return null;
        }
        SnsUserDetail snsUserDetailInfo = new SnsUserDetail();
        String snsUserJson = GsonUtil.createGson().toJson(snsUserDetail);

        snsUserDetailInfo.setJsonData(snsUserJson);
        snsUserDetailInfo.setType(snsUserDetail.getType());
        if (!TextUtils.isEmpty(snsUserDetail.getUnionid())) { //微信登录的unionID需要加密
            snsUserDetailInfo.setUnionID(PwdMaker.encode(snsUserDetail.getUnionid()));
        }
        if (!TextUtils.isEmpty(snsUserDetail.getOpenId())) {
            snsUserDetailInfo.setOpenID(snsUserDetail.getOpenId());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getScreenName())) {
            snsUserDetailInfo.setNickName(snsUserDetail.getScreenName());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getAvatar())) {
            snsUserDetailInfo.setAvatarUrl(snsUserDetail.getAvatar());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getProvince())) {
            snsUserDetailInfo.setProvince(snsUserDetail.getProvince());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getCity())) {
            snsUserDetailInfo.setCity(snsUserDetail.getCity());
        }
        // "m" maps to 1 and "f" maps to 2; any other value, and an empty one, maps to 0.
        if (!TextUtils.isEmpty(snsUserDetail.getGender())) {
            if (snsUserDetail.getGender().equals("m")) {
                snsUserDetailInfo.setGender(1);
            } else if (snsUserDetail.getGender().equals("f")) {
                snsUserDetailInfo.setGender(2);
            } else {
                snsUserDetailInfo.setGender(0);
            }
        } else {
            snsUserDetailInfo.setGender(0);
        }
        return snsUserDetailInfo;
    }

    private BroadcastReceiver mWeiXinRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra defaults to the unknown error, so only an explicit success
            // result starts the token request.
            int errCode = intent.getIntExtra("weixin_broadcast_result", R.string.base_errcode_unknown);

            if (errCode == R.string.base_errcode_success) {
                String code = intent.getStringExtra("weixin_auth_code");
                onWeiXinAuthComplete(code);
            }
        }
    };

    private void registerWeiXinReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin_broadcast_action");
        // Not exported, so only broadcasts sent from this app are delivered; registered in
        // onCreate and unregistered in onDestroy.
        // (androidx core 1.6 has no ContextCompat.registerReceiver: the same choice by hand)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWeiXinRecevier, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWeiXinRecevier, intentFilter);
        }
    }

    private void unregisterWeiXinReceiver() {
        unregisterReceiver(mWeiXinRecevier);
    }
}
