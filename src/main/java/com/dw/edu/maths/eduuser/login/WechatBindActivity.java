/*
 * Shows a social account's avatar and nickname, passed in by intent extras, and lets the user
 * confirm or cancel binding it. buildIntent packs the extras, onCreate inflates the layout, then
 * initViews wires the buttons and initData copies the extras into fields. The confirm button shows
 * a waiting dialog and sends one of three server requests, chosen by mComeFrom, keeping its
 * request id. The receivers registered in onRegisterMessageReceiver match each reply to that id,
 * hide the dialog, then finish or show the error. Cancel finishes and passes null to
 * setWechatAccount.
 */
package com.dw.edu.maths.eduuser.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.user.SnsAccount;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import java.util.Date;

/**
 * 首次使用微信绑定界面
 */
public class WechatBindActivity extends BaseActivity {

    /**
     * Values for mComeFrom; they choose both the request the confirm button sends and the tip text
     * shown in initData.
     */
    public static final int TYPE_MODIFY_PHONE = 0; //修改绑定手机号
    public static final int TYPE_BIND_PHONE = 1;   //验证码登录
    public static final int TYPE_BIND_SNS = 2;     //绑定微信

    private CustomImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvBind;

    private String mCode;    //验证码
    private String mPhone;
    private String mAreaCode;
    private long mUId;
    private int mComeFrom;

