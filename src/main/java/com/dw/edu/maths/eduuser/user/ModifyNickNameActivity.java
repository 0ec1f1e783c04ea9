/*
 * Edits a nickname for the signed-in user (type 0) or for one baby (type 1), with the type picked
 * by whichever static intent builder the caller used. loadData reads the extras and pre-fills the
 * field. A text watcher keeps the clear button in step with the field and cuts input longer than
 * 20 characters. The title bar's right item validates the name, sets it on data from UserMgr or
 * BabyMgr and stores the returned request id. Two message receivers match that id, close the
 * waiting dialog, and finish on success or show an error.
 */
package com.dw.edu.maths.eduuser.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.engine.UserMgr;

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_BID = "EXTRA_BID";
    private static final String EXTRA_UPDATE_TYPE = "EXTRA_UPDATE_TYPE"; //更新类型 0 普通用户 1 baby
    private EditText mNameEt;
    private View mClearImg;

    private String mNickName;
    /**
     * Zero means no update is pending. A nonzero value blocks further submits until a reply
     * carrying the same id resets it.
     */
    private int mRequestId = 0;
    private int mType; //更新类型 0 普通用户 1 baby
    /**
     * Read from the intent only when the type is 1, so it stays 0 for user edits.
     */
    private long mBid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);

        // initViews must run first because loadData writes into mNameEt, which is null until it is
        // found here.
        initViews();
        loadData();
    }

    private void initViews() {
        mNameEt = findViewById(R.id.modify_nick_name_edit);
        mClearImg = findViewById(R.id.clear_nick_name_img);
        mClearImg.setOnClickListener(this);
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The length before the edit is kept in mLastTextSize, which afterTextChanged
                // passes with the cursor position to Utils.afterBeyondMaxCharSequence once the
                // limit is crossed.
                mLastTextSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    BTViewUtils.setViewInVisible(mClearImg);
                } else {
                    BTViewUtils.setViewVisible(mClearImg);
                }
                // Past 20 characters the text is replaced by the helper's result with smiley spans
                // reapplied, and the cursor moves to its end. Because setText fires this watcher
                // again, the branch only stops repeating once that result is 20 characters or
                // fewer.
                if (s != null && s.length() > 20) {
                    CharSequence str = Utils.afterBeyondMaxCharSequence(mNameEt.getSelectionStart(), mLastTextSize, s);
                    mNameEt.setText(SmileyParser.getInstance().addSmileySpans(ModifyNickNameActivity.this, str, false));
                    mNameEt.setSelection(str.length());
                    CommonUI.showTipInfo(ModifyNickNameActivity.this, R.string.base_str_max_length);
                }
            }
        });
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                // Two checks give different tips: an empty field fails the first, while "   "
                // passes it and then fails after trim.
                mNickName = mNameEt.getEditableText().toString();
                if (TextUtils.isEmpty(mNickName)) {
                    CommonUI.showTipInfo(ModifyNickNameActivity.this, getString(R.string.eduuser_please_input_user_name));
                    return;
                }
                mNickName = mNickName.trim();
                if (TextUtils.isEmpty(mNickName)) {
                    CommonUI.showTipInfo(ModifyNickNameActivity.this, getString(R.string.eduuser_nickName_all_blank));
                    return;
                }

                if(mType == 0){ //user
                    // The name is set on the object that copyUserData returns rather than on the
                    // manager's own instance. If no user data is available, nothing is sent and no
                    // dialog appears.
                    UserData userData = UserMgr.copyUserData(UserEngine.singleton().getUserMgr().getUserData());
                    if (userData != null) {
                        userData.setScreenName(mNickName.trim());
                        // While a request is pending, extra taps are ignored rather than sending a
                        // second update.
                        if (mRequestId == 0) {
                            showBTWaittingDialog(false);
                            mRequestId = UserEngine.singleton().getUserMgr().updateUserInfo(userData);
                        }
                    }
                } else if(mType == 1){ //baby
                    // Uses mBid to find the baby. If no baby data is found, the tap silently does
                    // nothing.
                    BabyData copyBabyData = BabyMgr.copyBabyData(UserEngine.singleton().getBabyMgr().getBabyData(mBid));
                    if(copyBabyData != null){
                        copyBabyData.setNickName(mNickName.trim());
                        if(mRequestId == 0){
                            showBTWaittingDialog(false);
                            mRequestId = UserEngine.singleton().getBabyMgr().updateBabyInfo(copyBabyData);
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNickName = intent.getStringExtra(EXTRA_NAME);
            mType = intent.getIntExtra(EXTRA_UPDATE_TYPE, 0);
            if(mType == 1){
                // -1 is used when the extra is missing.
                mBid = intent.getLongExtra(EXTRA_BID, -1);
            }
        }

        // A null or empty name leaves the field untouched.
        if (!TextUtils.isEmpty(mNickName)) {
            mNameEt.setText(mNickName);
            mNameEt.setSelection(mNickName.length());
        }
    }

    /**
     * Type 0 with no baby id, so the activity updates the user's screen name.
     */
    public static Intent buildIntentForUser(Context context, String nickName) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra(EXTRA_NAME, nickName);
        intent.putExtra(EXTRA_UPDATE_TYPE, 0);
        return intent;
    }

    /**
     * Type 1 plus the baby id that loadData reads to pick which baby's nickname is updated.
     */
    public static Intent buildIntentForBaby(Context context, long bid, String nickName){
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra(EXTRA_NAME, nickName);
        intent.putExtra(EXTRA_BID, bid);
        intent.putExtra(EXTRA_UPDATE_TYPE, 1);
        return intent;
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (v.getId() == R.id.clear_nick_name_img) {
            // Setting empty text fires the watcher, which hides the clear image.
            mNameEt.setText("");
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                // Because the default is 0, a message without a requestId is ignored even when no
                // request is pending.
                final int requestId = m.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    // On the user path the activity finishes without calling setResult, whereas
                    // the baby path below returns RESULT_OK.
                    if (ModifyNickNameActivity.isMessageOK(m)) {
                        finish();
                    } else {
                        // Server error text is preferred; when it is empty, the code in arg1 is
                        // shown instead.
                        if (!TextUtils.isEmpty(getErrorInfo(m))) {
                            CommonUI.showError(ModifyNickNameActivity.this, getErrorInfo(m));
                        } else {
                            CommonUI.showError(ModifyNickNameActivity.this, m.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/baby/info/and/relationship/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message m) {
                final int requestId = m.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(m)) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(m))) {
                            CommonUI.showError(ModifyNickNameActivity.this, getErrorInfo(m));
                        } else {
                            CommonUI.showError(ModifyNickNameActivity.this, m.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // A fixed page identifier reported to BaseActivity.
        return "Math_Name_Input";
    }

    /**
     * Written in beforeTextChanged and read in afterTextChanged, so it always holds the length
     * before the latest edit.
     */
    private int mLastTextSize;
}
