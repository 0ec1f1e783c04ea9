/*
 * Shows a share card for a finished study section and lets the user share it to WeChat or save it
 * as a JPEG. The card is filled from launch extras and from course share data looked up by lesson,
 * course and section id, plus the user's name and avatar, a QR code and a blurred background, all
 * loaded asynchronously into bitmap targets. The share and save buttons both turn the laid-out
 * card view into a bitmap through getShareBitmap. Sharing sets mShareClick, so the next onStop
 * finishes the page and broadcasts "action_show_star_page". Saving needs write-storage permission,
 * and when it is missing onPermissionsAllGranted resumes the save after the grant.
 */
package com.dw.edu.maths.edustudy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.core.BTImageLoader;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;
import com.dw.edu.maths.edubean.commons.CommonShareReq;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.share.ShareAction;
import com.dw.share.ShareMainActivity;
import com.dw.share.obj.BitmapObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Launched with the extras written by buildIntent; the lookup ids must match stored course share
 * data or the card keeps only its text fields and avatar.
 */
public class TodayTaskDoneShareActivity extends BaseActivity {
    /**
     * The ids default to -1, the same value initData uses when an intent extra is absent.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private String mTitle;
    private String mLearnMinute;
    private String mStudyTime;
    private String mDoneUnit;
    /**
     * Picture reference taken from the share data; updateList loads it into both background image
     * views when it is non-empty.
     */
    private String mBackground;
    private TextView mTvTitle, mTvStudyTime, mTvLearnMinutes, mTvLearnMinuteTitle, mTvDoneUnit;
    private MonitorTextView mUserNameTv;
    private ImageView mShareCardBgImg, mBgImg, mQrCodeImg, mAvatarImg;
    /**
     * Capture reused by every save, so later saves write the image taken on the first save even if
     * the card has changed since.
     */
    private Bitmap mResultBmp;
    /**
     * After isWritePermissionGranted this holds what checkPermissions returned: null when the
     * permission is held, otherwise the entries still to request.
     */
    private List<PermissionObj> needPermissions;
    private PermissionObj writePer;
    private View mShareContentLayout;

    private boolean mShareClick = false; // 是否有点击分享
    private String mLearnMinuteTitle;
    /**
     * Item id and type sent with each share upload; they stay 0 when no share data is found and
     * become -1 when the share data carries null.
     */
    private long mShareItemId;
    private int mShareItemType;
    /**
     * Empty until share data supplies a tracking string; onResume logs a view only once it is
     * non-empty.
     */
    private String viewTrackLog = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set first, then views are looked up, then data is loaded, because initData
        // writes into the views through updateList and the image targets.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_today_task_done_share);