    /**
     * Ids of pending requests, 0 meaning none; each receiver acts only on a reply whose id
     * matches, then resets it to 0 so a repeated reply is ignored.
     */
    private int mBindRequestId = 0;
    private int mLoginBindRequestId = 0;
    private int mBindSnsRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_bind_layout);
        // initViews must run first, since initData writes into mTvName and the avatar target draws
        // into mIvAvatar.
        initViews();
        initData();
    }

    private void initViews() {
        mIvAvatar = findViewById(R.id.iv_user_avatar);
        mTvName = findViewById(R.id.tv_user_name);

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        mTvBind = findViewById(R.id.tv_bind);
        mTvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                showBTWaittingDialog();
                if (mComeFrom == TYPE_MODIFY_PHONE) {
                    // The reply comes back on "/identification/phone/rebind" and is matched by
                    // mBindRequestId.
                    mBindRequestId = UserEngine.singleton().getUserMgr().continueBinding(mCode, mPhone, null, null, mAreaCode);
                } else if (mComeFrom == TYPE_BIND_PHONE) {
                    //验证码登录
                    SNSUserDetail account = UserEngine.singleton().getUserSpMgr().getUserSp().getSNSUserInfo();
                    // With no stored SNS user info, the login is sent with type 0 and a null
                    // unionId.
                    int type = 0;
                    String unionId = null;
                    if (account != null) {
                        type = account.getType();
                        unionId = account.getUnionid();
                    }
                    // The reply arrives on "/identification/phone/maths/code/login"; success opens
                    // the main tab page.
                    mLoginBindRequestId = UserEngine.singleton().getLoginMgr().verifyCodeLogin(mPhone, mCode, mAreaCode, unionId, type, true);
                } else if (mComeFrom == TYPE_BIND_SNS) {
                    // bindSns returns false when no WeChat account is stored; no request goes out
                    // then, so the dialog is hidden here instead of by a receiver.
                    if (!bindSns(LoginMgr.LOGIN_TYPE_WECHAT)) {
                        hideWaitDialog();
                    }
                }
            }
        });

        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                finish();
                BTUrlHelper helper = new BTUrlHelper(WechatBindActivity.this);
                helper.setWechatAccount(null);
            }
        });
    }

    /**
     * Builds an SnsAccount from the stored WeChat account, only for the WeChat type, and sends it;
     * returns false when there is nothing to send, true once the request is issued.
     */
    private boolean bindSns(int snsType) {
        SnsAccount account = null;
        if (snsType == LoginMgr.LOGIN_TYPE_WECHAT) {
            WeiXinAccount wechatAccount = UserEngine.singleton().getUserSpMgr().getUserSp().getWechatAccount();
            if (wechatAccount != null) {
                account = new SnsAccount();
                // Expiry is authTime plus expires multiplied by 1000, e.g. authTime 1,000,000 and
                // expires "7200" give 1,000,000 + 7,200,000 = 8,200,000; if expires fails to
                // parse, this stays 0 and the expiry date is the epoch.
                long millions = 0;
                try {
                    long authTime = wechatAccount.getAuthTime();
                    long expire = Long.parseLong(wechatAccount.getExpires());
                    millions = authTime + expire * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                account.setExpireDate(new Date(millions));
                account.setSnsToken(wechatAccount.getToken());
                account.setSnsUid(wechatAccount.getUnionid());
            }
        }

        if (account == null) {
            return false;
        }
        // mUId comes from the intent and is -1 when that extra was missing.
        account.setUid(mUId);
        account.setSnsType(snsType);
        mBindSnsRequestId = UserEngine.singleton().getUserMgr().bindSns(account, true, mUId);
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String nickName = intent.getStringExtra("extra_name");
            mTvName.setText(nickName);

            String headUrl = intent.getStringExtra("extra_avatar");
            // The avatar is requested as an 84dp square.
            int width = ScreenUtils.dp2px(this, 84);
            BTImageLoaderUtil.ImageBuilder builder = new BTImageLoaderUtil.ImageBuilder()
                    .setData(headUrl).setDisplayWidth(width).setDisplayHeight(width)
                    .setSquare(true).setTarget(mAvatarTarget);
            builder.build().loadImage(this);

            // These keys must match the ones buildIntent writes.
            mCode = intent.getStringExtra("extra_code");
            mPhone = intent.getStringExtra("extra_phone");
            mAreaCode = intent.getStringExtra("extra_area_code");
            // A missing uid extra gives -1.
            mUId = intent.getLongExtra("extra_uId", -1);
            // A missing extra gives TYPE_MODIFY_PHONE.
            mComeFrom = intent.getIntExtra("extra_come_from", TYPE_MODIFY_PHONE);
        }

        // TYPE_MODIFY_PHONE sets no text, so the layout's own tip stays.
        TextView tvTips = findViewById(R.id.tv_tips);
        if (mComeFrom == TYPE_BIND_PHONE) {
            tvTips.setText(R.string.eduuser_bind_account_tips);
        } else if (mComeFrom == TYPE_BIND_SNS) {
            tvTips.setText(R.string.eduuser_bind_tips);
        }
    }

    /**
     * The placeholder, a load error and a null bitmap all fall back to the default avatar.
     */
    private ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int loadId) {
            mIvAvatar.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void loadError(Drawable drawable, int loadId) {
            mIvAvatar.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void loadResult(Bitmap bitmap, int loadId) {
            if (bitmap != null) {
                mIvAvatar.setImageBitmap(bitmap);
            } else {
                mIvAvatar.setImageResource(R.drawable.default_avatar);
            }
        }
    };


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/phone/rebind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A message without a requestId reads as 0; requiring a non-zero id keeps it from
                // matching mBindRequestId when no request is pending.
                if (requestId != 0 && requestId == mBindRequestId) {
                    mBindRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        finish();
                    } else {
                        // The server's error text is shown when present; otherwise the code in
                        // msg.arg1 goes to showError.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(WechatBindActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(WechatBindActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/maths/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mLoginBindRequestId) {
                    mLoginBindRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        // After a successful code login, the main tab page opens for the UID the
                        // user manager now holds.
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        BTUrlHelper helper = new BTUrlHelper(WechatBindActivity.this);
                        helper.goToMainTabPage(uid, true, -1);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(WechatBindActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(WechatBindActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/user/bind/sns", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Unlike the other two receivers, this one hides the dialog for every message on
                // this path, before checking the request id.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mBindSnsRequestId) {
                    mBindSnsRequestId = 0;
                    if (isMessageOK(msg)) {
                        finish();
                    } else {
                        // Same error choice as the other receivers: text from getErrorInfo first,
                        // then msg.arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(WechatBindActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(WechatBindActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Packs every value initData reads; comeFrom should be one of the three TYPE_ constants, or
     * the confirm button sends nothing.
     */
    public static Intent buildIntent(Context context, long uid, String headUrl, String nickName, String code, String phone, String areaCode, int comeFrom) {
        Intent intent = new Intent(context, WechatBindActivity.class);
        intent.putExtra("extra_uId", uid);
        intent.putExtra("extra_avatar", headUrl);
        intent.putExtra("extra_name", nickName);
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_area_code", areaCode);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_come_from", comeFrom);

        return intent;
    }
}
