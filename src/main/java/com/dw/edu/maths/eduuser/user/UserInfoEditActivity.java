/*
 * Shows the signed-in user's profile and lets the user change the avatar, gender, birthday and
 * location here; the nickname and the baby details open on other screens or dialogs. Each edit
 * copies the cached UserData with UserMgr.copyUserData, sets one field and sends the copy through
 * updateUserInfo, which keeps the request id in mRequestId. The "/user/profile/update" listener
 * clears the id when the matching reply arrives and calls loadData again; loadData also runs on
 * every onResume. A new avatar is taken with the camera or picked from the gallery, then cropped
 * into mSaveFile. The crop is shown at once and uploaded, and the returned file data is saved in
 * the profile through a normal update. While mUploadId or mRequestId is non-zero, loadData does
 * not replace the avatar on screen.
 */
package com.dw.edu.maths.eduuser.user;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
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
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.dialog.UserDialog;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.engine.UserMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 编辑用户信息页面
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 用户信息相关控件
     */
    private ImageView mAvatarImg;
    private TextView mNameTv;
    private TextView mBirthdayTv;
    private TextView mGenderTv;
    private TextView mLocationTv;

    /**
     * 用户信息编辑布局
     */
    private View mNickNameView;
    private View mGenderView;
    private View mBirthdayView;
    private View mLocationView;

    //儿童信息
    private View mBabyInfoView;

    /**
     * 用户数据
     */
    private UserData mUserData;
    private String mUserName;
    private boolean isMale;
    private Date mBirthday;
    private String mGender;
    private String mLocation;
    /**
     * Province id at index 0 and city id at index 1. loadData parses them from the UserData
     * strings, and a location result from ChooseProvinceActivity replaces the whole array.
     */
    private int[] mLocationIds;
    /**
     * Absolute path the camera writes its photo to. On a fresh start it is capture.jpg in the
     * capture temp directory; after recreation it comes back from the saved state.
     */
    private String mCaptureFile;
    /**
     * Output path of the latest crop, with a new timestamped name each time; loadLocalAvatar and
     * the upload both read it.
     */
    private String mSaveFile;

    /**
     * Created on the first birthday tap and reused after that; onDestroy releases it.
     */
    private BTDatePickerDialog mBTDatePickerDialog;

    /**
     * Non-zero while a profile update is pending. updateUserInfo sends nothing while it is set,
     * and the message listener resets it to 0 when the matching reply arrives.
     */
    private int mRequestId = 0; //请求Id
    /**
     * Non-zero while an avatar upload is running; the upload callback resets it to 0 before doing
     * anything else.
     */
    private int mUploadId = 0;//更新用户信息时，上传头像请求

    private PermissionObj cameraPm;
    /**
     * After PermissionTool.checkPermissions this holds only the permissions still missing, and
     * null means none are missing.
     */
    private List<PermissionObj> needPermissions;
    /**
     * Lets the rationale dialog show at most once per camera attempt; takePhotoWithSystemCamera
     * resets it.
     */
    private boolean noMore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eduuser_activity_user_info_edit);
        initViews();
        // A non-null bundle means the activity was recreated. Keeping the earlier paths lets a
        // camera or crop result that arrives afterwards still find its file.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("captureFile");
            mSaveFile = savedInstanceState.getString("saveFile");
        } else {
            // The camera app writes into this directory, so it must exist before any capture
            // starts.
            File file = new File(FileConfig.getCaptureTempPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            File temp = new File(FileConfig.getCaptureTempPath(), "capture.jpg");
            // Removes a capture left from an earlier visit, so the fixed path starts out empty.
            if (temp.exists()) {
                temp.delete();
            }
            mCaptureFile = temp.getAbsolutePath();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached user data is read again each time the screen comes to the front, so values
        // changed while another screen was in front are shown.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState reads these keys back, and onCreate also reads captureFile and
        // saveFile.
        outState.putString("userName", mUserName);
        outState.putString("gender", mGender);
        outState.putSerializable("birthday", mBirthday);
        outState.putString("location", mLocation);
        outState.putString("captureFile", mCaptureFile);
        outState.putString("saveFile", mSaveFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so when cached user data exists, loadData overwrites the
        // name, gender, birthday and location restored here; the two file paths keep their effect.
        mUserName = savedInstanceState.getString("userName");
        mGender = savedInstanceState.getString("gender");
        mBirthday = (Date) savedInstanceState.getSerializable("birthday");
        mLocation = savedInstanceState.getString("location");
        mCaptureFile = savedInstanceState.getString("captureFile");
        mSaveFile = savedInstanceState.getString("saveFile");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is only released if the birthday picker was opened at least once.
        if (mBTDatePickerDialog != null) {
            mBTDatePickerDialog.destory();
        }
    }

    private void initViews() {
        mAvatarImg = findViewById(R.id.img_user_info_edit_avatar);
        mNameTv = findViewById(R.id.edt_user_info_edit_name);
        mBirthdayTv = findViewById(R.id.tv_user_info_edit_birthday);
        mGenderTv = findViewById(R.id.tv_user_info_edit_gender);
        mLocationTv = findViewById(R.id.tv_user_info_edit_location);

        mAvatarImg.setOnClickListener(this);
        mNickNameView = findViewById(R.id.layout_user_info_edit_nickname);
        mNickNameView.setOnClickListener(this);
        mGenderView = findViewById(R.id.layout_user_info_edit_gender);
        mGenderView.setOnClickListener(this);
        mBirthdayView = findViewById(R.id.layout_user_info_edit_birthday);
        mBirthdayView.setOnClickListener(this);
        mLocationView = findViewById(R.id.layout_user_info_edit_location);
        mLocationView.setOnClickListener(this);
        mBabyInfoView=findViewById(R.id.layout_baby_info);
        mBabyInfoView.setOnClickListener(this);
        TextView babyNameTv=findViewById(R.id.tv_baby_name);
        // The baby name is set once, when the screen is created. A missing baby or an empty
        // nickname leaves whatever text the layout already has.
        BabyData data=UserEngine.singleton().getBabyMgr().getCurrentBaby();
        if (data!=null){
            String nickName=data.getNickName();
            if (!TextUtils.isEmpty(nickName)){
                babyNameTv.setText(nickName);
            }
        }

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftView) {
                // Like onBackPressed, this returns RESULT_OK whether or not anything was edited.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void loadData() {
        //拼装性别、省份数据
        mUserData = UserEngine.singleton().getUserMgr().getUserData();
        // When there is no cached user, no field or view changes.
        if (mUserData != null) {
            mUserName = mUserData.getScreenName();
            mNameTv.setText(mUserName);
            mBirthday = mUserData.getBirthday();
            if (mBirthday != null) {
                String birthdayStr = BTDateUtils.getDateFormat(mBirthday, getString(R.string.eduuser_date_format_3));
                mBirthdayTv.setText(birthdayStr);
            }
            mGender = mUserData.getGender();
            // Gender codes are compared without case. Any other value, null included, clears the
            // label and sets isMale to false.
            if ("f".equalsIgnoreCase(mGender)) {
                isMale = false;
                mGenderTv.setText(R.string.eduuser_str_female);
            } else if ("m".equalsIgnoreCase(mGender)) {
                isMale = true;
                mGenderTv.setText(R.string.eduuser_str_male);
            } else {
                //默认女生
                isMale = false;
                mGenderTv.setText(null);
            }
            // Province is parsed before city, and Integer.valueOf throws on null or non-numeric
            // text, so a failure keeps zeros from that point on. For example, province "11" with
            // city null gives {11, 0}, and province null gives {0, 0}.
            mLocationIds = new int[2];
            String pidStr = mUserData.getProvince();
            String cidStr = mUserData.getCity();
            try {
                int pid = Integer.valueOf(pidStr);
                mLocationIds[0] = pid;
                int cid = Integer.valueOf(cidStr);
                mLocationIds[1] = cid;
            } catch (Exception e) {
                //空指针或解析错误
            }
            mLocation = mUserData.getLocation();
            mLocationTv.setText(mLocation);
            if (mUploadId != 0 || mRequestId != 0) {
                // While an upload or profile update is pending, the avatar already shown stays.
                return;
            }
            String avatarUrl = mUserData.getAvatar();
            //加载头像
            FileItem fileItem = null;
            if (!TextUtils.isEmpty(avatarUrl)) {
                fileItem = new FileItem(0, 0);
                // A string containing "http" is loaded as a URL. Anything else is treated as
                // serialized file data, which is the Gson JSON the upload callback stores.
                if (avatarUrl.contains("http")) {
                    fileItem.url = avatarUrl;
                } else {
                    fileItem.gsonData = avatarUrl;
                }
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.eduuser_more_avatar_width_height);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.eduuser_more_avatar_width_height);
                fileItem.isSquare = true;
            }
            // fileItem stays null when the user has no avatar string, and the same mAvatarTarget
            // handles the result either way.
            BTImageLoader.loadImage(this, fileItem, mAvatarTarget);
        }
    }

    /**
     * 更新用户信息
     *
     * @param userData 用户数据
     */
    private void updateUserInfo(UserData userData) {
        // A call made while a request is pending sends nothing and shows no dialog, even though
        // the caller has already changed the label.
        if (mRequestId == 0) {
            mRequestId = UserEngine.singleton().getUserMgr().updateUserInfo(userData);
            // The message listener hides this dialog when the reply with the same id arrives.
            showBTWaittingDialog(false);
        }
    }

    /**
     * 上传头像，上传成功后更新用户信息
     */
    private void updateUserInfoAvatar() {
        if (mUploadId == 0) {
            showBTWaittingDialog(false);
            // The upload id is kept so that a second tap or loadData can see an upload is running.
            mUploadId = BTEngine.singleton().getCommonMgr().uploadHead(mSaveFile, new FileUploadListener() {
                @Override
                public void onFileUpload(int status, int uploadId, FileData fileData) {
                    // Cleared first, so a new upload can start and loadData may redraw the avatar
                    // again once no profile update is pending.
                    mUploadId = 0;
                    if (status == 0 && fileData != null) {
                        // On success the waiting dialog stays open and mRequestId is set, so the
                        // message listener closes the dialog after the profile update. If
                        // copyUserData returns null, no update is sent.
                        UserData oldData = UserMgr.copyUserData(mUserData);
                        if (oldData != null) {
                            // The avatar is stored as the Gson JSON of FileData, which loadData
                            // later puts into gsonData because the text has no "http".
                            String avatarStr = GsonUtil.createSimpleGson().toJson(fileData);
                            oldData.setAvatar(avatarStr);
                            mRequestId = UserEngine.singleton().getUserMgr().updateUserInfo(oldData);
                        }
                    } else {
                        // The failure branch moves to the UI thread with runOnUiThread before it
                        // touches any view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                                CommonUI.showError(UserInfoEditActivity.this, getString(R.string.base_upload_avatar_error));
                                // With mUploadId back at 0, and no profile update pending, this
                                // reload replaces the local preview with the saved avatar.
                                loadData();
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadLocalAvatar() {
        // Shows the cropped file before the upload finishes. onActivityResult runs before
        // onResume, and mUploadId is set right after this call, so the reload in onResume leaves
        // this preview in place.
        FileItem fileItem = new FileItem(0, 0);
        fileItem.url = mSaveFile;
        fileItem.isSquare = true;
        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.eduuser_more_avatar_width_height);
        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.eduuser_more_avatar_width_height);
        BTImageLoader.loadImage(this, fileItem, mAvatarTarget);
    }

    /**
     * 执行拍照
     */
    private void doAvatarCameraNext() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        File file = new File(mCaptureFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.edu.maths.dto.fileprovider", file);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The camera saves the full photo at mCaptureFile. Result 4004 in onActivityResult crops
        // that file and reads no data from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.eduuser_take_photo)), 4004);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            // A SecurityException is only logged, and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * 裁剪头像图片
     */
    private void cropAvatar(Uri sourceUri) {
        if (sourceUri == null) {
            return;
        }
        // When no file type is found, the suffix defaults to ".jpg", giving a name such as
        // avatar<millis>.jpg.
        String suffix = FileUtils.getFileType(sourceUri.getPath());
        if (suffix == null) {
            suffix = ".jpg";
        }
        // The millisecond timestamp gives each crop its own file instead of overwriting the last
        // one.
        File avatarFile = new File(FileConfig.getCaptureTempPath(), "avatar" + System.currentTimeMillis() + suffix);
        try {
            if (!avatarFile.getParentFile().exists()) {
                avatarFile.getParentFile().mkdirs();
            }
            // An IOException here is only logged; mSaveFile is still set and the crop screen still
            // opens.
            if (!avatarFile.exists()) {
                avatarFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSaveFile = avatarFile.getAbsolutePath();
        // Requests a 1:1 crop capped at UserMgr's maximum avatar width and height. Result 136
        // shows the preview and starts the upload.
        Intent intent = CropImageActivity.buildIntent(this, sourceUri, mSaveFile, true,
                1, 1, UserMgr.MAX_AVATAR_WIDTH, UserMgr.MAX_AVATAR_HEIGHT);
        try {
            startActivityForResult(intent, 136);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册中选取头像
     */
    private void takeAvatarFromGallery() {
        Intent intent;
        intent = new Intent();
        // Accepts any image type. Under result 4002 the returned Intent's data Uri goes to
        // cropAvatar.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.eduuser_select_photo)), 4002);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.base_no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统相机拍照
     */
    private void takePhotoWithSystemCamera() {
        // The permission list is rebuilt and noMore is reset on each camera tap.
        needPermissions = new ArrayList<>();
        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.base_camera_des));
        needPermissions.add(cameraPm);
        noMore = false;
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        // A null result from checkPermissions means the camera permission is already held, so the
        // camera opens at once.
        if (needPermissions == null) {
            doAvatarCameraNext();
        } else {
            // An explanation dialog comes first. Only its positive button asks for the permission,
            // under code 43775, which onPermissionsAllGranted checks; the negative button does
            // nothing.
            BTDialogV2.showCommonDialog(UserInfoEditActivity.this,
                    R.string.base_str_prompt,
                    R.string.base_permission_camera_tips,
                    R.layout.bt_custom_hdialog,
                    false,
                    R.string.base_permission_next,
                    0,
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            PermissionTool.requestPermissions(UserInfoEditActivity.this, 43775, needPermissions);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    /**
     * 显示性别选择
     */
    private void showGenderDialog() {
        final ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withTitle(getString(R.string.eduuser_choose_gender));
        builder.withCanCancel(true);
        // Types 768 and 769 are handled in the switch below. Type 1, the cancel item, matches no
        // case, so nothing happens.
        builder.withTypes(768, 769, 1);
        builder.withValues(getString(R.string.eduuser_str_male), getString(R.string.eduuser_str_female), getString(R.string.base_str_cancel));

        BTDialogV2.showListDialogV2(this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 768:
                        // The label changes before the request is sent; when the server reply
                        // arrives, loadData sets it again from the cached data.
                        mGender = "m";
                        mGenderTv.setText(R.string.eduuser_str_male);
                        UserData newUserData = UserMgr.copyUserData(mUserData);
                        if (newUserData != null) {
                            newUserData.setGender(mGender);
                            updateUserInfo(newUserData);
                        }
                        break;
                    case 769:
                        mGender = "f";
                        mGenderTv.setText(R.string.eduuser_str_female);
                        UserData newUserData2 = UserMgr.copyUserData(mUserData);
                        if (newUserData2 != null) {
                            newUserData2.setGender(mGender);
                            updateUserInfo(newUserData2);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 显示日期选择
     */
    private void showDatePickerDialog() {
        if (mBTDatePickerDialog == null) {
            mBTDatePickerDialog = new BTDatePickerDialog(this, true, 0L, System.currentTimeMillis());
            mBTDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // Keeps the chosen year, month and day with the current time of day, down to
                    // the millisecond.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    calendar.set(Calendar.MILLISECOND, Calendar.getInstance().get(Calendar.MILLISECOND));
                    mBirthday = calendar.getTime();
                    String birthdayStr = BTDateUtils.getDateFormat(mBirthday, getString(R.string.eduuser_date_format_3));
                    mBirthdayTv.setText(birthdayStr);
                    UserData newUserData = UserMgr.copyUserData(mUserData);
                    if (newUserData != null) {
                        newUserData.setBirthday(mBirthday);
                        updateUserInfo(newUserData);
                    }
                }
            });
            Calendar cal = Calendar.getInstance();
            if (mBirthday != null) {
                cal.setTime(mBirthday);
            } else {
                cal.setTime(new Date());
            }
            // Calendar.MONTH counts from 0, so one is added: a birthday in March has MONTH 2 and
            // is passed as 3.
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
        } else {
            // Reusing the dialog only resets its date, so it opens at the current birthday, or at
            // today when none is set.
            Calendar cal = Calendar.getInstance();
            if (mBirthday == null) {
                cal.setTime(new Date());
            } else {
                cal.setTime(mBirthday);
            }
            mBTDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
        }
        mBTDatePickerDialog.show();
    }

    /**
     * 显示选择头像对话框
     */
    private void showAvatarDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withCanCancel(true);
        builder.withTitle(getString(R.string.base_str_operate));
        // Type 513 opens the camera flow and 514 opens the gallery.
        builder.withTypes(513, 514);
        builder.withValues(getString(R.string.eduuser_take_photo), getString(R.string.eduuser_select_from_local_album));

        BTDialogV2.showListDialogV2(UserInfoEditActivity.this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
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

    /**
     * No extras are needed; the screen reads everything from UserEngine.
     */
    public static Intent buildIntent(Context c) {
        Intent intent = new Intent(c, UserInfoEditActivity.class);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 170 is the location picker started from onClick; other codes are handled in the
        // branch below.
        if (requestCode == 170 && resultCode == RESULT_OK) {
            if (data != null) {
                String province = data.getStringExtra("extra_province");
                String city = data.getStringExtra("extra_city");
                mLocationIds = data.getIntArrayExtra("extra_ids");
                // When the city id equals 1000, only the province name is shown. For example, "P"
                // and "C" with ids {5, 7} give "P C", ids {5, 1000} give "P", and a null city
                // gives just "P".
                if (mLocationIds != null && mLocationIds.length > 0 && mLocationIds[1] == 1000) {
                    mLocation = province;
                } else {
                    mLocation = province + (city == null ? "" : (" " + city));
                }
                mLocationTv.setText(mLocation);
                UserData newUserData = UserMgr.copyUserData(mUserData);
                if (newUserData != null) {
                    newUserData.setLocation(mLocation);
                    // Province and city ids are written only when at least two ids came back;
                    // otherwise only the location text is updated.
                    if (mLocationIds != null && mLocationIds.length >= 2) {
                        int pid = mLocationIds[0];
                        int cid = mLocationIds[1];
                        newUserData.setProvince(String.valueOf(pid));
                        newUserData.setCity(String.valueOf(cid));
                    }
                    updateUserInfo(newUserData);
                }
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4004:
                    cropAvatar(Uri.fromFile(new File(mCaptureFile)));
                    break;
                case 4002:
                    cropAvatar(data.getData());
                    break;
                case 136:
                    loadLocalAvatar();
                    updateUserInfoAvatar();
                    break;
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        // 43775 is the request code used by takePhotoWithSystemCamera.
        if (requestCode == 43775) {
            doAvatarCameraNext();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean hasRestrict) {
        super.onPermissionsDenied(requestCode, permissions, hasRestrict);
        if (needPermissions != null && !needPermissions.isEmpty()) {
            // Checks again which permissions are still missing. If some are, the system is not
            // restricting the request, and no rationale has been shown on this attempt, the
            // rationale dialog appears once.
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
            if (needPermissions != null && !hasRestrict && !noMore) {
                PermissionTool.showRationalesDialog(this, requestCode, needPermissions, true);
                noMore = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK, the same as with the title bar's back button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles only replies whose id matches mRequestId, which covers direct edits and the
        // update made after an avatar upload; other ids and 0 are ignored. On failure it shows the
        // message's error text, or the code in arg1, and does not reload, so edited labels stay
        // until loadData next runs.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(message)) {
                        loadData();
                    } else if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(UserInfoEditActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(UserInfoEditActivity.this, message.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Logs the click before the views are compared.
        AopLog.autoLog(v);

        if (v == mAvatarImg) {
            showAvatarDialog();
        } else if (v == mNickNameView) {
            // The nickname is edited on another screen that returns no result; the new name
            // appears through loadData in onResume.
            startActivity(ModifyNickNameActivity.buildIntentForUser(this, mUserName));
        } else if (v == mGenderView) {
            showGenderDialog();
        } else if (v == mBirthdayView) {
            showDatePickerDialog();
        } else if (v == mLocationView) {
            // The chosen location comes back to onActivityResult under code 170.
            startActivityForResult(ChooseProvinceActivity.buildIntent(UserInfoEditActivity.this), 170);
        }else if (v==mBabyInfoView){
            UserDialog.showBabyInfoDialog(this);
        }
    }

    @Override
    public String getPageName() {
        return "Math_User_Info";
    }

    /**
     * 加载头像回调
     */
    private ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(@Nullable Drawable placeholder, int targetType) {
        }

        @Override
        public void loadError(@Nullable Drawable error, int targetType) {
            mAvatarImg.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void loadResult(@Nullable Bitmap result, int targetType) {
            if (result != null) {
                mAvatarImg.setImageBitmap(result);
            } else {
                mAvatarImg.setImageResource(R.drawable.default_avatar);
            }
        }
    };
}