        initViews();

        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved under the same keys the launch intent uses, so both sources are read
        // alike.
        outState.putLong("extra_lessonId", mLessonId);
        outState.putLong("extra_courseId", mCourseId);
        outState.putLong("extra_section", mSectionId);
        outState.putString("extra_title", mTitle);
        outState.putString("extra_minutes", mLearnMinute);
        outState.putString("extra_background", mBackground);
        outState.putString("extra_learn_minute_title", mLearnMinuteTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getLong without a default gives 0 for a missing key. This runs after onCreate, so only
        // the fields change here; the views keep what initData set unless updateList runs again.
        mLessonId = savedInstanceState.getLong("extra_lessonId");
        mCourseId = savedInstanceState.getLong("extra_courseId");
        mSectionId = savedInstanceState.getLong("extra_section");
        mTitle = savedInstanceState.getString("extra_title");
        mLearnMinute = savedInstanceState.getString("extra_minutes");
        mStudyTime = savedInstanceState.getString("extra_time");
        mBackground = savedInstanceState.getString("extra_background");
        mLearnMinuteTitle = savedInstanceState.getString("extra_learn_minute_title");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view event is logged on each resume, but only after share data has supplied
        // viewTrackLog.
        if (!TextUtils.isEmpty(viewTrackLog)) {
            AliAnalytics.logStudyEventV3("Math_Section_Done_Share", "View", viewTrackLog, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set by a share runnable after it starts the share screen, so the onStop
        // caused by that screen closes this page and tells listeners to show the star page.
        // Clearing it first keeps a later onStop from sending the broadcast again.
        if (mShareClick) {
            mShareClick = false;
            finish();
            Intent intent = new Intent("action_show_star_page");
            BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Both enter and exit use the same animation resource, replacing the default close
        // transition.
        overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The saved images all come from this one bitmap, so it is released only when
        // the page is destroyed.
        if (mResultBmp != null) {
            mResultBmp.recycle();
            mResultBmp = null;
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        // The only permission request here is the one from the save button, so a full grant
        // continues that save; requestCode is not checked.
        super.onPermissionsAllGranted(requestCode, perms);
        downLoadImage();
    }

    //初始化控件状态
    private void initViews() {
        // The title bar is transparent so the card background shows through, and its left item
        // closes the page.
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleBarBackgroundColor(Color.TRANSPARENT);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        mShareContentLayout = findViewById(R.id.layout_today_task_done_share);
        mShareCardBgImg = findViewById(R.id.img_today_task_done_share);
        mBgImg = findViewById(R.id.img_today_task_done_share_bg);
        mAvatarImg = findViewById(R.id.iv_user_avatar);
        mQrCodeImg = findViewById(R.id.img_today_task_done_share_qr);
        mUserNameTv = findViewById(R.id.tv_user_name);

        View wechatTv = findViewById(R.id.wechat_view);
        View wechatMomentTv = findViewById(R.id.wechat_moment_view);
        wechatTv.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AopLog.autoLog(v);
                // The share is reported to the server before the card is captured, so the upload
                // happens whether or not the capture succeeds.
                final CommonShareReq commonShareReq = new CommonShareReq();
                commonShareReq.setItemId(mShareItemId);
                commonShareReq.setItemType(mShareItemType);
                BTEngine.singleton().getCommonMgr().uploadCommonShare(commonShareReq);

                // The card is drawn on the UI thread for each share into its own bitmap, which
                // onDestroy does not recycle.
                final Bitmap shareBmp = getShareBitmap();
                // Only the capture runs on the UI thread, where view drawing must happen; starting
                // the share screen and setting the flag happen on the executor.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShareAction shareAction = new ShareAction();
                        // 16: WeChat
                        shareAction.setPlatform(16).withBitmap(new BitmapObject(shareBmp));
                        ShareMainActivity.startShare(TodayTaskDoneShareActivity.this, shareAction, false);
                        mShareClick = true;
                    }
                });
                // The map is sized for its two entries, the share channel type and its id.
                HashMap<String, String> params = new HashMap<>(2);
                params.put("Type1", "Sns_Type");
                params.put("Id1", "Wechat");
                AliAnalytics.logStudyEventV3("Math_Section_Done_Share", "Share", viewTrackLog, params);
            }
        }));
        // This listener matches the WeChat one except for the platform code and the analytics id.
        wechatMomentTv.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AopLog.autoLog(v);
                final CommonShareReq commonShareReq = new CommonShareReq();
                commonShareReq.setItemId(mShareItemId);
                commonShareReq.setItemType(mShareItemType);
                BTEngine.singleton().getCommonMgr().uploadCommonShare(commonShareReq);

                final Bitmap shareBmp = getShareBitmap();
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShareAction shareAction = new ShareAction();
                        // 17: WeChat moments
                        shareAction.setPlatform(17).withBitmap(new BitmapObject(shareBmp));
                        ShareMainActivity.startShare(TodayTaskDoneShareActivity.this, shareAction, false);
                        mShareClick = true;
                    }
                });
                HashMap<String, String> params = new HashMap<>(2);
                params.put("Type1", "Sns_Type");
                params.put("Id1", "Wechat_Quan");
                AliAnalytics.logStudyEventV3("Math_Section_Done_Share", "Share", viewTrackLog, params);
            }
        }));
        mTvTitle = findViewById(R.id.tv_title);
        View saveTv = findViewById(R.id.save_view);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Permission is checked on every tap, since the user may revoke it between saves.
                if (isWritePermissionGranted()) {
                    downLoadImage();
                } else {
                    // Only the still-missing permissions found by the check are requested; the
                    // result comes back through onPermissionsAllGranted.
                    PermissionTool.requestPermissions(TodayTaskDoneShareActivity.this, 170, TodayTaskDoneShareActivity.this.needPermissions);
                }

                // The save event is logged on each tap, whether the save runs now, waits for
                // permission or fails.
                AliAnalytics.logStudyEventV3("Math_Section_Done_Share", "Save", viewTrackLog, null);
            }
        });
        View cancelTv = findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
                AliAnalytics.logStudyEventV3("Math_Section_Done_Share", "Cancel", viewTrackLog, null);
            }
        });

        mTvStudyTime = findViewById(R.id.tv_study_time);
        mTvLearnMinuteTitle = findViewById(R.id.tv_learn_time_title);
        mTvLearnMinutes = findViewById(R.id.tv_learn_time);
        mTvDoneUnit = findViewById(R.id.tv_done_unit);
    }

    /**
     * Builds a one-entry list each call, clearing any earlier list, and lets PermissionTool filter
     * it; a null result means nothing is missing, and true is returned only then.
     */
    private boolean isWritePermissionGranted() {
        if (needPermissions == null) {
            needPermissions = new ArrayList<>();
        } else {
            needPermissions.clear();
        }

        // The description string is passed with the permission so the permission tool has text for
        // the request.
        writePer = new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_des));
        needPermissions.add(writePer);
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        return needPermissions == null;
    }

    /**
     * 准备分享的动画
     */
    private void prepareShare() {
        // The blurred background fades from transparent to opaque over 800 ms, started each time a
        // background load result arrives.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(800);
        if (mBgImg != null) {
            mBgImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * Draws the whole card view at its laid-out size into a new ARGB_8888 bitmap at 4 bytes a
     * pixel, so a 1080 x 1920 card needs 8,294,400 bytes. Before layout the size is 0, and
     * createBitmap then throws IllegalArgumentException; that and OutOfMemoryError are caught, and
     * the method returns null.
     */
    private Bitmap getShareBitmap() {

        try {
            Bitmap bitmap = Bitmap.createBitmap(mShareContentLayout.getWidth(), mShareContentLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mShareContentLayout.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return null;
    }

    //下载，保存图片
    private void downLoadImage() {
        // The capture is taken lazily on the first save and cached, so repeated saves skip the
        // redraw.
        if (null == mResultBmp) {
            mResultBmp = getShareBitmap();
        }
        if (mResultBmp != null) {
            // The name comes from the current time in milliseconds, so two saves in the same
            // millisecond pick the same name.
            String fileName = System.currentTimeMillis() + ".jpg";
            File dirFile = new File(FileConfig.SAVE_DIR);
            // The result of mkdirs is not checked; if the folder still cannot be used,
            // createNewFile throws and the save is reported as failed.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File imageFile = new File(FileConfig.SAVE_DIR, fileName);
            boolean isOK = false;
            // isOK becomes true only when a new file is created, so an existing file of the same
            // name also ends in the failure message.
            if (!imageFile.exists()) {
                try {
                    isOK = imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isOK) {
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(imageFile);
                    // JPEG at quality 100; JPEG has no alpha, so any transparent pixels of the
                    // capture are lost in the file.
                    mResultBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    CommonUI.showTipInfo(TodayTaskDoneShareActivity.this, getString(com.dw.edu.maths.baselibrary.R.string.base_str_save_picture_to_qbb6));
                } catch (Exception e) {
                    CommonUI.showError(TodayTaskDoneShareActivity.this, getString(com.dw.edu.maths.baselibrary.R.string.base_save_failed));
                } finally {
                    // The stream is closed in finally on both success and failure; a close error
                    // is only printed, after the success or failure tip has been shown.
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                CommonUI.showError(TodayTaskDoneShareActivity.this, getString(com.dw.edu.maths.baselibrary.R.string.base_save_failed));
            }
        } else {
            CommonUI.showError(TodayTaskDoneShareActivity.this, getString(com.dw.edu.maths.baselibrary.R.string.base_save_failed));
        }

    }


    /**
     * Receives the background picture. On success the card shows the full image, and the page
     * background gets a copy scaled by 0.3 and blurred with radius 25, so a 1000 x 1500 picture is
     * blurred at 300 x 450. Otherwise the default drawable is used on the same path. Scaling first
     * keeps the blur cheap.
     */
    private ITarget<Bitmap> mBgTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            // Scale and blur failures, including OutOfMemoryError, are caught so the card image
            // set above stays and only the blurred layer is skipped.
            if (result != null) {
                mShareCardBgImg.setImageBitmap(result);

                try {
                    Bitmap sourceBitmap = BTBitmapUtils.doScale(result, 0.3f, false);

                    Bitmap blurBitmap = BTBitmapUtils.blurByRenderScript(TodayTaskDoneShareActivity.this, sourceBitmap, 25);
                    mBgImg.setImageBitmap(blurBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }

            } else {
                // With no result the bundled default picture fills both views, decoded again here
                // so it can be scaled and blurred like a loaded one.
                mShareCardBgImg.setImageResource(R.drawable.edustudy_bg_default_share);

                try {
                    Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edustudy_bg_default_share);
                    sourceBitmap = BTBitmapUtils.doScale(sourceBitmap, 0.3f, false);

                    Bitmap blurBitmap = BTBitmapUtils.blurByRenderScript(TodayTaskDoneShareActivity.this, sourceBitmap, 25);
                    mBgImg.setImageBitmap(blurBitmap);
                } catch (Exception e) {
                }
            }

            // The fade runs on both paths, after the blurred image, if any, is in place.
            prepareShare();
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorResId) {
            // Errors go through loadResult with null, so a failed load shows the default picture
            // and still fades in.
            loadResult(null, errorResId);
        }
    };

    /**
     * A null QR result leaves the QR view as the layout set it.
     */
    private ITarget<Bitmap> mQrCodeTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            if (result != null) {
                mQrCodeImg.setImageBitmap(result);
            }
        }
    };

    /**
     * 头像加载
     */
    private ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {

        }

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            if (result != null) {
                Bitmap bitmap = BTBitmapUtils.getCircleBitmap(result, 0);
                mAvatarImg.setImageBitmap(bitmap);
            } else {
                mAvatarImg.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorResId) {

        }
    };

    /**
     * 初始化数据
     */
    private void initData(Bundle savedInstanceState) {
        // Without user data the page closes before any field is read or image loaded.
        BTUrlHelper btUrlHelper = new BTUrlHelper(this);
        UserData userData = btUrlHelper.getUserData();
        if (userData == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // Extras are read whenever an intent exists; saved state is read only when there is none,
        // and only that branch calls updateList early.
        if (intent != null) {
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
            mTitle = intent.getStringExtra("extra_title");
            mLearnMinute = intent.getStringExtra("extra_minutes");
            mStudyTime = intent.getStringExtra("extra_time");
            mLearnMinuteTitle = intent.getStringExtra("extra_learn_minute_title");
            mDoneUnit = intent.getStringExtra("extra_learn_content_unit");
        } else {
            if (savedInstanceState != null) {

                mLessonId = savedInstanceState.getLong("extra_lessonId", -1L);
                mCourseId = savedInstanceState.getLong("extra_courseId", -1L);
                mSectionId = savedInstanceState.getLong("extra_section", -1L);

                mTitle = savedInstanceState.getString("extra_title");
                mLearnMinute = savedInstanceState.getString("extra_minutes");
                mStudyTime = savedInstanceState.getString("extra_time");
                mBackground = savedInstanceState.getString("extra_background");
                mLearnMinuteTitle = savedInstanceState.getString("extra_learn_minute_title");
                mDoneUnit = savedInstanceState.getString("extra_learn_content_unit");
                updateList();
            }
        }

        if (!TextUtils.isEmpty(userData.getScreenName())) {
            mUserNameTv.setBTText(userData.getScreenName());
        }
        String avatarUrl = userData.getAvatar();
        // Avatar and QR both use the same square size from dimension resources for width and
        // height.
        FileItem fileitem = new FileItem(0, 0);
        fileitem.isSquare = true;
        fileitem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.edustudy_today_task_done_share_avatar_width_height);
        fileitem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.edustudy_today_task_done_share_avatar_width_height);
        fileitem.fitType = 2;

        if (!TextUtils.isEmpty(avatarUrl)) {
            // A value containing "http" is handed to the loader as a URL; anything else goes in as
            // gsonData for the loader to handle.
            if (avatarUrl.contains("http")) {
                fileitem.url = avatarUrl;
            } else {
                fileitem.gsonData = avatarUrl;
            }
        }

        BTImageLoader.loadImage(this, fileitem, mAvatarTarget);

        // With no share data the method returns before updateList, so the title, time and minutes
        // text read from the intent are not shown and the background is never loaded.
        CourseSectionShareData shareData = StudyEngine.singleton().getCourseMgr().getShareData(mLessonId, mCourseId, mSectionId);
        if (shareData == null) {
            return;
        }

        viewTrackLog = shareData.getLogTrackInfo();

        String qrCode = shareData.getQrcode();
        if (!TextUtils.isEmpty(qrCode)) {
            FileModel fileModel = FileModelCreator.createFileModel(qrCode);
            fileModel.displayWidth = getResources().getDimensionPixelOffset(R.dimen.edustudy_today_task_done_share_qr_width_height);
            fileModel.displayHeight = getResources().getDimensionPixelOffset(R.dimen.edustudy_today_task_done_share_qr_width_height);
            fileModel.fitType = 1;
            ImageLoader2Utils.loadImage(this, fileModel, mQrCodeTarget);
        }

        mBackground = shareData.getPicture();
        // Null item id or type become -1 here, which is what the share upload then carries.
        mShareItemId = shareData.getItemId() == null ? -1 : shareData.getItemId();
        mShareItemType = shareData.getItemType() == null ? -1 : shareData.getItemType();

        updateList();
    }

    /**
     * Each value replaces the view text only when non-empty, so missing values leave the layout's
     * own text in place; a non-empty background starts the load that ends in mBgTarget.
     */
    private void updateList() {
        if (!TextUtils.isEmpty(mBackground)) {
            FileModel fileModel = FileModelCreator.createFileModel(mBackground);
            fileModel.fitType = 0;
            ImageLoader2Utils.loadImage(this, fileModel, mBgTarget);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mStudyTime)) {
            mTvStudyTime.setText(mStudyTime);
        }
        if (!TextUtils.isEmpty(mLearnMinute)) {
            mTvLearnMinutes.setText(mLearnMinute);
        }
        if (!TextUtils.isEmpty(mLearnMinuteTitle)) {
            mTvLearnMinuteTitle.setText(mLearnMinuteTitle);
        }
        if (!TextUtils.isEmpty(mDoneUnit)) {
            mTvDoneUnit.setText(mDoneUnit);
        }
    }

    /**
     * The minutes argument comes before the title, unlike the order of the extras read back in
     * initData; all eight values use the keys initData reads.
     */
    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId,
                                     String miniutes, String title, String time, String learnMinuteTitle, String unit) {
        Intent intent = new Intent(context, TodayTaskDoneShareActivity.class);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_minutes", miniutes);
        intent.putExtra("extra_time", time);
        intent.putExtra("extra_learn_minute_title", learnMinuteTitle);
        intent.putExtra("extra_learn_content_unit", unit);
        return intent;
    }

    @Override
    public String getPageName() {
        // The page name is the same string used as the analytics event name on this page.
        return "Math_Section_Done_Share";
    }
}
