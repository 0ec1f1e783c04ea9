/*
 * Collects a child's gender, name, birthday and the user's relationship to the child, validates
 * them, and asks the baby manager to create the record. The view setup wires every input and the
 * save button, and the intent setup reads the bind and to-main flags and the current user id. Save
 * calls createBaby and keeps the returned id in mRequestId. The "/baby/new" receiver matches that
 * id and then, in bind mode, chains a change-current-baby request that completes in a second
 * receiver. Otherwise it opens the main tab or returns the new BabyData to the caller. mRequestId
 * is 0 while no request is pending, and the receivers and the save button use it to ignore
 * unrelated replies and repeated taps.
 */
package com.dw.edu.maths.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.KeyBoardUtils;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dialog.BTDatePickerDialog;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dialog.ListDialogConfig;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.baby.NewBabyRes;
import com.dw.edu.maths.dto.baby.RelationshipCode;
import com.dw.edu.maths.emoji.SmileyParser;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.BabyMgr;
import com.dw.edu.maths.login.LoginActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.util.BTDateUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.Utils;
import com.dw.edu.maths.view.TitleBarV1;

import java.util.Calendar;
import java.util.Date;

public class CreateBabyActivity extends BaseActivity {
    /**
     * Result-intent key for the created BabyData, used only when neither bind mode nor to-main
     * mode applies.
     */
    public static final String EXTRA_BABY_DATA = "extra_baby_data";
    /**
     * Request code for the relationship picker; onActivityResult ignores results with any other
     * code.
     */
    private static final int CHOOSE_RELATIVE_CODE = 170;
    public TitleBarV1 mTitleBar;
    public ImageView boyCheckImg;
    public ImageView girlCheckImg;
    public EditText mNameEt;
    public TextView mBirthdayTv;
    public TextView mRelationTv;
    /**
     * Read from "extra_bind_baby": when true, a successful creation also makes the new baby
     * current, and the title bar swaps its back item for a menu that offers logout.
     */
    public boolean mBindBaby;
    /**
     * Read from "extra_to_main": when true, success opens the main tab and finishes instead of
     * returning a result to the caller.
     */
    public boolean mToMain;
    public BTDatePickerDialog mBTDatePickerDialog;
    public String babyName;
    /**
     * Epoch millis of the chosen birthday; 0 means no date has been picked yet, which both save
     * validation and checkBack test for.
     */
    public long babyBirthday;
    /**
     * Relation code from the picker, -1 until chosen; only validation and checkBack read it, while
     * babyRelationId and babyRelationStr are what createBaby receives.
     */
    public int babyRelation = -1;
    public int babyRelationId = -1;
    public String babyRelationStr;
    /**
     * "n" marks no gender chosen; checkBoy and checkGirl set "m" or "f", and save rejects "n" or
     * an empty value.
     */
    public String mGender = "n";
    /**
     * Name length just before the latest edit, handed to the trimming helper when the name grows
     * past 20 characters.
     */
    public int mLastTextSize;
    /**
     * Id of the request in flight, or 0 when none is pending; it holds the createBaby id first
     * and, in bind mode, the change-current-baby id next.
     */
    public int mRequestId = 0;
    public long mUid = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_baby);
        initView();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_RELATIVE_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing extra yields -1, which the next check rejects so the current selection
                // stays unchanged.
                int id = data.getIntExtra("extra_choose_id", -1);
                if (id > -1) {
                    RelationshipCode relation = BabyMgr.getRelativeCode(id);
                    // A relation that is missing or has no code is ignored, keeping any earlier
                    // choice.
                    if (relation != null && relation.getCode() != null) {
                        babyRelationId = relation.getId();
                        babyRelation = relation.getCode();
                        babyRelationStr = relation.getTitle();
                        mRelationTv.setText(relation.getTitle());
                    }
                }

            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int reqId = bd.getInt("requestId", 0);
                // A message without "requestId" reads as 0 and never matches; clearing the id
                // before handling lets the user tap save again after an error.
                if (reqId != 0 && reqId == (mRequestId)) {
                    mRequestId = 0;
                    if (isMessageOK(msg)) {
                        NewBabyRes res = (NewBabyRes) msg.obj;
                        BabyData babyData = res.getBabyData();
                        // With no baby or no BID in the reply, the handler returns at once without
                        // finishing the screen.
                        if (babyData == null || babyData.getBID() == null) {
                            return;
                        }
                        if (mBindBaby) {
                            // In bind mode the wait dialog stays up and the new id replaces the
                            // old one, so completion is handled by the
                            // "/edu/course/study/baby/change" receiver below.
                            mRequestId = BTEngine.singleton().getBabyMgr().requestChangeCurrentBaby(babyData);
                        } else {
                            hideWaitDialog();
                            if (mToMain) {
                                Intent intent = MainTabActivity.buildIntent(CreateBabyActivity.this,
                                        BTEngine.singleton().getUserMgr().getUID(), false);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_BABY_DATA, babyData);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    } else {
                        hideWaitDialog();
                        // Server error text is preferred; without it, the error is shown by the
                        // code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(CreateBabyActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(CreateBabyActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Second stage of bind mode: only the id from requestChangeCurrentBaby matches here, and
        // on success no baby data goes back to the caller, unlike the non-bind path.
        registerMessageReceiver("/edu/course/study/baby/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int reqId = bd.getInt("requestId", 0);
                if (reqId != 0 && reqId == (mRequestId)) {
                    mRequestId = 0;
                    hideWaitDialog();
                    if (!isMessageOK(msg)) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(CreateBabyActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(CreateBabyActivity.this, msg.arg1);
                        }
                        return;
                    }
                    if (mToMain) {
                        Intent intent = MainTabActivity.buildIntent(CreateBabyActivity.this,
                                BTEngine.singleton().getUserMgr().getUID(), false);
                        startActivity(intent);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
        // Answers the logout started from showLogOutDialog; it checks no request id, clears the
        // activity stack and opens the login screen.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                ActivityStack.clearActivity();
                Intent login = LoginActivity.buildIntent(CreateBabyActivity.this);
                startActivity(login);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through checkBack so entered data is not dropped without a confirmation.
        checkBack();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.creat_title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                checkBack();
            }
        });
        if (mTitleBar != null) {
            mTitleBar.setTitleText(R.string.create_baby);
        }
        boyCheckImg = findViewById(R.id.img_boy_select);
        girlCheckImg = findViewById(R.id.img_girl_select);
        mNameEt = findViewById(R.id.et_baby_name);
        // An empty filter array removes any length filter set in the layout, so only the
        // 20-character check in afterTextChanged limits the name and shows the tip.
        mNameEt.setFilters(new InputFilter[]{});
        mNameEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                mNameEt.requestFocus();
            }
        });
        mNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mNameEt.clearFocus();
                    KeyBoardUtils.hideSoftKeyBoard(mNameEt);
                    return true;
                } else {
                    return false;
                }
            }
        });
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The pre-edit length is saved here because afterTextChanged no longer sees the
                // old text.
                mLastTextSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Names are limited to 20 characters
                if (s != null && s.length() > 20) {
                    // The replacement text is built from the cursor position and the pre-edit
                    // length; for example, a 19-character name that gets a 3-character paste has
                    // length 22 here, and 19 is passed as the old size.
                    CharSequence newCharSequence = Utils.afterBeyondMaxCharSequence(mNameEt.getSelectionStart(), mLastTextSize, s);
                    // Smiley spans are applied again because setText replaces the spans on the old
                    // text.
                    mNameEt.setText(SmileyParser.getInstance().addSmileySpans(CreateBabyActivity.this, newCharSequence, false));
                    mNameEt.setSelection(newCharSequence.length());
                    CommonUI.showTipInfo(CreateBabyActivity.this, R.string.str_create_baby_name_max_length);
                }
            }
        });
        mBirthdayTv = findViewById(R.id.et_baby_birthday);
        mRelationTv = findViewById(R.id.et_baby_relation);
        TextView createBabyBtn = findViewById(R.id.btn_baby_save);

        boyCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                checkBoy();
            }
        });
        girlCheckImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                checkGirl();
            }
        });
        mBirthdayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                showDatePickerDialog();
            }
        });
        mRelationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                // The chosen relation comes back through onActivityResult with
                // CHOOSE_RELATIVE_CODE.
                Intent relation = RelativeListActivity.buildIntent(CreateBabyActivity.this, -1, false);
                startActivityForResult(relation, CHOOSE_RELATIVE_CODE);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.fake_anim);
            }
        });
        createBabyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v); //AOP点击事件埋点

                if (mNameEt != null) {
                    // The name is read only at tap time; the text watcher only enforces its
                    // length.
                    babyName = mNameEt.getText().toString();
                }
                // Checks run in the order gender, name, birthday, relation, and the first one that
                // fails shows its tip and stops the save.
                if (TextUtils.isEmpty(mGender) || mGender.equalsIgnoreCase("n")) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this, R.string.please_choose_baby_gender);
                    return;
                }
                if (TextUtils.isEmpty(babyName)) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this, R.string.please_input_baby_name);
                    return;
                }
                if (babyBirthday <= 0) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this, R.string.please_choose_baby_birthday);
                    return;
                }
                if (babyRelation < 0) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this, R.string.please_choose_baby_relation);
                    return;
                }

                // A nonzero id means a create or bind request is still pending, so repeated taps
                // send nothing.
                if (mRequestId == 0) {
                    mRequestId = BTEngine.singleton().getBabyMgr().
                            createBaby(mUid, babyName, mGender, babyBirthday, babyRelationId, babyRelationStr);
                    showWaitDialog();
                }
            }
        });
    }

    /**
     * Runs after initView, because bind mode changes the title bar that initView looks up.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBindBaby = intent.getBooleanExtra("extra_bind_baby", false);
            mToMain = intent.getBooleanExtra("extra_to_main", false);
        }
        mUid = BTEngine.singleton().getUserMgr().getUID();
        if (mBindBaby) {
            // The back item is removed here, so in bind mode leaving the screen goes through the
            // logout menu or the system back key.
            mTitleBar.removeLeft();
            mTitleBar.addRightImage(R.drawable.ic_nav_more);
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    showLogoutDialog();
                }
            });
        }
    }

    public final void showLogoutDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withTitle(getString(R.string.str_operate));
        builder.withCanCancel(true);
        // 4: log out, 1: cancel
        builder.withTypes(4, 1);
        builder.withValues(getString(R.string.str_set_log_out),
                getString(R.string.str_cancel));
        BTDialogV2.showListDialogV2(this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // Type 1 (cancel) does nothing; only type 4 opens the logout confirmation.
                if (type != 1) {
                    if (type == 4) {
                        showLogOutDialog();
                    }
                }
            }
        });
    }

    public final void showLogOutDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_set_log_out_tip,
                R.layout.bt_custom_hdialog, true, R.string.exit, R.string.think_more, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The wait dialog stays up until the "/user/logout" receiver runs and
                        // opens the login screen.
                        BTEngine.singleton().getLoginMgr().logout();

                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Selection is shown by the background: the other image's background is cleared and the
     * checked drawable is set on this one, and the gender changes only when both views exist.
     */
    public final void checkGirl() {
        if (boyCheckImg != null && girlCheckImg != null) {
            if (boyCheckImg.getBackground() != null) {
                boyCheckImg.setBackground(null);
            }
            Drawable d = getResources().getDrawable(R.drawable.img_baby_checked);
            if (d != null) {
                girlCheckImg.setBackground(d);
            }
            mGender = "f";
        }
    }

    /**
     * Mirror of checkGirl: clears the girl image's background, marks the boy image and sets the
     * gender to "m".
     */
    public final void checkBoy() {
        if (boyCheckImg != null && girlCheckImg != null) {
            if (girlCheckImg.getBackground() != null) {
                girlCheckImg.setBackground(null);
            }
            Drawable d = getResources().getDrawable(R.drawable.img_baby_checked);
            if (d != null) {
                boyCheckImg.setBackground(d);
            }
            mGender = "m";
        }

    }

    public final void showDatePickerDialog() {
        // The dialog is built once with its date listener, then reused on later taps, and each tap
        // only moves it to the preselected date.
        if (mBTDatePickerDialog == null) {
            mBTDatePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());

            mBTDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    Calendar c = Calendar.getInstance();
                    // The chosen day is combined with the current time of day; picking a day at
                    // 14:05:30.250 local time stores that day at 14:05:30.250, so babyBirthday is
                    // above 0 after any pick.
                    c.set(year, month, day, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    c.set(Calendar.MILLISECOND, Calendar.getInstance().get(Calendar.MILLISECOND));
                    Date date = c.getTime();
                    babyBirthday = date.getTime();
                    String format = BTDateUtils.getDateFormat(date, getResources().getString(R.string.date_format_3));
                    mBirthdayTv.setText(format);
                }
            });
            Calendar cal = Calendar.getInstance();
            // The picker opens on the earlier chosen birthday, or on today if none was chosen.
            if (babyBirthday > 0L) {
                cal.setTime(new Date(babyBirthday));
            } else {
                cal.setTime(new Date());
            }
            // Calendar.MONTH counts from 0, so the +1 passes months as 1 to 12; March reads as 2
            // and is sent as 3.
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        } else {
            Calendar cal = Calendar.getInstance();
            if (babyBirthday <= 0L) {
                cal.setTime(new Date());
            } else {
                cal.setTime(new Date(babyBirthday));
            }
            // Same preselection as for a new dialog, so reopening shows the last chosen date.
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        }
        mBTDatePickerDialog.show();
    }

    public final void checkBack() {
        // The screen closes directly only when all four inputs are still at their unset values:
        // empty name, birthday 0, relation below 0 and gender "n"; any single entry asks for
        // confirmation.
        if (TextUtils.isEmpty(mNameEt.getEditableText()) && babyBirthday <= 0L && babyRelation < 0 &&
                TextUtils.equals(mGender, "n")) {
            finish();
        } else {
            showExitDialog();
        }
    }

    public final void showExitDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.create_baby_exit,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only confirming closes the screen; cancelling leaves all entered data in
                        // place.
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Builds the launch intent; initData reads these two extras, and both default to false when
     * absent.
     */
    public static Intent buildIntent(Context context, boolean bindBaby, boolean toMain) {
        Intent intent = new Intent(context, CreateBabyActivity.class);
        intent.putExtra("extra_bind_baby", bindBaby);
        intent.putExtra("extra_to_main", toMain);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_AddBaby";
    }
}
