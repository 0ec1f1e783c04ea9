/*
 * Shows the signed-in user's profile (nickname, avatar, gender, birthday and location) and sends
 * each change to the server as a single-field update. loadData copies the cached UserData from
 * UserMgr into the fields and views; it runs on every resume and again after each successful
 * update message. Each edit copies mUserData, changes one field and calls updateUserInfo, which
 * records mRequestId; the "/user/profile/update" listener matches that id, hides the waiting
 * dialog and reloads. A new avatar comes from the camera (after the CAMERA permission) or the
 * gallery, is cropped into mSaveFile, uploaded, and then stored on the profile as FileData JSON.
 */
package com.dw.edu.maths.user;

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
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.engine.FileUploadListener;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dialog.BTDatePickerDialog;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dialog.IListDialogConst;
import com.dw.edu.maths.dialog.ListDialogConfig;
import com.dw.edu.maths.dto.file.FileData;
import com.dw.edu.maths.dto.user.UserData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.FileConfig;
import com.dw.edu.maths.engine.UserMgr;
import com.dw.edu.maths.media.CropImageActivity;
import com.dw.edu.maths.util.BTDateUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.permission.PermissionObj;
import com.dw.edu.maths.util.permission.PermissionTool;
import com.dw.edu.maths.view.TitleBarV1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the pending profile update, or zero when none is pending; updateUserInfo sends only
     * while it is zero, and the message listener resets it. mUploadId does the same for the avatar
     * upload and is reset in the upload callback.
     */
    public int mRequestId = 0;
    public int mUploadId = 0;
    public TextView mNameTv;
    public TextView mBirthdayTv;
    public TextView mGenderTv;
    public TextView mLocationTv;
    public ImageView mAvatarImg;

    /**
     * Copies of the current UserData values, overwritten by loadData on every resume.
     */
    public Date mBirthday;
    public String mGender;
    public String mUserName;
    public String mLocation;
    /**
     * Two entries, province id then city id, parsed in loadData or returned by the province
     * chooser.
     */
    public int[] mLocationIds;
    /**
     * Chooses which default avatar drawable mAvatarTarget shows; an unknown gender leaves it
     * false, so the female default is used.
     */
    public boolean isMale;

    public String mCaptureFile; // 系统相机拍摄的照片
    public String mSaveFile;    // 裁剪后保存的头像文件

    public UserData mUserData;

    /**
     * Permissions still missing for the camera flow; checkPermissions returns null once nothing is
     * missing. noMore limits the rationale dialog to one showing per camera attempt.
     */
    public List<PermissionObj> needPermissions;
    public PermissionObj cameraPm;
    public boolean noMore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        initViews();
        // On recreation only the two file paths are read here; the other saved values come back in
        // onRestoreInstanceState, and loadData in onResume then overwrites them from UserData.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("captureFile");
            mSaveFile = savedInstanceState.getString("saveFile");
        } else {
            // On a fresh start the temp directory is created and any old capture.jpg is deleted,
            // so the camera result read for 4004 cannot be a stale photo.
            File nf = new File(FileConfig.getCaptureTempPath());
            if (!nf.exists()) nf.mkdirs();
            nf = new File(FileConfig.getCaptureTempPath(), "capture.jpg");
            if (nf.exists()) nf.delete();
            mCaptureFile = nf.getAbsolutePath();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userName", mUserName);
        outState.putString("gender", mGender);
        outState.putSerializable("birthday", mBirthday);
        outState.putString("location", mLocation);
        outState.putString("captureFile", mCaptureFile);
        outState.putString("saveFile", mSaveFile);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mUserName = savedInstanceState.getString("userName");
        mGender = savedInstanceState.getString("gender");
        mBirthday = (Date) savedInstanceState.getSerializable("birthday");
        mLocation = savedInstanceState.getString("location");
        mCaptureFile = savedInstanceState.getString("captureFile");
        mSaveFile = savedInstanceState.getString("saveFile");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the province chooser, which onClick starts with request code 170.
        if (requestCode == 170
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String province = data.getStringExtra("extra_province");
                String city = data.getStringExtra("extra_city");
                mLocationIds = data.getIntArrayExtra("extra_ids");
                // When the second id equals 1000, only the province is shown; otherwise the city
                // follows after a space, so province "A" and city "B" give "A B", and a null city
                // gives "A".
                if (mLocationIds != null && mLocationIds.length > 0 && mLocationIds[1] == 1000) {
                    mLocation = province;
                } else {
                    mLocation = province + (city == null ? "" : (" " + city));
                }

                // The label changes at once, before the server answers; loadData after a
                // successful update shows the stored value.
                mLocationTv.setText(mLocation);
                // Works on a copy so mUserData keeps the server's values until the reload; if the
                // copy is null, no request is sent.
                UserData data1 = UserMgr.copyUserData(mUserData);
                if (data1 != null) {
                    data1.setLocation(mLocation);
                    data1.setProvince(province);
                    data1.setCity(city);
                    updateUserInfo(data1);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Avatar chain: 4004 is the camera result, read from mCaptureFile because the camera
            // wrote there through EXTRA_OUTPUT; 4002 is the gallery URI; 136 means cropping
            // finished into mSaveFile.
            switch (requestCode) {
                case 4004:
                    File file = new File(mCaptureFile);
                    cropAvatar(Uri.fromFile(file));
                    break;
                case 4002:
                    cropAvatar(data.getData());
                    break;
                case 136:
                    // The local image is shown before the upload starts, and onResume runs after
                    // this result, so loadData then sees mUploadId set and does not replace the
                    // image with the old remote avatar.
                    loadLocalAvatar();
                    updateUserInfoAvatar();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int code, List<String> permissions) {
        super.onPermissionsAllGranted(code, permissions);
        // 43775 is the request code takePhotoWithSystemCamera passes to requestPermissions.
        if (code == 43775) {
            doAvatarCameraNext();
        }
    }

    @Override
    public void onPermissionsDenied(int code, List<String> permissions, boolean hasPermissionDenied) {
        super.onPermissionsDenied(code, permissions, hasPermissionDenied);

        // Only the camera flow fills needPermissions, so denials from other requests stop here.
        if (needPermissions == null || needPermissions.isEmpty()) {
            return;
        }

        // Rechecks what is still missing; the rationale dialog appears only when
        // hasPermissionDenied is false and it has not already been shown in this attempt.
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        if (needPermissions != null) {
            if (!hasPermissionDenied && !noMore) {
                PermissionTool.showRationalesDialog(this, code, needPermissions, true);
                noMore = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the title bar's left item both finish with RESULT_OK, whether or not anything
        // was edited.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // The zero check skips messages that carry no id; messages for other requests are
                // ignored, leaving the dialog and mRequestId alone.
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    hideBTWaittingDialog();
                    // On failure, the message's error text is shown when present, otherwise the
                    // code in arg1.
                    if (isMessageOK(msg)) {
                        loadData();
                    } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(UserInfoEditActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(UserInfoEditActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        int vId = v.getId();
        if (vId == R.id.img_user_info_edit_avatar) {
            showAvatarDialog();
        } else if (vId == R.id.layout_user_info_edit_nickname) {
            // The nickname is edited in another activity; the new name appears when onResume calls
            // loadData on return.
            startActivity(ModifyNickNameActivity.buildIntentForUser(this, mUserName));
        } else if (vId == R.id.layout_user_info_edit_gender) {
            showGenderDialog();
        } else if (vId == R.id.layout_user_info_edit_birthday) {
            showDatePickerDialog();
        } else if (vId == R.id.layout_user_info_edit_location) {
            Intent intent = ChooseProvinceActivity.buildIntent(this);
            startActivityForResult(intent, 170);
        }
    }

    public BTDatePickerDialog mBTDatePickerDialog;

    public final void initViews() {
        mAvatarImg = (ImageView) findViewById(R.id.img_user_info_edit_avatar);
        mNameTv = (TextView) findViewById(R.id.edt_user_info_edit_name);
        mBirthdayTv = (TextView) findViewById(R.id.tv_user_info_edit_birthday);
        mGenderTv = (TextView) findViewById(R.id.tv_user_info_edit_gender);
        mLocationTv = (TextView) findViewById(R.id.tv_user_info_edit_location);

        mAvatarImg.setOnClickListener(this);
        findViewById(R.id.layout_user_info_edit_nickname).setOnClickListener(this);
        findViewById(R.id.layout_user_info_edit_gender).setOnClickListener(this);
        findViewById(R.id.layout_user_info_edit_birthday).setOnClickListener(this);
        findViewById(R.id.layout_user_info_edit_location).setOnClickListener(this);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Refreshes every field and view from the cached UserData; if it is null, nothing changes.
     */
    public final void loadData() {
        mUserData = BTEngine.singleton().
                getUserMgr().getUserData();
        if (mUserData != null) {
            mUserName = mUserData.getScreenName();
            mNameTv.setText(mUserName);

            mBirthday = mUserData.getBirthday();
            if (mBirthday != null) {
                // A null birthday leaves the label as it was.
                String str = BTDateUtils.getDateFormat(mBirthday,
                        getString(R.string.date_format_3));
                mBirthdayTv.setText(str);
            }

            mGender = mUserData.getGender();
            if ("f".equalsIgnoreCase(mGender)) {
                isMale = false;
                mGenderTv.setText(R.string.str_female);
            } else if ("m".equalsIgnoreCase(mGender)) {
                isMale = true;
                mGenderTv.setText(R.string.str_male);
            } else {
                isMale = false;
                mGenderTv.setText(null);
            }

            // Ids are parsed from the province and city strings; a failed parse is swallowed,
            // leaving zero from that entry on, so province "12" with a null city gives [12, 0].
            mLocationIds = new int[2];
            String province = mUserData.getProvince();
            String city = mUserData.getCity();
            try {
                mLocationIds[0] = Integer.valueOf(province);
                mLocationIds[1] = Integer.valueOf(city);
            } catch (Exception e) {
            }
            mLocation = mUserData.getLocation();
            mLocationTv.setText(mLocation);
            if (mUploadId != 0 || mRequestId != 0) {
                // While an upload or profile update is pending, the avatar already shown stays.
                return;
            }
            // An empty avatar passes a null FileItem to the loader.
            String avatar = mUserData.getAvatar();
            FileItem fileItem = null;
            if (!TextUtils.isEmpty(avatar)) {
                fileItem = new FileItem(0, 0);
                // A value containing "http" is loaded as a URL; anything else is taken as the
                // FileData JSON that updateUserInfoAvatar stores.
                if (avatar.contains("http")) {
                    fileItem.url = avatar;
                } else {
                    fileItem.gsonData = avatar;
                }
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
                fileItem.isSquare = true;
            }
            ImageLoaderUtil.loadImage(this, fileItem, mAvatarTarget);
        }
    }

    /**
     * A call made while an update is pending sends nothing, although the caller has already
     * changed its label; the next loadData puts the stored value back.
     */
    public void updateUserInfo(UserData userInfo) {
        if (mRequestId == 0) {
            mRequestId = BTEngine.singleton().getUserMgr().updateUserInfo(userInfo);
            showBTWaittingDialog(false);
        }
    }

    /**
     * Uploads mSaveFile; the waiting dialog stays up through both the upload and the following
     * profile update, and the update message hides it.
     */
    public void updateUserInfoAvatar() {
        if (mUploadId == 0) {
            showBTWaittingDialog(false);
            mUploadId = BTEngine.singleton().getCommonMgr().uploadHead(mSaveFile, new FileUploadListener() {
                @Override
                public void onFileUpload(int errCode, final int taskId, FileData data) {
                    // Cleared first so loadData, called in the error branch, can load the remote
                    // avatar again.
                    mUploadId = 0;
                    if (errCode != 0 || data == null) {
                        // The error path runs its UI work through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                                CommonUI.showError(UserInfoEditActivity.this, getString(R.string.upload_avatar_error));
                                loadData();
                            }
                        });
                    } else {
                        final UserData userData = UserMgr.copyUserData(mUserData);
                        if (userData != null) {
                            String avatar = GsonUtil.createSimpleGson().toJson(data);
                            userData.setAvatar(avatar);
                            // Assigns mRequestId directly instead of calling updateUserInfo, so
                            // this update is sent even if another one is pending and replaces its
                            // id.
                            mRequestId = BTEngine.singleton().getUserMgr().updateUserInfo(userData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Placeholder, load error and a null bitmap all fall back to the default avatar for the
     * current isMale value.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int cookie) {
            if (isMale) {
                mAvatarImg.setImageResource(R.drawable.ic_default_avatar_male);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_default_avatar_female);
            }
        }

        @Override
        public void loadError(Drawable drawable, int cookie) {
            if (isMale) {
                mAvatarImg.setImageResource(R.drawable.ic_default_avatar_male);
            } else {
                mAvatarImg.setImageResource(R.drawable.ic_default_avatar_female);
            }
        }

        @Override
        public void loadResult(Bitmap bitmap, int cookie) {
            if (bitmap != null) {
                mAvatarImg.setImageBitmap(bitmap);
            } else {
                if (isMale) {
                    mAvatarImg.setImageResource(R.drawable.ic_default_avatar_male);
                } else {
                    mAvatarImg.setImageResource(R.drawable.ic_default_avatar_female);
                }
            }
        }
    };


    /**
     * Shows the cropped file from mSaveFile straight away, sized as in loadData, while the upload
     * runs.
     */
    public final void loadLocalAvatar() {
        FileItem fileItem = new FileItem(0, 0);
        fileItem.url = mSaveFile;
        fileItem.isSquare = true;
        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.more_avatar_width_height);
        ImageLoaderUtil.loadImage(this, fileItem, mAvatarTarget);
    }

    public final void showGenderDialog() {
        ListDialogConfig.Builder config = new ListDialogConfig.Builder();
        // The cancel entry falls outside the gender check and does nothing.
        config.withTitle(getString(R.string.choose_gender))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_GENDER_MALE, IListDialogConst.S_TYPE_GENDER_FEMALE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(getString(R.string.str_male), getString(R.string.str_female), getString(R.string.str_cancel));

        BTDialogV2.showListDialogV2(this, config.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_GENDER_MALE
                        || type == IListDialogConst.S_TYPE_GENDER_FEMALE) {
                    // Gender is stored as "m" or "f", the same values loadData reads back.
                    UserData userData = UserMgr.copyUserData(mUserData);
                    switch (type) {
                        case IListDialogConst.S_TYPE_GENDER_MALE:
                            mGender = "m";
                            mGenderTv.setText(R.string.str_male);
                            if (userData != null) {
                                userData.setGender(mGender);
                                updateUserInfo(userData);
                            }
                            break;

                        case IListDialogConst.S_TYPE_GENDER_FEMALE:
                            mGender = "f";
                            mGenderTv.setText(R.string.str_female);
                            if (userData != null) {
                                userData.setGender(mGender);
                                updateUserInfo(userData);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    public final void showDatePickerDialog() {
        // The dialog is built once, with a range from 0 ms after the epoch up to the moment of
        // creation, and reused later; every showing resets it to mBirthday or today.
        if (mBTDatePickerDialog == null) {
            mBTDatePickerDialog = new BTDatePickerDialog(this, true,
                    0L, System.currentTimeMillis());
            mBTDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // The chosen day is combined with the current time of day, down to
                    // milliseconds, so picking a date at 14:30 stores that date at 14:30.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    calendar.set(Calendar.MILLISECOND, Calendar.getInstance().get(Calendar.MILLISECOND));
                    mBirthday = calendar.getTime();
                    String str = BTDateUtils.getDateFormat(mBirthday, getString(R.string.date_format_3));
                    mBirthdayTv.setText(str);
                    UserData data = UserMgr.copyUserData(mUserData);
                    if (data != null) {
                        data.setBirthday(mBirthday);
                        updateUserInfo(data);
                    }
                }
            });
            Calendar c = Calendar.getInstance();
            if (mBirthday != null) {
                c.setTime(mBirthday);
            } else {
                c.setTime(new Date());
            }
            // Adds one to Calendar's zero-based month, so a March birthday (MONTH 2) is passed as
            // 3.
            mBTDatePickerDialog.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar c = Calendar.getInstance();
            if (mBirthday == null) {
                c.setTime(new Date());
            } else {
                c.setTime(mBirthday);
            }

            mBTDatePickerDialog.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
        mBTDatePickerDialog.show();
    }

    public final void showAvatarDialog() {
        ListDialogConfig.Builder config = new ListDialogConfig.Builder();
        // Offers only camera and gallery; any other type falls to the default case and does
        // nothing.
        config.withCanCancel(true)
                .withTitle(getString(R.string.str_operate))
                .withTypes(IListDialogConst.S_TYPE_TAKE_PHOTO,
                        IListDialogConst.S_TYPE_LOCAL_ALBUM)
                .withValues(
                        getString(R.string.take_photo),
                        getString(R.string.select_from_local_album));
        BTDialogV2.showListDialogV2(this, config.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO:
                        takePhotoWithSystemCamera();
                        break;
                    case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                        takeAvatarFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void takeAvatarFromGallery() {
        Intent fromGallery = new Intent();
        fromGallery.setType("image/*");
        fromGallery.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(fromGallery,
                            getString(R.string.select_photo)),
                    4002);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each attempt rebuilds the list and resets noMore. When nothing is missing, the camera opens
     * at once; otherwise the result arrives in onPermissionsAllGranted or onPermissionsDenied.
     */
    public final void takePhotoWithSystemCamera() {
        needPermissions = new ArrayList<>();
        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        needPermissions.add(cameraPm);
        noMore = false;
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        if (needPermissions == null) {
            doAvatarCameraNext();
        } else {
            PermissionTool.requestPermissions(this, 43775, needPermissions);
        }
    }

    /**
     * The camera writes to mCaptureFile, which onActivityResult reads for 4004.
     */
    public final void doAvatarCameraNext() {
        Intent imageCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;
        File file = new File(mCaptureFile);
        // From Android N on, the file is shared as a FileProvider content URI with read permission
        // granted; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.dw.edu.maths.dto.fileprovider", file);
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(
                    Intent.createChooser(imageCaptureIntent,
                            getString(R.string.take_photo)),
                    4004);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URI, such as a gallery result without data, ends the flow without cropping.
     */
    public final void cropAvatar(Uri uri) {
        if (uri == null) {
            return;
        }

        // Without a known extension ".jpg" is used, so the output file is "avatar" plus the
        // current milliseconds plus ".jpg"; the timestamp keeps each crop in its own file.
        String ext = FileUtils.getFileType(uri.getPath());
        if (ext == null) {
            ext = ".jpg";
        }

        File savePhoto = new File(FileConfig.getCaptureTempPath(), "avatar" + System.currentTimeMillis() + ext);
        // The empty file is created before the crop starts; an IOException is only printed, and
        // the crop is started anyway.
        try {
            if (!savePhoto.getParentFile().exists()) {
                savePhoto.getParentFile().mkdirs();
            }
            if (!savePhoto.exists()) {
                savePhoto.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set before the crop starts so onSaveInstanceState keeps it if the activity is recreated
        // while cropping.
        mSaveFile = savePhoto.getAbsolutePath();

        Intent intent = CropImageActivity.buildIntent(this, uri, mSaveFile, true,
                1, 1, 640, 640);

        try {
            startActivityForResult(intent, 136);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain intent with no extras; all data comes from UserMgr.
     */
    public static Intent buildIntent(Context context) {
        Intent it = new Intent(context, UserInfoEditActivity.class);
        return it;
    }

    @Override
    public String getPageName() {
        // Fixed page name reported for this screen.
        return "Math_User_Info";
    }
}
