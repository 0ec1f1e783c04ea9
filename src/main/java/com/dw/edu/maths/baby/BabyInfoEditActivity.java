/*
 * Lets the user edit one baby's profile: avatar, nickname, gender, birthday and the user's
 * relationship to the baby, starting from the baby id passed in the intent. Each edit copies the
 * cached BabyData, changes one field and sends it through BabyMgr.updateBabyInfo, keeping the
 * returned id in mRequestId. The message receivers act only on replies whose requestId matches
 * that id, then redraw the screen through loadData. An avatar goes from camera or album, to crop
 * into mSaveFile, to upload, and the uploaded FileData is stored as JSON in the avatar field
 * before the update request. Nickname edits happen in ModifyNickNameActivity and are re-read from
 * BabyMgr on return.
 */
package com.dw.edu.maths.baby;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.engine.FileUploadListener;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.dialog.BTDatePickerDialog;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.dialog.ListDialogConfig;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.BabyDataRes;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.baby.RelativeListActivity;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.media.CropImageActivity;
import com.dw.edu.maths.eduuser.user.ModifyNickNameActivity;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BabyInfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the relationship picker, matched in onActivityResult.
     */
    public static final int CHOOSE_RELATIONSHIP = 2748;
    /**
     * Result code sent back to the caller after a delete succeeds. It shares its value with
     * CHOOSE_RELATIONSHIP, but Android keeps result codes and request codes apart, so the two do
     * not clash.
     */
    public static final int RESULT_DELETE = 2748;
    public static final String EXTRA_BID = "extra_bid";
    /**
     * Baby id read from the intent in initData; -1 stays when the extra is absent.
     */
    public long mBid = -1;
    public long mUid;
    /**
     * Cached profile shown on screen; every update request starts from a copy of it, and replies
     * replace it.
     */
    public BabyData mBabyData;

    public TitleBarV1 mTitleBar;

    public ImageView mAvatarImg;
    public MonitorTextView mNameTv;
    public TextView mGenderTv;
    public TextView mBirthdayTv;

    /**
     * Chooses the default avatar drawable when no bitmap is loaded. loadData sets it only for "m"
     * or "f", so any other gender keeps the previous value (false at first, which gives the girl
     * icon).
     */
    public boolean isBoy;


    public TextView mDadView, mMomView, mOtherView;  //宝贝关系
    /**
     * Id of the one pending BabyMgr request, or 0 when none is pending; each new request
     * overwrites it, so only the latest reply is handled.
     */
    public int mRequestId = 0;
    /**
     * Non-zero only while an avatar upload is running; the upload callback resets it to 0.
     */
    public int mUploadId = 0;

    /**
     * Fixed path the camera writes its photo to, reused by the 4004 result to start cropping.
     */
    public String mCaptureFile;
    /**
     * Path of the cropped avatar, set just before the crop screen opens and read again when its
     * result arrives.
     */
    public String mSaveFile;

    public BTDatePickerDialog mBTDatePickerDialog;

    public String mGender;
    /**
     * Ensures the permission rationale dialog is shown at most once per camera attempt;
     * takePhotoWithSystemCamera resets it.
     */
    public boolean noMore;
    public Date mBirthday;

    /**
     * Permissions still missing for the camera; a null list means nothing is left to request.
     */
    public List<PermissionObj> needPermissions;
    public PermissionObj cameraPm;


    /**
     * Image loader target for the avatar. Errors are routed to loadResult with null, so a failed
     * load shows the same gender default as a missing avatar.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable drawable, int tag) {

        }

        @Override
        public void loadError(Drawable drawable, int tag) {
            loadResult(null, tag);
        }

        @Override
        public void loadResult(Bitmap resource, int tag) {
            if (resource != null) {
                mAvatarImg.setImageBitmap(resource);
            } else {
                if (isBoy) {
                    mAvatarImg.setImageResource(R.drawable.ic_avatar_boy);
                } else {
                    mAvatarImg.setImageResource(R.drawable.ic_avatar_girl);
                }
            }
        }

    };

    @Override
    public String getPageName() {
        return "Math_Baby_Info";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Any earlier photo is deleted only on first creation. On recreation the paths come from
        // the bundle, because the camera or crop screen may still be writing to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info_edit);
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("captureFile");
            mSaveFile = savedInstanceState.getString("saveFile");
        } else {
            File dir = new File(FileConfig.getCaptureTempPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(FileConfig.getCaptureTempPath(), "capture.jpg");
            if (file.exists()) {
                file.delete();
            }
            mCaptureFile = file.getAbsolutePath();
        }
        // Order matters: views must exist before initData touches the title bar, and initData must
        // fill mBabyData before loadData reads it. If initData finishes early, loadData returns at
        // once because mBabyData is null.
        initViews();
        initData();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gender and birthday are saved here, but onCreate reads only the two paths from this
        // bundle.
        outState.putString("gender", mGender);
        outState.putSerializable("birthday", mBirthday);
        outState.putString("captureFile", mCaptureFile);
        outState.putString("saveFile", mSaveFile);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mGender = savedInstanceState.getString("gender");
        mBirthday = (Date) savedInstanceState.getSerializable("birthday");
        mCaptureFile = savedInstanceState.getString("captureFile");
        mSaveFile = savedInstanceState.getString("saveFile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending profile request so its reply is not delivered to a destroyed screen.
        if (mRequestId != 0) {
            UserEngine.singleton().getBabyMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of cropAvatar: the new avatar is shown locally first, then the wait
                // dialog stays up while uploadLocalAvatar runs.
                case 136: {
                    // cropped avatar is ready
                    loadLocalAvatar();
                    showBTWaittingDialog(false);
                    uploadLocalAvatar();
                    break;
                }
                case 4002: {
                    // picked from the album
                    Uri uri = data.getData();
                    cropAvatar(uri);
                }
                break;
                case 4004: {
                    // taken with the camera
                    File destFile = new File(mCaptureFile);
                    Uri uri = Uri.fromFile(destFile);
                    cropAvatar(uri);
                }
                break;
                // Return from ModifyNickNameActivity; the baby is re-read from BabyMgr by bid
                // alone, then the screen is redrawn.
                case 153:
                    mBabyData = UserEngine.singleton().getBabyMgr().getBabyData(mBid);
                    loadData();
                    break;
                case CHOOSE_RELATIONSHIP: {
                    // -1 is the default when the picker sends no id, and
                    // updateBabyRelationShip(int) turns it into a cleared relationship.
                    int relationShipId = data.getIntExtra("extra_choose_id", -1);
                    updateBabyRelationShip(relationShipId);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles replies to every update request made here (gender, birthday, relationship,
        // avatar). Matching requestId against mRequestId drops replies meant for other screens or
        // older requests, and resetting it to 0 makes a repeated reply a no-op.
        registerMessageReceiver("/baby/info/and/relationship/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        mBabyData = res.getBabyData();
                        if (mBabyData != null) {
                            mGender = mBabyData.getGender();
                            // Keeps mGender and mBirthday in step with the server copy, so the
                            // next dialog compares against the saved values.
                            mBirthday = mBabyData.getBirthday();
                        }
                        loadData();
                    } else {
                        // On failure the screen is redrawn from the unchanged mBabyData, undoing
                        // labels the dialogs already changed. The server message is preferred,
                        // with msg.arg1 as the fallback.
                        loadData();
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoEditActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoEditActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // On a matching successful delete, returns RESULT_DELETE with the bid so the caller can
        // drop the baby, then closes.
        registerMessageReceiver("/baby/info/relationship/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_BID, mBid);
                        setResult(RESULT_DELETE, intent);
                        finish();
                        CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.delete_baby_success);
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BabyInfoEditActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BabyInfoEditActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // 43775 is the code takePhotoWithSystemCamera requests camera access with.
        if (requestCode == 43775) {
            doAvatarCameraNext();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean denied) {
        super.onPermissionsDenied(requestCode, perms, denied);
        if (needPermissions != null && !needPermissions.isEmpty()) {
            // Rechecks which permissions are still missing. The rationale dialog is shown only
            // when some remain, the denied flag is false and it has not yet been shown for this
            // attempt.
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
            if (needPermissions != null && !denied && !noMore) {
                PermissionTool.showRationalesDialog(this, requestCode, needPermissions, true);
                noMore = true;
            }
        }
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);

        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        // The right item has an empty handler; initData removes it when this baby is the current
        // one.
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {

            }
        });
        mAvatarImg = findViewById(R.id.img_baby_info_edit_avatar);
        mAvatarImg.setOnClickListener(this);

        mNameTv = findViewById(R.id.tv_baby_info_edit_name);
        mGenderTv = findViewById(R.id.tv_baby_info_edit_gender);
        mBirthdayTv = findViewById(R.id.tv_baby_info_edit_birthday);

        findViewById(R.id.layout_baby_info_edit_name).setOnClickListener(this);
        findViewById(R.id.layout_baby_info_edit_gender).setOnClickListener(this);
        findViewById(R.id.layout_baby_info_edit_birthday).setOnClickListener(this);

        findViewById(R.id.tv_baby_info_relative_other).setOnClickListener(this);
        findViewById(R.id.tv_baby_info_relative_dad).setOnClickListener(this);
        findViewById(R.id.tv_baby_info_relative_mom).setOnClickListener(this);
        mDadView = findViewById(R.id.tv_baby_info_relative_dad);
        mMomView = findViewById(R.id.tv_baby_info_relative_mom);
        mOtherView = findViewById(R.id.tv_baby_info_relative_other);
    }

    public final void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            mBid = intent.getLongExtra(EXTRA_BID, -1);
        }
        // Compares against the baby the user currently has selected in BabyMgr.
        if (mBid == UserEngine.singleton().getBabyMgr().getCurrentBid()) {
            mTitleBar.removeRight();
        }
        mUid = UserEngine.singleton().getUserMgr().getUID();
        // Looks up the baby by user id and bid; a missing entry closes the screen, since every
        // editor needs a BabyData to copy.
        mBabyData = UserEngine.singleton().getBabyMgr().getBabyData(mUid, mBid);
        if (mBabyData == null) {
            finish();
            return;
        }
    }

    public final void loadData() {
        if (mBabyData == null) {
            return;
        }
        mNameTv.setBTText(mBabyData.getNickName());
        mGender = mBabyData.getGender();
        // Gender codes are compared ignoring case. Any other value leaves the gender label and
        // isBoy as they were.
        if ("m".equalsIgnoreCase(mGender)) {
            mGenderTv.setText(R.string.str_male);
            isBoy = true;
        } else if ("f".equalsIgnoreCase(mGender)) {
            mGenderTv.setText(R.string.str_female);
            isBoy = false;
        }
        mBirthday = mBabyData.getBirthday();
        if (mBirthday != null) {
            // The birthday label stays unchanged when no birthday is set.
            String birthdayStr = BTDateUtils.getDateFormat(mBirthday, getString(R.string.date_format_3));
            mBirthdayTv.setText(birthdayStr);
        }
        updateBabyRelationShip();
        FileItem item = null;
        String avatar = mBabyData.getAvatar();
        // An avatar containing "http" is loaded as a URL. Anything else is handed to the loader as
        // JSON, which is the form uploadLocalAvatar stores. With no avatar, item stays null and
        // goes to the loader as is.
        if (!TextUtils.isEmpty(avatar)) {
            item = new FileItem(0, 0);
            if (avatar.contains("http")) {
                item.url = avatar;
            } else {
                item.gsonData = avatar;
            }
            // Width and height use the same dimension, so the request is square.
            item.displayWidth = getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
            item.displayHeight = getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
            item.isSquare = true;
        }
        ImageLoaderUtil.loadImage(BabyInfoEditActivity.this, item, mAvatarTarget);
    }

    public final void updateBabyRelationShip() {
        // With no relationship, the three rows keep their current icons and texts.
        if (mBabyData.getRelationship() != null) {
            int relaCode = BabyMgr.getRelaCode(mBabyData.getRelationship());
            // Code _DAD marks dad and _MOM marks mom, the same ids the dad/mom rows pass to
            // getRelativeId. Every other code checks "other" and shows its name, or str_other when
            // there is no name.
            if (relaCode == BabyMgr._DAD) {
                mDadView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_checked, 0, 0, 0);
                mMomView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
                mOtherView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
            } else if (relaCode == BabyMgr._MOM) {
                mDadView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
                mMomView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_checked, 0, 0, 0);
                mOtherView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
            } else {
                mDadView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
                mMomView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_normal, 0, 0, 0);
                mOtherView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baby_relative_checked, 0, 0, 0);
                Integer relationShip;
                // Reads the relationship again from mBabyData. A blank name falls back to
                // str_other.
                if ((relationShip = mBabyData.getRelationship()) != null) {
                    String relationShipStr = BabyMgr.getRelationShipStr(relationShip);
                    if (!TextUtils.isEmpty(relationShipStr)) {
                        mOtherView.setText(relationShipStr);
                    } else {
                        mOtherView.setText(R.string.str_other);
                    }
                } else {
                    mOtherView.setText(R.string.str_other);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        switch (v.getId()) {
            case R.id.img_baby_info_edit_avatar:
                showAvatarDialog();
                break;
            case R.id.layout_baby_info_edit_name: {
                // Nickname editing happens in another activity; 153 brings the flow back to
                // re-read the baby.
                Intent intent = ModifyNickNameActivity.buildIntentForBaby(this, mBid, mBabyData.getNickName());
                startActivityForResult(intent, 153);
                break;
            }
            case R.id.layout_baby_info_edit_gender:
                showGenderDialog();
                break;
            case R.id.layout_baby_info_edit_birthday: {
                showDatePickerDialog();
                break;
            }

            case R.id.tv_baby_info_relative_dad:
                // Dad and mom are saved straight away by turning the code into a relationship id;
                // the icons change only after the server reply reaches loadData.
                updateBabyRelationShip(BabyMgr.getRelativeId(BabyMgr._DAD));
                break;
            case R.id.tv_baby_info_relative_mom:
                updateBabyRelationShip(BabyMgr.getRelativeId(BabyMgr._MOM));
                break;
            case R.id.tv_baby_info_relative_other:
                // The picker receives the current relationship id, or -1 when none is set, so it
                // can mark the current choice.
                Intent intent = RelativeListActivity.buildIntent(this, mBabyData.getRelationship() == null ? -1 : mBabyData.getRelationship());
                startActivityForResult(intent, CHOOSE_RELATIONSHIP);
                // The picker slides in from the bottom.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.fake_anim);
                break;
            default:
                break;
        }
    }

    public final void showGenderDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withTitle(getString(R.string.choose_gender));
        builder.withCanCancel(true);
        // The three type values tag the male, female and cancel rows, in the same order as
        // withValues; only 768 and 769 are handled below.
        builder.withTypes(768, 769, 1);
        builder.withValues(getString(R.string.str_male), getString(R.string.str_female), getString(R.string.str_cancel));
        BTDialogV2.showListDialogV2(BabyInfoEditActivity.this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                boolean itemClick = false;
                String str = null;
                switch (type) {
                    case 768:
                        str = "m";
                        // The label changes at once. A request is sent only when the choice
                        // differs from mGender, so choosing the current gender sends nothing.
                        mGenderTv.setText(R.string.str_male);
                        if (!"m".equalsIgnoreCase(mGender)) {
                            itemClick = true;
                        }
                        break;
                    case 769:
                        str = "f";
                        mGenderTv.setText(R.string.str_female);
                        if (!"f".equalsIgnoreCase(mGender)) {
                            itemClick = true;
                        }
                        break;
                    default:
                        break;
                }
                if (itemClick) {
                    // Edits a copy, so mBabyData keeps the old values until the server confirms.
                    BabyData babyData = BabyMgr.copyBabyData(mBabyData);
                    if (babyData != null) {
                        babyData.setGender(str);
                    }
                    showBTWaittingDialog(false);
                    mRequestId = UserEngine.singleton().getBabyMgr().updateBabyInfo(babyData);
                }
            }
        });
    }

    public final void showDatePickerDialog() {
        // The dialog is built once and reused. Both branches show the saved birthday, or today
        // when none is set.
        if (mBTDatePickerDialog == null) {
            mBTDatePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
            mBTDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    // Keeps the current time of day on the chosen date; only the day decides
                    // whether a request is sent.
                    cal.set(year, monthOfYear, dayOfMonth, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, Calendar.getInstance().get(Calendar.MILLISECOND));
                    Date date = cal.getTime();
                    String str = BTDateUtils.getDateFormat(date, getString(R.string.date_format_3));
                    mBirthdayTv.setText(str);
                    // Picking the same calendar day as the saved birthday changes only the label
                    // and sends nothing.
                    if (!BTDateUtils.isSameDay(mBirthday, date)) {
                        BabyData babyData = BabyMgr.copyBabyData(mBabyData);
                        if (babyData != null) {
                            babyData.setBirthday(date);
                            showBTWaittingDialog(false);
                            mRequestId = UserEngine.singleton().getBabyMgr().updateBabyInfo(babyData);
                        }
                    }
                }
            });
            Calendar cal = Calendar.getInstance();
            if (mBirthday != null) {
                cal.setTime(mBirthday);
            } else {
                cal.setTime(new Date());
            }
            // The dialog's setDate takes a 1-based month, hence Calendar.MONTH plus one (May,
            // stored as 4, is passed as 5).
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        } else {
            Calendar cal = Calendar.getInstance();
            if (mBirthday == null) {
                cal.setTime(new Date());
            } else {
                cal.setTime(mBirthday);
            }
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        }
        mBTDatePickerDialog.show();
    }

    public final void showAvatarDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withCanCancel(true);
        builder.withTitle(getString(R.string.str_operate));
        // 513 tags the camera row and 514 the album row, matched in the click handler below.
        builder.withTypes(513, 514);
        builder.withValues(getString(R.string.take_photo), getString(R.string.select_from_local_album));
        BTDialogV2.showListDialogV2(BabyInfoEditActivity.this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 513:
                        takePhotoWithSystemCamera();
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    public final void takeAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);//得到图片后返回本地
        // Wrapped in a chooser; the picked image comes back under 4002 and goes on to cropAvatar.
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), 4002);
        } catch (ActivityNotFoundException e) {
            // Shown when no app can handle the request; a SecurityException is only logged.
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    public final void takePhotoWithSystemCamera() {
        // A fresh list is built on every attempt, and noMore is reset so the rationale can show
        // once again.
        needPermissions = new ArrayList<>();
        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        needPermissions.add(cameraPm);
        noMore = false;
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        // A null result from checkPermissions is taken as nothing left to ask for, so the camera
        // opens at once.
        if (needPermissions == null) {
            doAvatarCameraNext();
            return;
        }
        PermissionTool.requestPermissions(this, 43775, needPermissions);
    }

    public final void doAvatarCameraNext() {
        Uri uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mCaptureFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.edu.maths.dto.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The camera writes the full photo to mCaptureFile instead of returning a thumbnail; the
        // 4004 result then reads that path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.take_photo)), 4004);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    public final void cropAvatar(Uri uri) {
        // A null URI, such as an album result without data, ends the flow silently.
        if (uri == null) {
            return;
        }
        // The extension comes from the URI path and defaults to ".jpg"; for example a path ending
        // in ".png" gives "baby_avatar" plus the current milliseconds plus ".png".
        String extName = FileUtils.getFileType(uri.getPath());
        if (extName == null) {
            extName = ".jpg";
        }
        // The timestamp gives each crop its own file under the capture temp directory.
        File saveFile = new File(FileConfig.getCaptureTempPath(), "baby_avatar" + System.currentTimeMillis() + extName);
        try {
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            // The target file is created up front, and an IOException is only logged, so the crop
            // screen still opens.
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stored before launching so the 136 result, and saved instance state, know where the crop
        // was written.
        mSaveFile = saveFile.getAbsolutePath();
        Intent intent = CropImageActivity.buildIntent(BabyInfoEditActivity.this, uri, mSaveFile, true, 1, 1, 640, 640);
        try {
            startActivityForResult(intent, 136);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public final void updateBabyRelationShip(int relationShipId) {
        BabyData babyData = BabyMgr.copyBabyData(mBabyData);
        if (babyData != null) {
            // -1 means no relationship and is sent as null; any other id is stored as is.
            if (relationShipId == -1) {
                babyData.setRelationship(null);
            } else {
                babyData.setRelationship(relationShipId);
            }
            showBTWaittingDialog(false);
            mRequestId = UserEngine.singleton().getBabyMgr().updateBabyInfo(babyData);
        }
    }


    /**
     * Shows the cropped file right away, before the upload, through the same target as server
     * avatars.
     */
    public final void loadLocalAvatar() {
        FileItem item = new FileItem(0, 0);
        item.url = mSaveFile;
        item.isSquare = true;
        item.displayWidth = getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
        item.displayHeight = getResources().getDimensionPixelOffset(R.dimen.my_baby_avatar_item_width_height);
        ImageLoaderUtil.loadImage(this, item, mAvatarTarget);
    }

    public final void uploadLocalAvatar() {
        // The upload callback may run off the UI thread, so it hops to the UI thread before
        // touching views or dialogs.
        mUploadId = BTEngine.singleton().getCommonMgr().uploadHead(mSaveFile, new FileUploadListener() {
            @Override
            public void onFileUpload(final int result, int flag, final FileData data) {
                mUploadId = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBTWaittingDialog();
                        // Result 0 with data counts as success; the FileData is stored as JSON in
                        // the avatar field, which loadData later passes to the loader as gsonData.
                        if (result == 0 && data != null) {
                            BabyData babyData = BabyMgr.copyBabyData(mBabyData);
                            if (babyData != null) {
                                try {
                                    babyData.setAvatar(GsonUtil.createSimpleGson().toJson(data));
                                } catch (Exception e) {

                                }
                            }
                            // The profile update takes a new mRequestId; its reply is handled by
                            // the message receivers like any other edit.
                            mRequestId = UserEngine.singleton().getBabyMgr().updateBabyInfo(babyData);
                        } else {
                            hideBTWaittingDialog();
                            CommonUI.showError(BabyInfoEditActivity.this, getString(R.string.upload_avatar_error));
                            // On failure loadData redraws the previous avatar, replacing the local
                            // preview.
                            loadData();
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds the launch intent; initData reads the bid back with -1 as the default.
     */
    public static Intent buildIntent(Context context, long bid) {
        Intent intent = new Intent(context, BabyInfoEditActivity.class);
        intent.putExtra(EXTRA_BID, bid);
        return intent;
    }
}
