/*
 * Edits a nickname either for the signed-in user (type 0) or for a baby identified by bid (type
 * 1), with the mode chosen by buildIntentForUser or buildIntentForBaby. loadData fills the field
 * from the intent after initViews has wired the watcher that limits length and toggles the clear
 * button. The title bar's right item validates and trims the text, sends an update through
 * BTEngine and stores the returned request id. The two message receivers act only on a reply
 * carrying that id: they hide the wait dialog, then either finish or show the error.
 */
package com.dw.edu.maths.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.user.UserData;
import com.dw.edu.maths.emoji.SmileyParser;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.BabyMgr;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.Utils;
import com.dw.edu.maths.view.TitleBarV1;

/**
 * 修改昵称页面
 */
public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_UPDATE_TYPE = "EXTRA_UPDATE_TYPE";
    private static final String EXTRA_BID = "EXTRA_BID";

    /**
     * 0 edits the user and 1 edits the baby; it defaults to 0 when the extra is missing.
     */
    public int mType;
    /**
     * Baby id, read only in baby mode; it is -1 when the extra is absent.
     */
    public long mBid;

    public EditText mNameEt;
    public View mClearImg;
    public String mNickName;
    public int mLastTextSize;

    /**
     * Id of the pending update, where 0 means none. It blocks a second submit and lets the
     * receivers ignore replies to other requests.
     */
    public int mRequestId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);

        initViews();
        loadData();
    }

    @Override
    public String getPageName() {
        return "Math_Name_Input";
    }

    public final void initViews() {
        mNameEt = findViewById(R.id.modify_nick_name_edit);

        mClearImg = findViewById(R.id.clear_nick_name_img);
        mClearImg.setOnClickListener(this);

        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before each change so afterTextChanged can pass the previous length to
                // Utils.afterBeyondMaxCharSequence.
                mLastTextSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable etd) {
                if (TextUtils.isEmpty(etd)) {
                    ViewUtils.setViewInVisible(mClearImg);
                } else {
                    ViewUtils.setViewVisible(mClearImg);
                }

                // Past 20 characters the text is rebuilt from the cut-down sequence with smiley
                // spans, the cursor is moved to its end and a max-length tip is shown; setText
                // here runs this watcher again.
                if (etd != null && etd.length() > 20) {
                    CharSequence str = Utils.afterBeyondMaxCharSequence(mNameEt.getSelectionStart(), mLastTextSize, etd);
                    mNameEt.setText(SmileyParser.getInstance().addSmileySpans(ModifyNickNameActivity.this, str, false));
                    mNameEt.setSelection(str.length());
                    CommonUI.showTipInfo(ModifyNickNameActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Empty input and whitespace-only input get different tips; for example "  " is
                // not empty but trims to "", which gives the all-blank tip.
                mNickName = mNameEt.getEditableText().toString();
                if (TextUtils.isEmpty(mNickName)) {
                    CommonUI.showTipInfo(ModifyNickNameActivity.this, getString(R.string.please_input_user_name));
                    return;
                } else {
                    //用户输入的全是空格时给出提示
                    mNickName = mNickName.trim();
                    if (TextUtils.isEmpty(mNickName)) {
                        CommonUI.showTipInfo(ModifyNickNameActivity.this, getString(R.string.nickName_all_blank));
                        return;
                    }
                }
                // User mode edits the UserData held by the user manager; nothing is sent when it
                // is null.
                if (mType == 0) {
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    if (userData != null) {
                        userData.setScreenName(mNickName.trim());
                        // While a request is pending, later clicks still set the name on the data
                        // object but send no second request and open no second dialog.
                        if (mRequestId == 0) {
                            showBTWaittingDialog(false);
                            mRequestId = BTEngine.singleton().getUserMgr().updateUserInfo(userData);
                        }
                    }
                } else if (mType == 1){
                    // Baby mode edits the object returned by BabyMgr.copyBabyData rather than the
                    // one from getBabyData; nothing is sent when it is null.
                    BabyData newBabyData = BabyMgr.copyBabyData(BTEngine.singleton().getBabyMgr().getBabyData(mBid));
                    if (newBabyData != null) {
                        newBabyData.setNickName(mNickName.trim());
                        if (mRequestId == 0) {
                            showBTWaittingDialog(false);
                            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyInfo(newBabyData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run after initViews because it writes into mNameEt; the name from the intent is shown
     * with the cursor at its end.
     */
    public final void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNickName = intent.getStringExtra(EXTRA_NAME);
            mType = intent.getIntExtra(EXTRA_UPDATE_TYPE, 0);
            if (mType == 1) {
                mBid = intent.getLongExtra(EXTRA_BID,-1);
            }
        }
        if (!TextUtils.isEmpty(mNickName)) {
            mNameEt.setText(mNickName);
            mNameEt.setSelection(mNickName.length());
        }
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        // Clearing the text fires the watcher, which hides the clear button.
        if (view.getId() == R.id.clear_nick_name_img) {
            mNameEt.setText("");
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // For user updates, a reply with the matching id resets mRequestId and hides the dialog,
        // and on success closes the page without setting a result.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId",0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(message)) {
                        finish();
                    } else {
                        // The error text from the message is preferred; when it is empty the error
                        // is shown from the code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(ModifyNickNameActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(ModifyNickNameActivity.this, message.arg1);
                        }
                    }
                }
            }
        });
        // Baby update replies go through the same steps but set RESULT_OK before finishing.
        registerMessageReceiver("/baby/info/and/relationship/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId",0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(message)) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(ModifyNickNameActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(ModifyNickNameActivity.this, message.arg1);
                        }
                    }
                }
            }
        });
    }

    public static Intent buildIntentForUser(Context context, String name) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_UPDATE_TYPE, 0);
        return intent;
    }

    public static Intent buildIntentForBaby(Context context, long bid, String name) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_BID, bid);
        intent.putExtra(EXTRA_UPDATE_TYPE, 1);
        return intent;
    }
}
