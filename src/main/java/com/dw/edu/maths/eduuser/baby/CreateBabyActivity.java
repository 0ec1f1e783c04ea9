/*
 * Collects a child's name, gender, birthday, relationship and optional avatar, checks them on save
 * and sends one create request through the baby manager, whose answer comes back as a "/baby/new"
 * message matched against mRequestId. The avatar goes from a choice dialog to the camera (after a
 * permission check) or the gallery, then to the crop screen, then is shown locally and uploaded,
 * and the uploaded file data, as JSON, is passed with the create request. In bind mode a
 * successful creation sends a second request to make the new baby current, and that answer arrives
 * as "/edu/course/study/baby/change". Otherwise the screen either opens the main tabs or returns
 * the new BabyData to its caller. mRequestId is shared by both requests, and zero means nothing is
 * pending.
 */
package com.dw.edu.maths.eduuser.baby;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.core.BTImageLoader;
import com.dw.edu.maths.baselibrary.dialog.BTDatePickerDialog;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.dialog.ListDialogConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.FileUploadListener;
import com.dw.edu.maths.baselibrary.media.CropImageActivity;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.widget.emoji.SmileyParser;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.NewBabyRes;
import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreateBabyActivity extends BaseActivity {
    /**
     * Key under which the created BabyData goes back to the caller, used only when neither bind
     * mode nor to-main mode is on.
     */
    public static final String EXTRA_BABY_DATA = "extra_baby_data";

    /**
     * Read from "extra_bind_baby"; when true, the back arrow is replaced by a logout menu and a
     * successful creation is followed by a change-current-baby request.
     */
    private boolean mBindBaby;

    private TitleBarV1 mTitleBar;
    private EditText mNameEt;
    private TextView mTvBoy;
    private TextView mTvGirl;
    private ImageView mIvBabyAvatar;
    private TextView mBirthdayTv, mRelationTv;

    private BTDatePickerDialog mBTDatePickerDialog;


    /**
     * Length of the name text just before each edit, handed to the length limiter so it can cut
     * back an over-long insert.
     */
    private int mLastTextSize;
    /**
     * Read from "extra_to_main"; when true, success opens the main tab page instead of returning a
     * result.
     */
    private boolean mToMain;

    private String babyName;
    private long babyBirthday;
    /**
     * -1 means no relationship chosen yet; save is refused while babyRelation is below zero, and
     * babyRelationId is what goes to the create request.
     */
    private int babyRelation = -1,babyRelationId = -1;
    private String babyRelationStr;
    /**
     * "n" means no gender chosen; checkBoy and checkGirl set "m" or "f", and save is refused while
     * it is still "n".
     */
    private String mGender = "n";

    /**
     * Non-zero while a create or change-current request is in flight; both message receivers
     * accept only a message carrying this id.
     */
    private int mRequestId = 0;

    private long mUid = -1L;
    /**
     * mCaptureFile is where the camera writes its photo and mSaveFile is where the crop screen
     * writes its output; both are kept in the saved state because the activity can be recreated
     * while those screens are open.
     */
    private String mCaptureFile;
    private String mSaveFile;
    /**
     * Non-zero while an avatar upload runs, so a second upload is not started.
     */
    private int mUploadId = 0;
    /**
     * Becomes true only after a successful upload; while false, picking a gender replaces the
     * avatar with that gender's default picture.
     */
    private boolean mIsAvatarCustom = false;
    /**
     * JSON of the uploaded FileData, passed to createBaby; stays null when no avatar was uploaded.
     */
    private String mBabyAvatarUrl;

    /**
     * Camera permission still missing after the last check; null once all are granted.
     */
    private List<PermissionObj> needPermissions;
    private PermissionObj cameraPm;
    private boolean noMore;

    /**
     * Receives the image loader's callbacks for the cropped avatar; placeholder, error and null
     * results all fall back to the gender's default picture.
     */
    private ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int target) {
            if (mGender == "m") {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
            } else if (mGender == "f") {
                mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
            } else {
                mIvBabyAvatar.setImageResource(R.drawable.eduuser_default_create_baby_avatar);
            }
        }

        @Override
        public void loadError(Drawable drawable, int target) {
            // An error shows the same gender default as the placeholder.
            loadPlaceholder(drawable, target);
        }

        @Override
        public void loadResult(Bitmap bitmap, int target) {
            if (bitmap != null) {
                mIvBabyAvatar.setImageBitmap(bitmap);
            } else {
                // A null bitmap is treated like a failed load.
                loadPlaceholder(null, target);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eduuser_activity_create_baby);
        // initView must run first, because initData changes mTitleBar in bind mode.
        initView();
        initData(savedInstanceState);
        //用户登录
        AliAnalytics.loginUser(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //自定义埋点
        AliAnalytics.logUserEventV3(getPageName(), "pageView", null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps both file paths so the camera and crop results can still find their files after
        // recreation.
        outState.putString("captureFile", mCaptureFile);
        outState.putString("saveFile", mSaveFile);
    }

    private void initView() {
        mTitleBar = (TitleBarV1) findViewById(R.id.creat_title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                checkBack();
            }
        });
        mNameEt = (EditText) findViewById(R.id.et_baby_name);
        // Clears any filters from the layout, so name length is limited only by the watcher below.
        mNameEt.setFilters(new InputFilter[]{});
        mNameEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                mNameEt.requestFocus();
            }
        });
        mNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard drops focus and hides the keyboard; other actions are left
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mNameEt.clearFocus();
                    KeyBoardUtils.hideSoftKeyBoard(mNameEt);
                    return true;
                }
                return false;
            }
        });
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the change, for the limiter in afterTextChanged.
                mLastTextSize = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 20 characters, Utils.afterBeyondMaxCharSequence is given the cursor
                // position and the pre-edit length to build the shortened text, which is set again
                // with smiley spans and calls this watcher once more.
                if (s != null && s.length() > 20) {
                    CharSequence etString = Utils.afterBeyondMaxCharSequence(
                            mNameEt.getSelectionStart(), mLastTextSize, s);
                    mNameEt.setText(SmileyParser.getInstance().addSmileySpans(CreateBabyActivity.this, etString, false));
                    // Puts the caret at the end of the shortened text and tells the user about the
                    // limit.
                    mNameEt.setSelection(etString.length());
                    CommonUI.showTipInfo(CreateBabyActivity.this, R.string.eduuser_str_create_baby_name_max_length);
                }
            }
        });
        mBirthdayTv = (TextView) findViewById(R.id.et_baby_birthday);
        mRelationTv = (TextView) findViewById(R.id.et_baby_relation);
        TextView saveBtn = (TextView) findViewById(R.id.btn_baby_save);
        mTvBoy = (TextView) findViewById(R.id.tv_boy);
        mTvGirl = (TextView) findViewById(R.id.tv_girl);
        mTvBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                checkBoy();
            }
        });
        mTvGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                checkGirl();
            }
        });
        mIvBabyAvatar = (ImageView) findViewById(R.id.iv_baby_avatar);
        mIvBabyAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                showAvatarDialog();
            }
        });
        mBirthdayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                showDatePickerDialog();
            }
        });
        mRelationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The pick comes back under request code 170 and is read in onActivityResult.
                Intent intent = RelativeListActivity.buildIntent(CreateBabyActivity.this,-1,false);
                startActivityForResult(intent,170);
                overridePendingTransition(R.anim.base_slide_in_bottom,R.anim.base_fake_anim);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                //自定义埋点
                AliAnalytics.logUserEventV3(getPageName(), "Save", null, null);
                // Fields are checked in a fixed order: gender, name, birthday, relationship. The
                // first failure shows its tip and stops, so a filled name with gender still "n"
                // shows only the gender tip.
                if (mNameEt != null) {
                    babyName = mNameEt.getText().toString();
                }

                if (TextUtils.isEmpty(mGender) ||  mGender.equalsIgnoreCase("n")) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this,
                            R.string.eduuser_please_choose_baby_gender);
                    return;
                }

                if (TextUtils.isEmpty(babyName)) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this,
                            R.string.eduuser_please_input_baby_name);
                    return;
                }

                if (babyBirthday <= 0L) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this,
                            R.string.eduuser_please_choose_baby_birthday);
                    return;
                }

                if (babyRelation < 0) {
                    CommonUI.showFastTipInfo(CreateBabyActivity.this,
                            R.string.eduuser_please_choose_baby_relation);
                    return;
                }

                // Taps while a request is pending do nothing, so one tap sends one request; the
                // returned id is what the "/baby/new" receiver waits for.
                if (mRequestId == 0) {
                    mRequestId = UserEngine.singleton().getBabyMgr().createBaby(mUid, babyName, mGender, babyBirthday,babyRelationId, babyRelationStr, mBabyAvatarUrl);
                    showWaitDialog();
                }
            }
        });
    }
    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Both flags default to false when the extras are missing.
            mBindBaby = intent.getBooleanExtra("extra_bind_baby", false);
            mToMain = intent.getBooleanExtra("extra_to_main", false);
        }
        // The current user's id, sent with createBaby.
        mUid = UserEngine.singleton().getUserMgr().getUID();

        // In bind mode there is no back arrow, only a more button that leads to logout.
        if (mBindBaby) {
            mTitleBar.removeLeft();
            mTitleBar.addRightImage(R.drawable.ic_nav_more);
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    showLogoutDialog();
                }
            });
        }

        // After recreation the saved paths are reused. On a fresh start the temp folder is created
        // and any earlier capture.jpg is deleted, so a leftover photo is not taken for a new one.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("captureFile");
            mSaveFile = savedInstanceState.getString("saveFile");
        } else {
            // 初始化拍照存储的文件名称
            File downPath = new File(FileConfig.getCaptureTempPath());
            if (!downPath.exists()) {
                downPath.mkdirs();
            }
            File captureImageFile = new File(FileConfig.getCaptureTempPath(), "capture.jpg");
            if (captureImageFile.exists()) {//用来删除已存在的照片
                captureImageFile.delete();
            }
            mCaptureFile = captureImageFile.getAbsolutePath();
        }
    }
    private void showLogoutDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withTitle(getString(R.string.base_str_operate));
        builder.withCanCancel(true);
        // Types 4 and 1 pair in order with the logout and cancel labels; only type 4 is acted on.
        builder.withTypes(4, 1);
        builder.withValues(getString(R.string.eduuser_str_set_log_out), getString(R.string.base_str_cancel));
        BTDialogV2.showListDialogV2(this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == 4) {
                    showLogOutDialog();
                }
            }
        });
    }
    private void showLogOutDialog() {
        BTDialogV2.showCommonDialog(this, R.string.base_str_prompt,
                R.string.eduuser_str_set_log_out_tip, R.layout.bt_custom_hdialog, true, R.string.eduuser_exit,
                R.string.eduuser_think_more, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The wait dialog stays up until the "/user/logout" receiver hides it and
                        // opens the login screen.
                        UserEngine.singleton().getLoginMgr().logout();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    private void checkGirl() {
        // A custom avatar is kept; otherwise the girl default is shown. The girl button is then
        // highlighted, the boy button greyed, and mGender set to "f".
        if (!mIsAvatarCustom) {
            mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
        }
        mTvGirl.setTextColor(getResources().getColor(R.color.base_white));
        mTvBoy.setTextColor(getResources().getColor(R.color.eduuser_default_gender_color));
        mTvGirl.setSelected(true);
        mTvBoy.setSelected(false);
        mTvGirl.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gender_girl_white, 0, 0, 0);
        mTvBoy.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gender_boy_grey, 0, 0, 0);
        mGender = "f";
    }
    private void checkBoy() {
        // Mirror of checkGirl: keeps a custom avatar, highlights the boy button and sets mGender
        // to "m".
        if (!mIsAvatarCustom) {
            mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
        }
        mTvBoy.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gender_boy_white, 0, 0, 0);
        mTvGirl.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gender_girl_grey, 0, 0, 0);
        mTvBoy.setSelected(true);
        mTvGirl.setSelected(false);
        mTvBoy.setTextColor(getResources().getColor(R.color.base_white));
        mTvGirl.setTextColor(getResources().getColor(R.color.eduuser_default_gender_color));
        mGender = "m";
    }
    private void showDatePickerDialog() {
        if (mBTDatePickerDialog == null) {
            // Built once, limited to dates from 0 up to now, then reused on later opens.
            mBTDatePickerDialog = new BTDatePickerDialog(this, true, 0L, System.currentTimeMillis());
            mBTDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // The listener's month goes straight into Calendar.set, which takes a
                    // zero-based month, while setDate below is given MONTH + 1.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day, 0, 0, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date date = cal.getTime();
                    // Time fields are zeroed, so any pick of the same day gives the same
                    // local-midnight millisecond value.
                    babyBirthday = date.getTime();
                    String birthday_str = BTDateUtils.getDateFormat(date,getResources().getString(R.string.eduuser_date_format_3));
                    mBirthdayTv.setText(birthday_str);
                }
            });

            Calendar calendar = Calendar.getInstance();
            // Opens on the chosen birthday, or on today if none is set. For 5 March, MONTH is 2,
            // so setDate gets (year, 3, 5).
            if (babyBirthday > 0L) {
                calendar.setTime(new Date(babyBirthday));
            } else {
                calendar.setTime(new Date());
            }

            mBTDatePickerDialog.setDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar calendar = Calendar.getInstance();
            // Reopening presets the dialog the same way, so it follows the last pick.
            if (babyBirthday <= 0L) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(new Date(babyBirthday));
            }
            mBTDatePickerDialog.setDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
        }
        mBTDatePickerDialog.show();
    }
    private void checkBack() {
        // Leaves at once only when name, birthday, relationship and gender are all untouched; a
        // chosen avatar alone does not count as an edit.
        if (TextUtils.isEmpty(mNameEt.getEditableText()) && babyBirthday <= 0L && babyRelation < 0 && TextUtils.equals(mGender, "n")) {
            finish();
        } else {
            showExitDialog();
        }
    }
    private void showExitDialog() {
        // The positive button keeps editing and does nothing; the negative button leaves the
        // screen.
        BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.eduuser_create_baby_exit,
                R.layout.bt_custom_hdialog, true, R.string.base_str_keep, R.string.base_str_exit, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    private void showAvatarDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withCanCancel(true);
        builder.withTitle(getString(R.string.base_str_operate));
        // 513 is the camera choice and 514 the gallery choice, matched in the switch below.
        builder.withTypes(513, 514);
        builder.withValues(getString(R.string.eduuser_take_photo), getString(R.string.eduuser_select_from_local_album));
        BTDialogV2.showListDialogV2(this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 513:
                        takePhotoWithSystemCamera();
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        break;
                }
            }
        });
    }
    private void takeAvatarFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // The picked image comes back under 4002 and goes on to cropping.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.eduuser_select_photo)), 4002);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    private void cropAvatar(Uri uri) {
        // A missing URI is ignored and nothing is cropped.
        if (uri == null)
            return;
        // The extension is taken from the URI path, falling back to ".jpg", and a timestamp makes
        // each crop target a new file.
        String type = FileUtils.getFileType(uri.getPath());
        if (type == null)
            type = ".jpg";
        File temp = new File(FileConfig.getCaptureTempPath(), "avatar" + System.currentTimeMillis() + type);
        // A failed file creation is only logged, and the crop screen is still started with this
        // path.
        try {
            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            if (!temp.exists()) {
                temp.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // mSaveFile must be set before launching, since the result for 136 loads and uploads this
        // file.
        mSaveFile = temp.getAbsolutePath();
        Intent intent = CropImageActivity.buildIntent(CreateBabyActivity.this, uri, mSaveFile, true, 1, 1, 640, 640);
        try {
            startActivityForResult(intent, 136);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }
    private void takePhotoWithSystemCamera() {
        // Checks the camera permission; PermissionTool.checkPermissions returns null when nothing
        // is missing, otherwise an explanation dialog comes before the system request.
        needPermissions = new ArrayList<>();

        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.base_camera_des));
        needPermissions.add(cameraPm);

        noMore = false;

        needPermissions = PermissionTool.checkPermissions(this, needPermissions);

        if (needPermissions == null) {
            doAvatarCameraNext();
        } else {
            BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.base_permission_camera_tips,
                    R.layout.bt_custom_hdialog, false, R.string.base_permission_next, 0,
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Request code 43775 is matched in onPermissionsAllGranted, which then
                            // opens the camera.
                            PermissionTool.requestPermissions(CreateBabyActivity.this, 43775, needPermissions);
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }
    private void doAvatarCameraNext() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(mCaptureFile);
        Uri photoUri;
        // 兼容7.0文件存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, "com.dw.edu.maths.dto.fileprovider", imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        // EXTRA_OUTPUT makes the camera write the full photo to mCaptureFile, which result 4004
        // then crops.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.eduuser_take_photo)), 4004);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the default picture for the current gender, or the neutral one when none is chosen.
     */
    private void loadDefaultAvatar() {
        if ("m".equals(mGender)) {
            mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_boy);
        } else if ("f".equals(mGender)) {
            mIvBabyAvatar.setImageResource(R.drawable.base_ic_avatar_girl);
        } else {
            mIvBabyAvatar.setImageResource(R.drawable.eduuser_default_create_baby_avatar);
        }
    }

    private void loadLocalAvatar() {
        // Loads the cropped file as a square at the avatar size, with results going to
        // mAvatarTarget.
        FileItem item = new FileItem(0,0);
        item.url = mSaveFile;
        item.isSquare = true;
        item.displayWidth = getResources().getDimensionPixelOffset(R.dimen.eduuser_avatar_size);
        item.displayHeight = getResources().getDimensionPixelOffset(R.dimen.eduuser_avatar_size);
        BTImageLoader.loadImage(this, item, mAvatarTarget);
    }
    private void updateUserInfoAvatar() {
        // Starts only when no upload is running; the wait dialog cannot be cancelled.
        if (mUploadId == 0) {
            showBTWaittingDialog(false);
            mUploadId = BTEngine.singleton().getCommonMgr().uploadHead(mSaveFile, new FileUploadListener() {
                @Override
                public void onFileUpload(int id, int errorCode, FileData fileData) {
                    // The callback clears mUploadId and hides the dialog through runOnUiThread.
                    // Success needs id 0 and non-null fileData, and it stores the JSON and marks
                    // the avatar custom; otherwise an error is shown and the gender default is
                    // restored.
                    mUploadId = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBTWaittingDialog();
                        }
                    });
                    if (id == 0 && fileData != null) {
                        mBabyAvatarUrl = GsonUtil.createSimpleGson().toJson(fileData);
                        mIsAvatarCustom = true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUI.showError(CreateBabyActivity.this,
                                        getString(R.string.base_upload_avatar_error));
                                loadDefaultAvatar();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "Math_AddBaby";
    }

    /**
     * Carries the bind and to-main flags that initData reads back.
     */
    public static Intent buildIntent(Context context, boolean bindBaby, boolean toMain) {
        Intent intent = new Intent(context, CreateBabyActivity.class);
        intent.putExtra("extra_bind_baby", bindBaby);
        intent.putExtra("extra_to_main", toMain);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A relationship pick counts only with an id above -1 and a known code that is not null;
        // it then sets id, code, title and the label together.
        if(requestCode == 170 && resultCode == Activity.RESULT_OK){
            int relationId = data.getIntExtra("extra_choose_id",-1);
            if(relationId > -1){
                RelationshipCode relation = BabyMgr.getRelativeCode(relationId);
                if(relation != null && relation.getCode() != null){
                    babyRelationId = relation.getId();
                    babyRelation = relation.getCode();
                    babyRelationStr = relation.getTitle();
                    mRelationTv.setText(relation.getTitle());
                }
            }
        }else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4002:
                    cropAvatar(data.getData());
                    break;
                case 136:
                    loadLocalAvatar();
                    updateUserInfoAvatar();
                    break;
                case 4004:
                    // The capture file is given to the crop screen as a plain file URI.
                    cropAvatar(Uri.fromFile(new File(mCaptureFile)));
                    break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Messages with no id, or an id from another request, are ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Cleared before branching so that a failure lets save send a new request.
                mRequestId = 0;
                if (isMessageOK(msg)) {
                    BabyData babyData = ((NewBabyRes) msg.obj).getBabyData();
                    if (babyData != null && babyData.getBID() != null) {
                        if (mBindBaby) {
                            // In bind mode the new id is stored, so the wait dialog stays up until
                            // the change-current message arrives.
                            mRequestId = UserEngine.singleton().getBabyMgr().requestChangeCurrentBaby(babyData);
                        } else {
                            hideWaitDialog();
                            if (mToMain) {
                                long uid = UserEngine.singleton().getUserMgr().getUID();
                                new BTUrlHelper(CreateBabyActivity.this).goToMainTabPage(uid, false, -1);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_BABY_DATA, babyData);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                } else {
                    hideWaitDialog();
                    // Prefers the server's error text and falls back to the code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CreateBabyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CreateBabyActivity.this, msg.arg1);
                    }
                    // Logs a monitor event with the failure code.
                    HashMap<String, String> monitorMap = new HashMap<>(2);
                    monitorMap.put("monitorType", "Create_Baby_Fail");
                    monitorMap.put("monitorId", String.valueOf(msg.arg1));
                    AliAnalytics.logUserEventV3(getPageName(), "selfMonitor", null, monitorMap);
                }
            }
        });

        registerMessageReceiver("/edu/course/study/baby/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same id matching as for creation; it finishes by opening the main tabs or by
                // returning RESULT_OK with no data.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                mRequestId = 0;
                hideWaitDialog();
                if (mToMain) {
                    long uid = UserEngine.singleton().getUserMgr().getUID();
                    new BTUrlHelper(CreateBabyActivity.this).goToMainTabPage(uid, false, -1);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        registerMessageReceiver(
                "/user/logout",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // On logout every activity is cleared and the login screen is opened.
                        hideBTWaittingDialog();
                        ActivityStack.clearActivity();
                        Intent intent = LoginActivity.buildIntent(CreateBabyActivity.this, LoginActivity.LOGIN_TYPE_MATH);
                        startActivity(intent);
                    }});

    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Only the camera request code goes on to open the camera.
        if (requestCode == 43775) {
            doAvatarCameraNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the title bar arrow.
        checkBack();
    }

}
