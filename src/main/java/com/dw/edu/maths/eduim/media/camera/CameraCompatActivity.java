/*
 * Runs a full-screen camera that either takes photos or records a video in several segments, then
 * hands the files back to the caller through setResult. onCreate reads the launch options and
 * builds the CameraCompat wrapper, and onResume checks permissions. After that, detectGlobalParams
 * chooses the camera id and the picture, preview and video sizes, layoutViews builds the view tree
 * once, and openCamera starts the preview when the camera reports it is open. Saved photos come
 * back through mSaveCallback and MyHandler, which update the thumbnail or show a single-photo
 * preview. Recorded segments are collected in currentVideoList and joined by TFFWrapper on a
 * background thread, whose result returns as handler message 9. The flags mCameraOpened,
 * mRecording, mCapturing and isSaving are shared by every entry point and stop actions from
 * overlapping, and hasInit makes later layout calls animate between 4:3 and 16:9 instead of
 * rebuilding the views.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.engine.BtimeSwitcher;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTDeviceInfoUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.media.CameraHolder;
import com.dw.edu.maths.qbb_camera.ICameraStatusCallback;
import com.dw.edu.maths.qbb_camera.ICaptureCallback;
import com.dw.edu.maths.qbb_camera.IFocusCallback;
import com.dw.edu.maths.qbb_camera.IRecordCallback;
import com.dw.edu.maths.qbb_camera.compat.CameraCompat;
import com.dw.edu.maths.qbb_camera.config.FlashMode;
import com.dw.edu.maths.qbb_camera.config.RecorderConfig;
import com.dw.edu.maths.qbb_camera.config.SupportSizesResult;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraCompatActivity extends BaseActivity {

    public static final String EXTRA_TO_VIDEO_EDITOR = "to_video_editor";

    /**
     * Compared against the intent's "type" extra in onCreate and passed to ShootView.setViewMode
     * when the mode changes, so the same values select both the start mode and the shutter
     * button's behaviour.
     */
    public static final int LAUNCH_TYPE_PHOTO = 0; // 直接拍照
    public static final int LAUNCH_TYPE_VIDEO = 1; // 录制视频

    /**
     * Permission request codes used by switchMode; when every permission for one of them is
     * granted, onPermissionsAllGranted finishes the mode switch that was waiting on the request.
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    public static final int REQUEST_CODE_VIDEO = 51;

    private FrameLayout mRootView;
    private TextureView mTextureView;
    private FocusView mFocusView;
    private CameraTopBar mTopBar;
    private CameraBottomBar mBottomBar;

    private RotateImageView closeBtn; // 关闭
    private TextView mLeftText; // 切换到录像
    private TextView mCenterText; // 当前模式
    private TextView mRightText; // 切换到拍照
    private RotateImageView switchCameraBtn; // 切换摄影头
    private RotateRelativeLayout mThumbLayout; // 拍照的时候的缩率图
    private ImageView mPhotoThumbIv;
    private TextView mPhotoCountTv;
    private RotateImageView removeBtn; // 删除
    private RotateImageView nextBtn; // 下一步
    private ShootView mShootView; // 视频录制
    private CaptureSwitch captureSwitch; // 录制类型切换

    private TextView mRecordTimeTv;
    private int bottomSwitchTextColor;
    private int bottomSwitchTextColorSel;

    /**
     * Current mode. It comes from saved state and then the intent in onCreate, and toCaptureMode
     * and toRecorderMode flip it later; most guards in this class branch on it.
     */
    private boolean isVideoRecorder = false; // 是否是录制视频
    private boolean isBackCamera = true; // 是否是后置摄影头

    /**
     * Written by detectGlobalParams: 1 when the first 16:9 picture search succeeds, otherwise 2.
     * layoutViews reads it in photo mode to decide whether the preview is laid out as 4:3.
     */
    private int mCaptureType = 1; // 1.大图（16:9）2.标准图（4:3） 保存的图片尺寸
    /**
     * Written by detectGlobalParams: 1 when a 16:9 video size is chosen, 2 for the 640x480
     * fallback. layoutViews reads it in video mode, and it also selects the bitrate split and the
     * base profile quality.
     */
    private int mRecorderType = 1; // 1.大视频（16:9）2.小视频（4:3） 录像尺寸

    // ------------------- 相机相关 ----------------------------
    private CameraCompat mCamera;
    /**
     * Cached once detection finds a matching camera and kept in the instance state, so after
     * recreation detectGlobalParams reuses the same back and front ids instead of searching again.
     */
    private String mBackCameraId;
    private String mFrontCameraId;
    /**
     * Id of the camera currently opened or being opened. openCamera returns early when asked for
     * this same id, so onStop clears it to let the next resume open the camera again.
     */
    private String mCameraId;
    /**
     * Set only from the ICameraStatusCallback results and by releaseCamera; startPreview,
     * toCaptureMode and toRecorderMode do nothing to the camera while it is false.
     */
    private boolean mCameraOpened;
    private boolean mRecording;
    /**
     * True from the takePicture request until mSaveCallback handles the save result or the capture
     * fails; it blocks a second shot, camera switching and sending the photo result.
     */
    private boolean mCapturing;
    // 相机参数
    private int mPreviewWidth, mPreviewHeight;
    private int mPictureWidth, mPictureHeight;
    /**
     * Preview size for video mode; the video frame size below is also copied into
     * mRecorderConfig's profile.
     */
    private int mVideoPreviewWidth, mVideoPreviewHeight;
    private int mVideoWidth, mVideoHeight;
    // 录制相关
    private RecorderConfig mRecorderConfig;
    /**
     * Video bitrate taken from the intent (2560000 by default). The 16:9 profile uses it as is and
     * the 4:3 profile uses half, for example 1280000 with the default.
     */
    private int mRecodeBitrate; // 录制的码率
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    // 方向监听
    private OrientationEventListener mOrientationEventListener;
    /**
     * Device orientation in degrees after rounding by CameraHelper. It is used for the photo save
     * task and to compute orientationHint when a segment starts recording.
     */
    private int mCurrentOrientation;

    // 屏幕尺寸
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Upper bound on the summed length of all segments. startRecord refuses to start once it is
     * reached, and the frame callback stops recording when it is hit; the intent default is 180000
     * ms.
     */
    private int mMaxDuration = 0; // 视频最长录制时长，单位为ms

    private boolean mIsMultiSelect = true; // 是否多选，只针对于拍照
    /**
     * takePicture and mSaveCallback both compare the photo count against this, and a photo saved
     * beyond it is deleted with a reminder.
     */
    private int mMaxPhotoCount = 1; // 最多允许拍的图片数
    private boolean toVideoEditor = false; // 拍完是否进入视频编辑界面
    private boolean mToStickerEditor;

    /**
     * Only takes effect when the photo cap is 1: the saved bitmap is then shown full screen
     * instead of updating the thumbnail.
     */
    private boolean mShouldSinglePreview; // 拍完照之后是否需要弹出单图的预览界面

    // ------------------- 照片相关 ----------------------------
    private boolean canChangeType = true; // 是否能切换 拍摄/录制
    private SinglePhotoPreviewView singlePhotoPreviewView; // 单张图片预览界面
    private Animation previewShow;
    private Animation previewHide;
    /**
     * Paths of saved photos, in capture order. deleteTempPhoto empties it, and sets it to null
     * when called from onDestroy, so readers check for null.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>(); // 拍照的所有图片地址(拍过的照片都在此集合)
    /**
     * Capture time in ms for each photo path, written when the save result arrives and read by
     * convertDates and sendPhotoResult.
     */
    private HashMap<String, Long> mDates = new HashMap<>(); // 照片对应的拍摄时间

    /**
     * Stays true until sendPhotoResult runs. deleteTempPhoto uses it to choose between deleting
     * the photo files and sending a media scan for them.
     */
    private boolean mNeedClearPhoto = true; // 退出时是否删除拍摄的照片

    // ------------------- 视频相关 ----------------------------
    private ArrayList<String> currentVideoList = new ArrayList<>(); // 拍摄视频的时候保存的分段的视频地址
    private ArrayList<Integer> videoOrientationList = new ArrayList<>(); // 保存视频旋转角度
    /**
     * Path of the joined video. generateVideoFilename sets it only when it is empty, so every
     * segment in one session shares a single output name.
     */
    private String mOutputVideoFile;
    private long mCurrentDateTaken;
    private Uri mCurrentVideoUri;
    private ContentValues mCurrentVideoValues;
    /**
     * Length recorded so far in ms, always read back from ShootView's marks rather than counted
     * here.
     */
    private long totalTime = 0; // 已录制的时长
    /**
     * True while the segments are being joined; it blocks mode switches, flings and a second send
     * until concatDone or an error resets it.
     */
    private boolean isSaving; // 是否正在拼接视频
    private String curMediaPath;
    /**
     * First tap on the remove button only selects the last segment and sets this flag; the second
     * tap deletes that segment.
     */
    private boolean preDelete; // 是否选中需要删除的视频段

    // ------------------- 权限相关 ----------------------------
    private List<PermissionObj> needPermissions;
    private PermissionObj cameraPm;
    private PermissionObj recorderPm;
    /**
     * True only for the first onResume, which shows the explanation dialog; later resumes go
     * straight to checking whether the camera may start.
     */
    private boolean needCheck = true;
    /**
     * Set when the first resume finds a permission missing, so the grant callbacks for request
     * 65503 know they should finish starting the camera.
     */
    private boolean isInResume = false;
    /**
     * Makes sure the rationale dialog in onPermissionsDenied appears once per request; switchMode
     * resets it before asking again.
     */
    private boolean noMore = false;

    private BroadcastReceiver deleteReceiver;// 删除广播

    /**
     * Rotation hint passed to the recorder for the current segment and stored with the segment;
     * startRecord recomputes it every time.
     */
    private int orientationHint = 90; // 旋转角度
    /**
     * Tracks which aspect the views are laid out in, so later layoutViews calls animate only when
     * the wanted aspect differs.
     */
    private boolean mNow4_3 = false; // 是否是4:3，用于判断布局切换动画是否执行
    /**
     * Set by the first layoutViews call; until then nothing in the view tree exists and the views
     * must not be touched.
     */
    private boolean hasInit = false; // 是否已经初始化了布局
    /**
     * Makes onKeyUp act only on a back press whose key-down also reached this activity.
     */
    private boolean mKeyDown;

    private int mTempFrom = -99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A translucent navigation bar lets the preview extend under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 半透明导航栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mRootView = (FrameLayout) findViewById(R.id.layout_camera_root);
        // 恢复
        if (savedInstanceState != null) {
            isVideoRecorder = savedInstanceState.getBoolean("isVideoRecorder");
            isBackCamera = savedInstanceState.getBoolean("isBackCamera");
            mBackCameraId = savedInstanceState.getString("mBackCameraId");
            mFrontCameraId = savedInstanceState.getString("mFrontCameraId");
        }
        Intent intent = getIntent();
        if (intent != null) {
            toVideoEditor = intent.getBooleanExtra(EXTRA_TO_VIDEO_EDITOR, false);
            // Any type other than LAUNCH_TYPE_VIDEO opens in photo mode. This overrides the
            // mode restored from saved state above.
            isVideoRecorder = intent.getIntExtra("type", LAUNCH_TYPE_PHOTO) == LAUNCH_TYPE_VIDEO;
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            // The maximum duration and the bitrate fall back to 180000 ms and 2560000 when the
            // caller sends no value.
            mMaxDuration = intent.getIntExtra("max_duration", 180000);
            mRecodeBitrate = intent.getIntExtra("recode_bitrate", 2560000);
            mIsMultiSelect = intent.getBooleanExtra("multi_sel", true);
            mShouldSinglePreview = intent.getBooleanExtra("extra_single_preview", false);
            mToStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        }
        // Uses the real screen height, so the height-to-width ratio in layoutViews and
        // detectGlobalParams includes the system bar area.
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
        mScreenHeight = BTScreenUtils.getRealScreenHeight(this);
        // initPermission must come after the intent is read, because it adds the audio permission
        // only when the activity starts in video mode.
        initPermission();
        // Forces the old camera API when the stored failure counter has reached 3, for two
        // specific device models, or when the switcher reports no support. takePicture raises the
        // counter after failures on the new API.
        if (BTEngine.singleton().getSpMgr().getCommonSp().getCameraDownTimes() >= 3 ||BTDeviceInfoUtils.isSamsungS7() || !BtimeSwitcher.isSupportCamera2() || BTDeviceInfoUtils.isSony601SO()){
          mCamera = new CameraCompat(this, CameraCompat.CompatMode.FORCE_OLD);
        }else {
          mCamera = new CameraCompat(this, CameraCompat.CompatMode.AUTO);
        }
        mCamera.setFilterSize(640, 480);
        // Listeners, gestures and animations are created here but only bind to views later, when
        // layoutViews builds them.
        initOrientationListener();
        initGesture();
        initAnimation();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        // 隐藏导航栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the system bars. The KITKAT branch adds IMMERSIVE_STICKY, which older versions
            // lack, so the else branch uses the same flags without it.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        super.onResume();
        // Checks again on every resume, because the user may have changed permissions while the
        // activity was in the background.
        if (needPermissions != null) {
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        }
        if (needPermissions == null) {
            // The layout is built only once. Detection can throw from inside the camera wrapper,
            // and such a failure ends in the exit dialog.
            if (!hasInit) {
                try {
                    detectGlobalParams(isBackCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraErrorDialog();
                    return;
                }
                layoutViews(isVideoRecorder);
            }
            AliAnalytics.logEventV3(getPageNameWithId(), "View", null, null);
            // doNext opens the camera for the current facing without detecting again.
            doNext();
        } else {
            // On the first resume the explanation dialog is shown in this branch whether or not
            // the camera could already start; its positive button asks for the missing permissions
            // with request code 65503.
            if (needCheck) {
                boolean need = false;
                isInResume = true;
                // Video mode also needs RECORD_AUDIO, photo mode only CAMERA.
                if (isVideoRecorder) {
                    if (!PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)
                            || !PermissionTool.checkPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                        need = true;
                    }
                } else {
                    need = !PermissionTool.checkPermissions(this, Manifest.permission.CAMERA);
                }
                if (!need) {
                    if (!hasInit) {
                        try {
                            detectGlobalParams(isBackCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraErrorDialog();
                            return;
                        }
                        layoutViews(isVideoRecorder);
                    }
                    doNext();
                }
                BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.base_permission_camera_tips, R.layout.bt_custom_hdialog, false,
                        R.string.base_permission_next, 0, new BTDialogV2.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                PermissionTool.requestPermissions(CameraCompatActivity.this, 65503, needPermissions);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            } else {
                // On later resumes nothing is asked: the camera starts only if the needed
                // permissions are already there, and otherwise the screen stays idle.
                if(PermissionTool.checkPermissions(this,Manifest.permission.CAMERA)) {
                    if (isVideoRecorder) {
                        if (PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                            if (!hasInit) {
                                try {
                                    detectGlobalParams(isBackCamera);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showCameraErrorDialog();
                                    return;
                                }
                                layoutViews(isVideoRecorder);
                            }
                            doNext();

                        }
                    } else {
                        if (!hasInit) {
                            try {
                                detectGlobalParams(isBackCamera);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showCameraErrorDialog();
                                return;
                            }
                            layoutViews(isVideoRecorder);
                        }
                        AliAnalytics.logEventV3(getPageNameWithId(), "View", null, null);
                        doNext();
                    }
                }
            }
        }
        // Cleared after any resume path so the explanation dialog is not shown again.
        needCheck = false;
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops an active segment before the camera is released so stopRecord can check its file
        // and add it to the segment list.
        if (isVideoRecorder && mRecording) {
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.releaseCamera();
        }
        // Clearing the id and flag makes the next openCamera call actually reopen the camera.
        mCameraId = null;
        mCameraOpened = false;
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOrientationEventListener = null;
        if (mCamera != null) {
            mCamera.destroy();
            mCamera = null;
        }
        // Handler users check mHandler for null before posting, so clearing it here drops later
        // focus and save messages.
        mHandler = null;
        // Deletes or media-scans any photos depending on whether a result was sent, and sets
        // mPhotoList to null.
        deleteTempPhoto(true);
        if (mDates != null) {
            mDates.clear();
            mDates = null;
        }
        // Removes the temporary capture folder on a background executor.
        deleteTempFolder();
        if (currentVideoList != null) {
            currentVideoList.clear();
            currentVideoList = null;
        }
        if (videoOrientationList != null) {
            videoOrientationList.clear();
            videoOrientationList = null;
        }
        if (mTextureView != null) {
            mTextureView.clearAnimation();
            // Removes the listener first so releasing the texture does not call back into
            // onSurfaceTextureDestroyed. The SurfaceTexture is released only on API 19 and later,
            // and failures during teardown are ignored.
            mTextureView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        surfaceTexture.release();
                    }
                }
            } catch (Exception e) {
            }
            try {
                mRootView.removeAllViews();
            } catch (Exception e) {
            }
            mTextureView = null;
        }
        if (singlePhotoPreviewView != null) {
            singlePhotoPreviewView.clearAnimation();
        }
        if (deleteReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(deleteReceiver);
            deleteReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65503 is the code the resume dialog uses when asking for permissions. If the camera
        // permission, or audio in video mode, is still missing on return, the activity shows a tip
        // and finishes.
        if (requestCode == 65503) {
            if (!PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                lackPermission();
            } else if (isVideoRecorder && !PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                lackPermission();
            }
        } else if (requestCode == 65535) {
            // A successful result for request 65535 is passed on as result code 0xFF and closes
            // this screen.
            if (resultCode == RESULT_OK) {
                setResult(0xFF);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only when the matching key-down was seen, so a key-up left over from a previous
        // screen is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyDown) {
            mKeyDown = false;
            // While the single preview is shown, back discards the photo and resumes the camera
            // preview instead of leaving.
            if (singlePhotoPreviewView != null && singlePhotoPreviewView.getParent() != null) {
                mRootView.removeView(singlePhotoPreviewView);
                deleteSinglePhoto();
                resumePreview();
                return true;
            }
            back();
            // Returns true in both cases so the default back handling never closes the activity
            // directly; back() decides whether to prompt first.
            return true; // 不要回退到主界面
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate and onRestoreInstanceState read back.
        outState.putBoolean("isVideoRecorder", isVideoRecorder);
        outState.putBoolean("isBackCamera", isBackCamera);
        outState.putString("mBackCameraId", mBackCameraId);
        outState.putString("mFrontCameraId", mFrontCameraId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isVideoRecorder = savedInstanceState.getBoolean("isVideoRecorder");
        isBackCamera = savedInstanceState.getBoolean("isBackCamera");
        mBackCameraId = savedInstanceState.getString("mBackCameraId");
        mFrontCameraId = savedInstanceState.getString("mFrontCameraId");
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        // Finishes the start that onResume deferred while waiting for the permissions. Unlike
        // onResume, detection here is not wrapped in try, so a failure is not turned into the
        // error dialog.
        if (requestCode == 65503) {
            if (isInResume) {
                if (!hasInit) {
                    detectGlobalParams(isBackCamera);
                    layoutViews(isVideoRecorder);
                }
                doNext();
                isInResume = false;
            }
        }
        // Finishes a switch to photo mode that switchMode deferred: the camera gets the photo
        // sizes, then the UI mode changes, then the preview starts again.
        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (mCamera != null) {
                mCamera.setPreviewSize(mPreviewWidth, mPreviewHeight);
                mCamera.setPictureSize(mPictureWidth, mPictureHeight);
                toCaptureMode();
            }
            startCapturePreview();
        }
        // Finishes a deferred switch to video mode. Only the preview size is set, because the
        // recorder config already carries the video frame size.
        if (requestCode == REQUEST_CODE_VIDEO) {
            if (mCamera != null) {
                mCamera.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
                toRecorderMode();
            }
            startRecordPreview();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        if (requestCode == 65503) {
            // Partial grants during the resume request restart the camera with detection, but only
            // once every permission the current mode needs is present.
            if (isInResume && PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                if (!isVideoRecorder) {
                    resumeCamera(true);
                } else if (PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    resumeCamera(true);
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean ask) {
        super.onPermissionsDenied(requestCode, permissions, ask);
        // The first time permissions are still missing and ask is false, a rationale dialog is
        // shown once. When ask is true and the camera permission, or audio in video mode, is still
        // missing, the activity closes through lackPermission.
        if (needPermissions != null && !needPermissions.isEmpty()) {
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
            if (needPermissions != null && !ask && !noMore) {
                PermissionTool.showRationalesDialog(this, requestCode, needPermissions, true);
                noMore = true;
            } else {
                if (ask) {
                    if (requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_CAPTURE
                            || requestCode == 65503) {
                        if (!PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                            lackPermission();
                        } else if (isVideoRecorder && !PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                            lackPermission();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a tip about the missing permission and ends the activity without setting a result.
     */
    private void lackPermission() {//没有权限的情况
        CommonUI.showTipInfo(this, R.string.no_necessary_permission_to_use_camera);
        finish();
    }

    private void back() {
        // Asks for confirmation when there are photos or recorded segments, because leaving
        // discards them; with nothing captured the activity finishes at once.
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            showBackPmtDlg(R.string.camera_photo_back_prompt);
        } else if (currentVideoList != null && !currentVideoList.isEmpty()) {
            showBackPmtDlg(R.string.camera_video_back_prompt);
        } else {
            finish();
        }
    }

    /**
     * Deletes the file on the shared executor so disk work stays off the UI thread.
     */
    private void removeFileAsync(final String path) {
        BTExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                BTFileUtils.deleteFile(path);
            }
        });
    }

    private void removeLastMedia() {
        // Second tap: removes the selected last segment and its file, then reads the new total
        // back from ShootView. For example, with three segments the path at index 2 is removed and
        // the time label shows the sum of the first two.
        if (preDelete) {
            int size = currentVideoList.size();
            int removeIndex = size-1;
            if(removeIndex>=0){
                String removePath = currentVideoList.remove(removeIndex);
                removeFileAsync(removePath);
                mShootView.removeMark();
                totalTime = mShootView.getAllTime();
                updateRecordingTime();
                preDelete = false;
                // When no segments are left, the bottom bar, the mode switch and the camera switch
                // button go back to the state they had before recording.
                if (currentVideoList.size() <= 0) {
                    if (videoOrientationList != null) {
                        videoOrientationList.clear();
                    }
                    mShootView.reset();
                    mBottomBar.setBackgroundColor(Color.parseColor("#59000000"));
                    BTViewUtils.setViewInVisible(mRecordTimeTv);
                    if (canChangeType) {
                        BTViewUtils.setViewVisible(captureSwitch);
                    }
                    BTViewUtils.setViewGone(removeBtn);
                    BTViewUtils.setViewGone(nextBtn);
                    BTViewUtils.setViewVisible(switchCameraBtn);
                }
            }
            removeBtn.setImageResource(R.drawable.icon_pre_remove_normal);
        } else {
            // First tap: does nothing when there are no segments, otherwise selects the last
            // segment in ShootView and shows the checked icon.
            if (currentVideoList.size() <= 0) {
                return;
            }
            preDelete = true;
            removeBtn.setImageResource(R.drawable.icon_pre_remove_checked);
            mShootView.chooseLastMark();
        }
    }

    private void switchCamera() {
        // The camera cannot be switched while a shot or a recording is in progress, because both
        // depend on the open camera.
        if (mCapturing || mRecording) {
            return;
        }
        boolean isBackCamera_ = !isBackCamera;
        String cameraId = null;
        // The current camera is released before detection so the other camera's sizes can be read
        // and opened.
        if (mCamera != null) {
            mCamera.releaseCamera();
        }
        mCameraOpened = false;
        try {
            // Detection runs for the opposite facing; it returns null when no camera of that
            // facing has usable sizes.
            cameraId = detectGlobalParams(isBackCamera_);
        } catch (Exception e) {
            e.printStackTrace();
            showCameraErrorDialog();
            return;
        }
        if (cameraId != null) {
            // The new facing is kept only after an id is found, so a failed switch leaves the
            // previous facing in isBackCamera.
            this.isBackCamera = isBackCamera_;
            detectGlobalParams(isBackCamera);
            // After the first build this only animates the preview if the new camera's 4:3 or 16:9
            // choice differs from the current layout.
            layoutViews(isVideoRecorder);
            openCamera(cameraId);
        } else {
            BTLog.e("Camera", "cameraId == null");
            showCameraErrorDialog();
        }
    }

    private void openCamera(String cameraId) {
        if (cameraId == null) {
            BTLog.e("Camera", "cameraId == null");
            showCameraErrorDialog();
            return;
        }
        // Opening the same id again does nothing, so callers that released the camera must clear
        // mCameraId first, as onStop does.
        if (cameraId.equals(mCameraId)) return;
        mCameraId = cameraId;
        mCamera.openCamera(cameraId, new ICameraStatusCallback() {
            @Override
            public void onCameraOpened() {
                mCameraOpened = true;
                mCamera.setSurfaceView(mTextureView);
                if (!isVideoRecorder) {
                    if (isBackCamera) {
                        mCamera.setFlashMode(FlashMode.FLASH_MODE_OFF, false);
                    }
                }
                if (!isVideoRecorder) { // 拍摄
                    if (mCamera != null) {
                        mCamera.setPreviewSize(mPreviewWidth, mPreviewHeight);
                        mCamera.setPictureSize(mPictureWidth, mPictureHeight);
                        mCamera.changeToCaptureMode();
                    }
                    startCapturePreview();
                } else { // 录制
                    if (mCamera != null) {
                        mCamera.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
                        mCamera.changeToVideoRecordMode(mRecorderConfig);
                    }
                    startRecordPreview();
                }
            }

            @Override
            public void onCameraClose() {
                mCameraOpened = false;
            }

            @Override
            public void onCameraError(Throwable t) {
                mCameraOpened = false;
                BTLog.e("Camera", "onCameraError");
                if (t != null) {
                    t.printStackTrace();
                }
                showCameraErrorDialog();
            }
        });
    }

    private void switchMode(boolean toRecord) {
        // Returns early while finishing or destroyed, without a camera, while saving, or when
        // already in the target mode.
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        if (isSaving) {
            return;
        }
        if (toRecord == isVideoRecorder) { // 已经是目标模式
            return;
        }
        if (mTextureView != null) {
            // Fades the preview to 15% opacity; the hide animation's listener then plays the fade
            // back in, so the switch shows a 1 s dip.
            mTextureView.startAnimation(previewHide);
        }
        // If the camera is not open, this only reopens it for the current facing and returns, so
        // the caller has to trigger the switch again.
        if (!mCameraOpened) {
            if (isBackCamera) {
                openCamera(mBackCameraId);
            } else {
                openCamera(mFrontCameraId);
            }
            return;
        } else {
            if (toRecord) {
                // Switching to video is refused once photos exist, and while a shot or save is
                // running.
                if (mPhotoList != null && !mPhotoList.isEmpty()) { // 拍了照片就不让切换
                    return;
                }
                if (mCapturing || isSaving) {
                    return;
                }
                if (needPermissions == null) {
                    needPermissions = new ArrayList<>();
                } else {
                    needPermissions.clear();
                }
                noMore = false;
                needPermissions.add(cameraPm);
                needPermissions.add(recorderPm);
                needPermissions = PermissionTool.checkPermissions(this, needPermissions);
                if (needPermissions != null) {
                    BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.base_permission_audio_tips,
                            R.layout.bt_custom_hdialog, false, R.string.base_permission_next, 0, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            PermissionTool.requestPermissions(CameraCompatActivity.this, REQUEST_CODE_VIDEO, needPermissions);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });

                } else {
                    // When nothing is missing, the switch happens at once: the video preview size
                    // is set, the preview stops, the layout is animated for the target mode and
                    // the camera moves to recorder mode.
                    if (mCamera != null) {
                        mCamera.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
                        stopPreview();
                    }
                    // Here !isVideoRecorder equals the target mode, because the equal case
                    // returned earlier; layoutViews must run before toRecorderMode changes the
                    // flag.
                    layoutViews(!isVideoRecorder);
                    toRecorderMode();
                    startRecordPreview();
                }
            } else {
                // Switching to photo mode is refused once any segment exists, and while recording
                // or saving.
                if (currentVideoList != null) {
                    if (!currentVideoList.isEmpty()) {
                        return;
                    }
                    if (mRecording || isSaving) {
                        return;
                    }
                }
                if (needPermissions == null) {
                    needPermissions = new ArrayList<>();
                } else {
                    needPermissions.clear();
                }
                noMore = false;
                needPermissions.add(cameraPm);
                needPermissions = PermissionTool.checkPermissions(this, needPermissions);
                // With the camera permission present, the photo preview and picture sizes are
                // applied and the preview restarts in capture mode.
                if (needPermissions == null) {
                    if (mCamera != null) {
                        mCamera.setPreviewSize(mPreviewWidth, mPreviewHeight);
                        mCamera.setPictureSize(mPictureWidth, mPictureHeight);
                        stopPreview();
                    }
                    layoutViews(!isVideoRecorder);
                    toCaptureMode();
                    startCapturePreview();
                } else {
                    BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, R.string.base_permission_camera_tips,
                            R.layout.bt_custom_hdialog, false, R.string.base_permission_next, 0, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            PermissionTool.requestPermissions(CameraCompatActivity.this, REQUEST_CODE_CAPTURE, needPermissions);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });

                }
            }
        }
    }

    /*
     * 点击拍照
     */
    private void takePicture() { // 拍照
        // Only one shot at a time and only in photo mode; the flag is cleared by mSaveCallback
        // after the save result or by onCaptureFail.
        if (mCamera == null || isVideoRecorder || mCapturing) {
            return;
        }
        // The cap is checked here and again when the save result arrives, because a shot can
        // finish after others have filled the list.
        if (mPhotoList == null || mPhotoList.size() < mMaxPhotoCount) {
            mCapturing = true;
            mCamera.takePicture(new ICaptureCallback() {
                @Override
                public void onCaptureCompleted(byte[] data) {
                    // 存储
                    CaptureSaveTask task = new CaptureSaveTask(data, null,
                            mCurrentOrientation, isBackCamera, mSaveCallback);
                    task.execute(0);
                }

                @Override
                public void onCaptureFail(Throwable tr) {
                    mCapturing = false;
                    BTLog.e("Camera", "takePicture error:");
                    tr.printStackTrace();
                    CommonUI.showTipInfo(CameraCompatActivity.this, R.string.capture_photo_error);
                    // Failures on the new API with the camera permission present raise the stored
                    // counter; once it reaches 3, onCreate picks the old API.
                    if (mCamera != null && mCamera.isNewApi() && PermissionTool.checkPermission(CameraCompatActivity.this, Manifest.permission.CAMERA)) {
                        BTEngine.singleton().getSpMgr().getCommonSp().increaseCameraDownTimes();
                    }
                }
            });
        }
    }

    private void startRecord() { // 开始录像
        // The recorder needs the microphone, so recording without audio permission ends in the
        // error dialog.
        if (!Utils.hasAudioPermission()) {
            showRecorderErrorDialog();
            return;
        }
        // No new segment once the total reaches the maximum, for example when 180000 ms have
        // already been recorded.
        if (totalTime >= mMaxDuration) {
            return;
        }
        // Starting a segment cancels any pending delete selection.
        preDelete = false;
        removeBtn.setImageResource(R.drawable.icon_pre_remove_normal);
        mShootView.clearChosen();
        mBottomBar.setBackgroundColor(Color.TRANSPARENT);
        // During recording only the shutter and the time label stay usable; the switch button
        // becomes invisible rather than gone, so the layout keeps its place.
        BTViewUtils.setViewGone(removeBtn);
        BTViewUtils.setViewGone(nextBtn);
        BTViewUtils.setViewGone(captureSwitch);
        BTViewUtils.setViewInVisible(switchCameraBtn);
        BTViewUtils.setViewVisible(mRecordTimeTv);
        mRecording = true;
        mCurrentVideoUri = null;
        // Each segment gets its own file name; stopRecord adds this path to the segment list.
        curMediaPath = CommonUI.getVideoFileNameForCameraCapture();
        // Back camera: (orientation + 90) % 360, so 0 gives 90 and 270 gives 0. Front camera: 270
        // - orientation, so 0 gives 270 and 90 gives 180.
        if (!isBackCamera) {
            orientationHint = 270 - mCurrentOrientation;
        } else {
            orientationHint = (mCurrentOrientation + 90) % 360;
        }
        // Only the first segment of a session creates the output name and the MediaStore values;
        // later calls keep them.
        generateVideoFilename();
        // Asks music players to pause so their audio is not recorded.
        pauseAudioPlayback();
        if (mCamera != null) {
            mCamera.startRecord(orientationHint, curMediaPath, new IRecordCallback() {
                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    showRecorderErrorDialog();
                }
            });
        }
        // ShootView starts its own timer; totalTime is read back from it on every preview frame.
        mShootView.startRecording();
    }

    private void stopRecord() { // 停止录制视频
        // The delete and next buttons come back as soon as a segment ends.
        BTViewUtils.setViewVisible(removeBtn);
        BTViewUtils.setViewVisible(nextBtn);
        mShootView.stopRecording();
        // Adds a segment boundary in ShootView that removeLastMedia can later select and remove.
        mShootView.mark();
        if (mCamera != null) {
            mCamera.stopRecord();
        }
        mRecording = false;
        // A zero-length file means nothing was recorded. When it can be deleted, the error dialog
        // appears and the segment is not added.
        if (curMediaPath != null) {
            File targetFile = new File(curMediaPath);
            long length = targetFile.length();
            if (length == 0) {
                if (targetFile.delete()) {
                    showRecorderErrorDialog();
                    return;
                }
            }

        }
        // The same path is never added twice, for example when onStop and the shutter both stop
        // the same recording.
        if (!containsCurPath()) {
            currentVideoList.add(curMediaPath);
            videoOrientationList.add(orientationHint);
        }
    }

    private boolean containsCurPath() {
        return currentVideoList != null && currentVideoList.contains(curMediaPath);
    }

    /**
     * 停止音乐播放
     */
    private void pauseAudioPlayback() {
        // A platform broadcast asking any music player to pause; a SecurityException from sending
        // it is ignored.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        try {
            sendBroadcast(intent);
        } catch (SecurityException e) {
            /* ignore */
        }
    }

    /**
     * The camera and audio permission objects are kept in fields so switchMode can rebuild the
     * list for either mode later.
     */
    private void initPermission() {
        needPermissions = new ArrayList<>();
        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        needPermissions.add(cameraPm);
        recorderPm = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        if (isVideoRecorder) {
            needPermissions.add(recorderPm);
        }
    }

    /**
     * Hide fades from 1.0 to 0.15 over 500 ms and show fades back over 500 ms; the listener below
     * chains them.
     */
    private void initAnimation() {
        previewShow = new AlphaAnimation(0.15f, 1.0f);
        previewShow.setDuration(500);
        previewHide = new AlphaAnimation(1.0f, 0.15f);
        previewHide.setDuration(500);
        previewHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mTextureView != null) {
                    mTextureView.startAnimation(previewShow);
                }
            }
        });
    }

    /**
     * Must run after layoutViews has built the top and bottom bars, because every control is
     * looked up inside them.
     */
    private void initViews() {
        singlePhotoPreviewView = new SinglePhotoPreviewView(this);
        nextBtn = (RotateImageView) mBottomBar.findViewById(R.id.btn_camera_next);
        removeBtn = (RotateImageView) mBottomBar.findViewById(R.id.btn_camera_remove);
        mThumbLayout = (RotateRelativeLayout) mBottomBar.findViewById(R.id.layout_thumb);
        mPhotoCountTv = (TextView) mBottomBar.findViewById(R.id.tv_thumb);
        mPhotoThumbIv = (ImageView) mBottomBar.findViewById(R.id.iv_thumb);

        mShootView = (ShootView) mBottomBar.findViewById(R.id.shootview_camera);
        mShootView.setMaxTime(mMaxDuration);

        closeBtn = (RotateImageView) mTopBar.findViewById(R.id.btn_camera_close);
        switchCameraBtn = (RotateImageView) mTopBar.findViewById(R.id.btn_camera_switch);

        mLeftText = (TextView) mBottomBar.findViewById(R.id.left);
        mCenterText = (TextView) mBottomBar.findViewById(R.id.center);
        mRightText = (TextView) mBottomBar.findViewById(R.id.right);
        mRecordTimeTv = (TextView) mBottomBar.findViewById(R.id.tv_camera_record_time);
        captureSwitch = (CaptureSwitch) mBottomBar.findViewById(R.id.bottom_switch_button);
        bottomSwitchTextColor = getResources().getColor(R.color.camera_bottom_switch_button); // 不选中时颜色
        bottomSwitchTextColorSel = getResources().getColor(R.color.base_Y1);//选中时颜色
        // Mode labels: in video mode the center shows video and the right label offers photo; in
        // photo mode the left label offers video. Without can_change_type all labels and the
        // switch are hidden.
        if (canChangeType) {
            if (isVideoRecorder) {
                BTViewUtils.setViewInVisible(mLeftText);
                mCenterText.setText(getResources().getString(R.string.video));
                mCenterText.setTextColor(bottomSwitchTextColorSel);
                mRightText.setTextColor(bottomSwitchTextColor);
                BTViewUtils.setViewVisible(mRightText);

            } else {
                mLeftText.setTextColor(bottomSwitchTextColor);
                BTViewUtils.setViewVisible(mLeftText);
                mCenterText.setTextColor(bottomSwitchTextColorSel);
                mCenterText.setText(getResources().getString(R.string.photo));
                BTViewUtils.setViewInVisible(mRightText);
            }
        } else {
            BTViewUtils.setViewInVisible(mLeftText);
            BTViewUtils.setViewInVisible(mCenterText);
            BTViewUtils.setViewInVisible(mRightText);
            BTViewUtils.setViewInVisible(captureSwitch);
        }
        // One shared click listener routes every button by view id.
        closeBtn.setOnClickListener(listener);
        switchCameraBtn.setOnClickListener(listener);
        removeBtn.setOnClickListener(listener);
        nextBtn.setOnClickListener(listener);
        mPhotoThumbIv.setOnClickListener(listener);

        mLeftText.setOnClickListener(listener);
        mRightText.setOnClickListener(listener);
        mShootView.setOnEventListener(mActionEventListener);
        // The single preview's back action discards the photo and resumes the camera preview; next
        // sends the result unless a shot is still saving.
        singlePhotoPreviewView.setOnActionButtonClickListener(new SinglePhotoPreviewView.OnActionButtonClickListener() {
            @Override
            public void onBackClick() {
                mRootView.removeView(singlePhotoPreviewView);
                deleteSinglePhoto();
                resumePreview();
            }

            @Override
            public void onNextClick() {
                if (!isVideoRecorder) {
                    if (!mCapturing) {
                        sendPhotoResult();
                    }
                }
            }
        });

        // Sets the labels and ShootView for the start mode; the camera itself changes mode only if
        // it is already open.
        if (!isVideoRecorder) {
            toCaptureMode();
        } else {
            toRecorderMode();
        }
    }

    private void deleteTempFolder() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the whole temporary capture folder on the executor.
                File file = new File(FileConfig.VIDEO_CAPTURE_TEMP_DIR);
                BTFileUtils.deleteFolder(file);
            }
        });
    }

    /**
     * Used when the single-photo preview is dismissed: the photo goes and its dates are cleared,
     * so the user can shoot again.
     */
    private void deleteSinglePhoto() {
        deleteTempPhoto(false);
        if (mDates != null) {
            mDates.clear();
        }
    }

    /**
     * The file work runs on the executor. toNull is true only when called from onDestroy.
     */
    private void deleteTempPhoto(final boolean toNull) {
        // Nothing to do when no photos exist.
        if (mPhotoList == null || mPhotoList.isEmpty()) {
            return;
        }
        if (mNeedClearPhoto) {
            // When the photos were not sent, the paths are copied before the list is cleared, so
            // the background loop deletes the right files even if the list is set to null.
            final ArrayList<String> paths = new ArrayList<>(mPhotoList);
            mPhotoList.clear();
            if (toNull) {
                mPhotoList = null;
            }

            BTExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (int i = 0; i < paths.size(); i++) {
                            BTFileUtils.deleteFile(paths.get(i));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // When a result was sent, the files are kept and each one is passed to the media
            // scanner, then the list is cleared and set to null if requested.
            BTExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (int i = 0; i < mPhotoList.size(); i++) {
                            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(new File(mPhotoList.get(i)));
                        }
                        mPhotoList.clear();
                        if (toNull) {
                            mPhotoList = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    /**
     * Sets the flag and labels for photo mode and moves ShootView to photo behaviour; the camera
     * is told only when open, otherwise openCamera applies the mode later.
     */
    private void toCaptureMode() {
        isVideoRecorder = false;
        mLeftText.setTextColor(bottomSwitchTextColor);
        BTViewUtils.setViewVisible(mLeftText);
        mCenterText.setTextColor(bottomSwitchTextColorSel);
        mCenterText.setText(getResources().getString(R.string.photo));
        BTViewUtils.setViewInVisible(mRightText);
        mShootView.setViewMode(LAUNCH_TYPE_PHOTO);
        if (mCamera != null && mCameraOpened) {
            mCamera.changeToCaptureMode();
        }
    }

    private void toRecorderMode() {
        // Returns early while finishing or destroyed, because the views may already be gone.
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        isVideoRecorder = true;
        BTViewUtils.setViewInVisible(mLeftText);
        // Resource lookups are wrapped so a missing string does not crash the switch.
        try {
            mCenterText.setText(getResources().getString(R.string.video));
            mCenterText.setTextColor(bottomSwitchTextColorSel);
            mRightText.setTextColor(bottomSwitchTextColor);
            BTViewUtils.setViewVisible(mRightText);

            mShootView.setViewMode(LAUNCH_TYPE_VIDEO);
            if (mCamera != null && mCameraOpened) {
                mCamera.changeToVideoRecordMode(mRecorderConfig);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void doNext() {
        resumeCamera(false);
    }

    private void resumeCamera(boolean detect) {
        // With detect true the sizes are chosen again first, and the layout is built if it does
        // not exist yet; then the camera for the current facing is opened.
        if (detect) {
            try {
                detectGlobalParams(isBackCamera);
            } catch (Exception e) {
                e.printStackTrace();
                showCameraErrorDialog();
                return;
            }
            if (!hasInit) {
                layoutViews(isVideoRecorder);
            }
        }
        // openCamera ignores this if the same id is already open.
        if (isBackCamera) {
            openCamera(mBackCameraId);
        } else {
            openCamera(mFrontCameraId);
        }
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A horizontal fling switches mode only when switching is allowed, the camera is
                // open, nothing is recording or saving, and no photo or segment exists.
                if (canChangeType) {
                    if (!mRecording && !isSaving && mCameraOpened) {
                        if (mPhotoList != null && !mPhotoList.isEmpty()) { // 拍了照片就不让切换
                            return true;
                        }
                        if (currentVideoList != null && !currentVideoList.isEmpty()) {
                            return true;
                        }
                        if (e1 == null || e2 == null) {
                            return true;
                        }
                        // More than 10 px to the right selects video and more than 10 px to the
                        // left selects photo; for example e1.x 300 and e2.x 340 give 40 and call
                        // switchMode(true).
                        float x = e2.getX() - e1.getX();
                        if (x > 10) {
                            switchMode(true);
                        } else if (x < -10) {
                            switchMode(false);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (mCamera == null || mTextureView == null) {
                    return false;
                }

                // Focus uses coordinates within the TextureView, while the ring is placed with
                // screen coordinates, because its margins are relative to the root.
                final float tapX = e.getX();
                final float tapY = e.getY();
                final float focusViewX = e.getRawX();
                final float focusViewY = e.getRawY();
                mCamera.setFocusArea(tapX, tapY, 200, mTextureView.getWidth(),
                        mTextureView.getHeight(), new IFocusCallback() {
                            public void onStartFocus() {
                                BTViewUtils.setViewVisible(mFocusView);
                                mFocusView.bringToFront();
                                ViewGroup.LayoutParams lp = mFocusView.getLayoutParams();
                                FrameLayout.LayoutParams layoutParams =  (lp == null)
                                        ? new FrameLayout.LayoutParams(200, 200)
                                        : (FrameLayout.LayoutParams) lp;
                                // The 200 px ring is centred on the tap; for example a tap at raw
                                // (500, 800) gives margins of 400 and 700.
                                layoutParams.width = 200;
                                layoutParams.height = 200;
                                layoutParams.leftMargin = (int) (focusViewX - (layoutParams.width / 2));
                                layoutParams.topMargin = (int) (focusViewY - (layoutParams.height / 2));
                                mFocusView.setLayoutParams(layoutParams);
                                mFocusView.startFocus();
                                // The ring hides after 3000 ms unless a focus result hides it
                                // sooner.
                                mFocusView.setInvisibilityDelayed(3000);
                            }

                            public void onFocusSuccess() {
                                // Focus results can arrive off the UI thread, so the view updates
                                // are posted to the handler; the ring then hides after 100 ms.
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            mFocusView.focusSucceed();
                                            mFocusView.setInvisibilityDelayed(100);
                                        }
                                    });
                                }
                            }

                            public void onFocusFail() {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mFocusView.focusFailed();
                                        mFocusView.setInvisibilityDelayed(100);
                                    }
                                });
                            }
                        });
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom works only in photo mode.
                if (isVideoRecorder) {
                    return false;
                }
                try {
                    // Every scale callback moves one zoom step in the pinch's direction, whatever
                    // its size; a factor of exactly 1 does nothing.
                    float scaleFactor = detector.getScaleFactor();
                    if (scaleFactor < 1f) {
                        if (mCamera != null) {
                            mCamera.zoomOut();
                        }
                    } else if (scaleFactor > 1f) {
                        if (mCamera != null) {
                            mCamera.zoomIn();
                        }
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    private void initOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings while the device lies flat are ignored.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int newOrientation = CameraHelper.roundOrientation(orientation, mCurrentOrientation);
                // The camera's window orientation is updated only when the rounded orientation
                // changes.
                if (newOrientation != mCurrentOrientation) {
                    mCurrentOrientation = newOrientation;
                    if (mCamera != null) {
                        int displayRotation = CameraHolder.getDisplayRotation(CameraCompatActivity.this);
                        mCamera.setWindowOrientation(displayRotation);
                    }
                }
                // The bars and thumbnail rotate their icons on every reading, with animation.
                if (mTopBar != null) {
                    mTopBar.setOrientation(mCurrentOrientation, true);
                }
                if (mBottomBar != null) {
                    mBottomBar.setOrientation(mCurrentOrientation, true);
                }
                if (mThumbLayout != null) {
                    mThumbLayout.setOrientation(mCurrentOrientation, true);
                }
            }
        };
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // Errors during release are logged; the flag is cleared in any case.
                mCamera.releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCameraOpened = false;
    }

    private void startPreview() {
        // Needs both the surface texture and an open camera. It is called from the open callback
        // and from onSurfaceTextureAvailable, so whichever comes last starts the preview.
        if (mCamera != null && mTextureView != null && mTextureView.getSurfaceTexture() != null && mCameraOpened) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void correctDisplayOrientation() {
        if (mCamera != null) {
            // Lets the camera wrapper adjust the preview for the TextureView after the preview has
            // started.
            mCamera.correctDisplayOrientation(mTextureView);
        }
    }

    private void startRecordPreview() {
        if (mCamera == null) {
            return;
        }
        // With the new API, starting the preview is posted so it runs after the current callback
        // returns on the main thread; the old API starts it right away.
        if (mCamera.isNewApi()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                    correctDisplayOrientation();
                }
            });
        } else {
            startPreview();
            correctDisplayOrientation();
        }
    }

    private void startCapturePreview() {
        if (mCamera == null) {
            return;
        }
        // Same posting rule as the video preview; the two differ only in which mode the caller set
        // beforehand.
        if (mCamera.isNewApi()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                    correctDisplayOrientation();
                }
            });
        } else {
            startPreview();
            correctDisplayOrientation();
        }
    }

    private void stopPreview() {
        if (mCamera != null) {
            try {
                // Called before sizes change during a mode switch and before the single-photo
                // overlay.
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePreview() {
        if (mCamera != null) {
            // Restarts the preview after the single-photo overlay is dismissed.
            try {
                mCamera.resumePreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateRecordingTime() {
        // Clamps to the maximum and shows seconds with one tenth-digit; for example 12345 ms gives
        // 12 and 345 * 10 / 1000 = 3, shown as "12.3".
        long nal = totalTime > mMaxDuration ? mMaxDuration : totalTime;
        long seconds = nal / 1000;
        long ms = nal % 1000;
        ms = ms * 10 / 1000;
        mRecordTimeTv.setText(seconds + "." + ms);
    }

    private void layoutViews(boolean isVideoRecorder) {
        // Screen type from height/width: exactly 16/9 is 1, more is 2, exactly 4/3 is 3, anything
        // else is 0. For example 1080x1920 gives 1, 1080x2340 gives 2 and 1536x2048 gives 3.
        float realHWScale = mScreenHeight / (mScreenWidth * 1.0F);
        final int screenRatioType; // 0. 其他比例 1. HWScale == 16.f/9.f, 2. HWScale > 16.f/9.f, 3. HWScale == 4.f/3.f
        if (realHWScale < 16f / 9f) {
            if (realHWScale == 4f / 3f) {
                screenRatioType = 3;
            } else {
                screenRatioType = 0;
            }
        } else if (realHWScale == 16f / 9f) {
            screenRatioType = 1;
        } else {
            screenRatioType = 2;
        }
        // The top bar is 44 dp plus the notch height; the bottom bar is always 150 dp.
        final int topBarHeight = BTScreenUtils.dp2px(this, 44);
        int notchHeight = 0;// 刘海高度

        if (BTScreenUtils.hasNotchInScreen(this)) {//刘海屏
            notchHeight = BTScreenUtils.getNotchHeight(this);
        }
        //如果有刘海屏会计算刘海的高度
        int topBarRealHeight = topBarHeight+notchHeight;
        final int bottomBarHeight = BTScreenUtils.dp2px(this, 150);
        BTLog.e("CameraCompatActivity", "layoutViews: hasInit = " + hasInit);
        // The first call creates the TextureView, bars and focus ring and adds them in this order,
        // so the focus ring is drawn on top.
        if (!hasInit) {
            hasInit = true;
            mRootView.removeAllViews();
            mTextureView = new TextureView(this);
            mTextureView.setOnTouchListener(mOnTouchListener);
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            mTopBar = new CameraTopBar(this);
            mBottomBar = new CameraBottomBar(this);
            mFocusView = new FocusView(this);
            BTViewUtils.setViewGone(mFocusView);

            initViews();
            // The aspect comes from the current mode's type as chosen by detectGlobalParams.
            boolean is4_3;
            if (!isVideoRecorder) {
                is4_3 = mCaptureType == 2;
            } else {
                is4_3 = mRecorderType == 2;
            }

            mRootView.addView(mTextureView);
            mRootView.addView(mTopBar);
            mRootView.addView(mBottomBar);
            mRootView.addView(mFocusView);
            mTopBar.setTopSpace(notchHeight); // 如果有刘海就把刘海的高度设置一下 不过刘海的高度在topbar上面，bottombar没有影响
            FrameLayout.LayoutParams lp;
            if (is4_3) { // 设置为4:3
                mNow4_3 = true;
                // On a 4:3 screen the 4:3 preview fills from the top, for example 1080 wide gives
                // 1440 tall, and the bottom bar sits at the screen bottom.
                if (screenRatioType == 3) {
                    // 现在的屏幕比例仍然是4:3，只得采取全屏预览的方式
                    lp = new FrameLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 3F * 4F));
                    lp.gravity = Gravity.TOP;
                    mTextureView.setLayoutParams(lp);

                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarRealHeight);
                    lp.gravity = Gravity.TOP;
                    mTopBar.setLayoutParams(lp);

                    lp = new FrameLayout.LayoutParams(mScreenWidth, bottomBarHeight);
                    lp.topMargin = mScreenHeight - bottomBarHeight;
                    lp.gravity = Gravity.TOP;
                    mBottomBar.setLayoutParams(lp);
                } else {


                    // 将TextureView等比例显示到顶部
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarRealHeight);
                    lp.gravity = Gravity.TOP;
                    mTopBar.setLayoutParams(lp);
                    lp = new FrameLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 3F * 4F));
                    lp.topMargin = topBarRealHeight;
                    lp.gravity = Gravity.TOP;
                    mTextureView.setLayoutParams(lp);

                    lp = new FrameLayout.LayoutParams(mScreenWidth, bottomBarHeight);
                    lp.topMargin = mScreenHeight - bottomBarHeight;
                    lp.gravity = Gravity.TOP;
                    mBottomBar.setLayoutParams(lp);
                }
            } else {
                // 设置16:9
                mNow4_3 = false;
                // On an exact 16:9 screen the 16:9 preview covers the whole screen, for example
                // 1080x1920, and both bars are placed over it.
                if (screenRatioType == 1) { //如果为16:9 的真正比例
                    // 采取智能填充方式大小
                    lp = new FrameLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 9F * 16F));
                    lp.gravity = Gravity.TOP;
                    mTextureView.setLayoutParams(lp);
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarRealHeight);
                    lp.gravity = Gravity.TOP;
                    mTopBar.setLayoutParams(lp);

                    lp = new FrameLayout.LayoutParams(mScreenWidth, bottomBarHeight);
                    lp.topMargin = mScreenHeight - bottomBarHeight;
                    lp.gravity = Gravity.TOP;
                    mBottomBar.setLayoutParams(lp);
                } else if (screenRatioType == 2) { //比视频比例要长一些就顶部对齐采取智能填充
                    // 添加上黑边
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarRealHeight);
                    lp.gravity = Gravity.TOP;
                    mTopBar.setLayoutParams(lp);
                    // 将TextureView等比例显示到顶部
                    lp = new FrameLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 9F * 16F));
                    lp.topMargin = topBarRealHeight;
                    lp.gravity = Gravity.TOP;
                    mTextureView.setLayoutParams(lp);

                    lp = new FrameLayout.LayoutParams(mScreenWidth, bottomBarHeight);
                    lp.topMargin = topBarRealHeight + (int) (mScreenWidth / 9F * 16F) - bottomBarHeight;
                    lp.gravity = Gravity.TOP;
                    mBottomBar.setLayoutParams(lp);

                }
            }
        } else {
            // Later calls never rebuild the views; they animate only when the wanted aspect
            // differs from mNow4_3.
            boolean is4_3;
            if (!isVideoRecorder) {
                is4_3 = mCaptureType == 2;
            } else {
                is4_3 = mRecorderType == 2;
            }
            if (mNow4_3) { // 当前为4:3
                if (!is4_3) { // 准备设置成16:9
                    mNow4_3 = false;
                    if (screenRatioType == 1) { // 上下之间没有空白显示，使用智能调整大小
                        // 4:3 to 16:9 on a 16:9 screen: over 500 ms the preview grows to full
                        // screen height from the top, and the bottom bar moves back to the screen
                        // bottom at 150 dp.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        // The top bar is brought to the front so the growing preview does not
                        // cover it.
                        mTopBar.bringToFront();
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                        ValueAnimator animator1;
                        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, 0);
                        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, (int) (mScreenWidth / 9F * 16F));
                        animator1 = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (mTextureView != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                                    if (topMargin != null) {
                                        lp.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        lp.height = height;
                                    }
                                    mTextureView.setLayoutParams(lp);
                                }
                            }
                        });

                        lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                        ValueAnimator animator;
                        pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, mScreenHeight - bottomBarHeight);
                        // Height is animated only when it differs from the standard bar height,
                        // for example after the 16:9 to 4:3 transition stretched the bar.
                        if (lp.height != bottomBarHeight) {
                            pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, bottomBarHeight);
                            animator = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        } else {
                            animator = ValueAnimator.ofPropertyValuesHolder(pvhTop);
                        }
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                mBottomBar.setLayoutParams(lp);
                            }
                        });
                        animatorSet.playTogether(animator1, animator);
                        animatorSet.start();
                    } else if (screenRatioType == 2) { // 黑边
                        // 4:3 to 16:9 on a taller screen: only the preview height grows, and the
                        // bar moves to end at the preview's lower edge as in the first build.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        mTopBar.bringToFront();
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                        ValueAnimator animator1;
                        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, (int) (mScreenWidth / 9F * 16F));
                        animator1 = ValueAnimator.ofPropertyValuesHolder(pvhHeight);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (mTextureView != null) {
                                    int height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                                    lp.height = height;
                                    mTextureView.setLayoutParams(lp);
                                }
                            }
                        });

                        lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                        ValueAnimator animator;
                        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, topBarRealHeight + (int) (mScreenWidth / 9F * 16F) - bottomBarHeight);
                        if (lp.height != bottomBarHeight) {
                            pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, bottomBarHeight);
                            animator = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        } else {
                            animator = ValueAnimator.ofPropertyValuesHolder(pvhTop);
                        }
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                mBottomBar.setLayoutParams(lp);
                            }
                        });
                        animatorSet.playTogether(animator1, animator);
                        animatorSet.start();
                    }
                }
            } else { // 当前为16:9，未来可能为4:3
                if (is4_3) { // 已经设置成了4:3
                    mNow4_3 = true;
                    // 16:9 to 4:3 on a 16:9 screen: the preview moves below the top bar and the
                    // bottom bar fills what is left. For example with width 1080 and a 132 px top
                    // bar, the preview is 1440 tall at 132, and the bar starts at 1572 and is 1920
                    // - 132 - 1440 = 348 tall.
                    if (screenRatioType == 1) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                        ValueAnimator animator1;
                        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, topBarRealHeight);
                        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, (int) (mScreenWidth / 3F * 4F));
                        animator1 = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (mTextureView != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                                    if (topMargin != null) {
                                        lp.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        lp.height = height;
                                    }
                                    mTextureView.setLayoutParams(lp);
                                }
                            }
                        });

                        lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                        ValueAnimator animator;
                        pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, topBarRealHeight + (int) (mScreenWidth / 3F * 4F));
                        pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, mScreenHeight - topBarRealHeight - (int) (mScreenWidth / 3F * 4F));
                        animator = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                mBottomBar.setLayoutParams(lp);
                            }
                        });
                        animatorSet.playTogether(animator1, animator);
                        animatorSet.start();
                    } else if (screenRatioType == 2) {
                        // Same 16:9 to 4:3 target on a taller screen, except the preview keeps its
                        // top margin and only its height shrinks.
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                        ValueAnimator animator1;
                        PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, (int) (mScreenWidth / 3F * 4F));
                        animator1 = ValueAnimator.ofPropertyValuesHolder(pvhHeight);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (mTextureView != null) {
                                    int height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
                                    lp.height = height;
                                    mTextureView.setLayoutParams(lp);
                                }
                            }
                        });

                        lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                        ValueAnimator animator;
                        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("topMargin", lp.topMargin, topBarRealHeight + (int) (mScreenWidth / 3F * 4F));
                        pvhHeight = PropertyValuesHolder.ofInt("height", lp.height, mScreenHeight - topBarRealHeight - (int) (mScreenWidth / 3F * 4F));
                        animator = ValueAnimator.ofPropertyValuesHolder(pvhTop, pvhHeight);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                mBottomBar.setLayoutParams(lp);
                            }
                        });
                        animatorSet.playTogether(animator1, animator);
                        animatorSet.start();
                    }
                }
            }
        }
    }

    /**
     * @return 最终使用的相机ID
     */
    private String detectGlobalParams(boolean backCamera) {
        // Without a camera wrapper the activity simply finishes.
        if (mCamera == null) {
            finish();
            return null;
        }
        // An empty id list ends in the error dialog and a null return, which callers treat as
        // failure.
        String[] cameraIds = mCamera.getCameraIds(); // frontCameraId backCameraId
        if (cameraIds == null || cameraIds.length == 0) {
            BTLog.e("Camera", "cameraIds == null");
            showCameraErrorDialog();
            return null;
        } else {
            // Picture searches are bounded by 1440x2560 at most; 480 is the smallest width used by
            // the last-resort searches.
            final int maxWidth = 1440;
            final int maxHeight = 2560;
            int minWidth = 480;
            float screenRatio = mScreenHeight / (mScreenWidth * 1.0F);
            BTLog.i("Camera", "detectedParams screenRatio=" + screenRatio + " screenWidth=" + mScreenWidth + " screenHeight=" + mScreenHeight);
            float ratio = 0f;
            // Screens shorter than 16:9 use 4:3 for photos; ratio 0 means the 16:9-first search
            // order below.
            if (screenRatio < 16f / 9f) {
                ratio = 4F / 3F;
            }
            Rect[] picResultRects = null;
            Rect[] videoResultRects = null;
            SupportSizesResult allSupportSize = null;
            for (String cameraId : cameraIds) {
                BTLog.e("Camera", "detectedParams cameraId=" + cameraId);
                // When the back id is already cached and the back camera is wanted, every
                // iteration checks that cached id instead of the loop's own id.
                String choosenCameraId = mBackCameraId != null && backCamera ? mBackCameraId : cameraId;
                boolean isBack = mCamera.isBackCamera(choosenCameraId);
                // Cameras facing the wrong way are skipped, and the size result is cleared so the
                // final log does not report them.
                if (backCamera ? !isBack : isBack) {
                    allSupportSize = null;
                    continue; // 不是要找的摄影头
                }
                allSupportSize = mCamera.getAllSupportSize(choosenCameraId);
                List<Rect> pictureRects = allSupportSize.mSupportPictureSizes;
                List<Rect> previewSizes = allSupportSize.mSupportPreviewSizes;
                List<Rect> videoSizes = allSupportSize.mSupportVideoSizes;
                // A camera missing any of the three size lists is skipped.
                if (pictureRects == null || pictureRects.isEmpty()) {
                    continue;
                }
                if (videoSizes == null || videoSizes.isEmpty()) {
                    continue;
                }
                if (previewSizes == null || previewSizes.isEmpty()) {
                    continue;
                }

                // 根据面积排序
                Comparator<Rect> comparator = new Comparator<Rect>() {
                    @Override
                    public int compare(Rect lhs, Rect rhs) {
                        if (lhs.width() * lhs.height() < rhs.width() * rhs.height()) {
                            return 1;
                        } else if (lhs.width() * lhs.height() > rhs.width() * rhs.height()) {
                            return -1;
                        }
                        return 0;
                    }
                };
                Collections.sort(pictureRects, comparator);
                Collections.sort(videoSizes, comparator);
                Collections.sort(previewSizes, comparator);
                // 确定 照片
                BTLog.i("Camera", "detectedParams cameraId=" + choosenCameraId + " resultRatio=" + ratio);
                int captureType = 2; // 1.大 2. 标准
                // Screens 1440 or more wide search from 720, others from their own width; for
                // example 1080 searches picture sizes bounded below by 1080x1920 for 16:9.
                final int view_size = mScreenWidth >= maxWidth ? 720 : mScreenWidth;
                if (ratio == 0.f) {
                    // 16:9优先级高于4:3
                    picResultRects = findNestedSizeParams(pictureRects, previewSizes, 16f / 9f, 0.05f, maxWidth, maxHeight, view_size, (int) (view_size / 9.f * 16.f));
                    if (picResultRects == null) { // 找4:3
                        picResultRects = findNestedSizeParams(pictureRects, previewSizes, 4f / 3f, 0.f, maxWidth, maxHeight, view_size, (int) (view_size / 3.f * 4.f));
                        if (picResultRects == null) { // 最小的
                            picResultRects = findNestedSizeParams(pictureRects, previewSizes, 16f / 9f, 0.05f, maxWidth, maxHeight, minWidth, (int) (minWidth / 9.f * 16.f));
                            if (picResultRects == null) { // 最小的
                                picResultRects = findNestedSizeParams(pictureRects, previewSizes, 4f / 3f, 0.f, maxWidth, maxHeight, minWidth, (int) (minWidth / 3.f * 4.f));
                            }
                        }
                    } else {
                        captureType = 1;
                    }
                } else {
                    // On shorter screens only 4:3 is tried, with the minimum height equal to the
                    // width times 4/3.
                    picResultRects = findNestedSizeParams(pictureRects, previewSizes, ratio, 0.f, maxWidth, maxHeight, view_size, (int) (view_size * ratio));
                }

                if (picResultRects == null) {
                    BTLog.e("Camera", "detectedParams cameraId=" + choosenCameraId + " picResultRects is null");
                    continue;
                }
                // Index 0 is the picture size and index 1 the preview size, as returned by
                // findNestedSizeParams.
                mPictureWidth = picResultRects[0].width();
                mPictureHeight = picResultRects[0].height();
                mPreviewWidth = picResultRects[1].width();
                mPreviewHeight = picResultRects[1].height();
                mCaptureType = captureType;

                // 确定 录像
                if (!CamcorderProfile.hasProfile(Integer.valueOf(choosenCameraId), CamcorderProfile.QUALITY_720P)) {
                    ratio = 4f / 3f; // 没有720P profile，不支持大尺寸的
                }
                int recorderType;
                // A non-zero ratio, from a shorter screen or a missing 720P profile, limits video
                // to the 640x480 bounds. Otherwise 16:9 within 1280x720 is tried first, then
                // 640x480.
                if (ratio != 0.f) {
                    videoResultRects = findNestedSizeParams(videoSizes, previewSizes, 4f / 3f, 0.f, 640, 480, 640, 480);
                    recorderType = 2;
                } else {
                    videoResultRects = findNestedSizeParams(videoSizes, previewSizes, 16f / 9f, 0.f, 1280, 720, 640, 480);
                    if (videoResultRects != null) {
                        recorderType = 1;
                    } else {
                        videoResultRects = findNestedSizeParams(videoSizes, previewSizes, 4f / 3f, 0.f, 640, 480, 640, 480);
                        recorderType = 2;
                    }
                }

                if (videoResultRects == null) {
                    BTLog.e("Camera", "detectedParams cameraId=" + choosenCameraId + " videoResultRects is null");
                    continue;
                }
                mVideoWidth = videoResultRects[0].width();
                mVideoHeight = videoResultRects[0].height();
                mVideoPreviewWidth = videoResultRects[1].width();
                mVideoPreviewHeight = videoResultRects[1].height();
                mRecorderType = recorderType; // 1. 16:9 2. 4:3
                // The system profile is used only as a template; frame size and bitrate are
                // overwritten with the chosen size and the intent bitrate, which is halved for
                // 4:3.
                mRecorderConfig = new RecorderConfig();
                mRecorderConfig.baseProfile = CamcorderProfile.get(Integer.valueOf(choosenCameraId), recorderType == 1 ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_480P);
                mRecorderConfig.baseProfile.videoFrameWidth = mVideoWidth;
                mRecorderConfig.baseProfile.videoFrameHeight = mVideoHeight;
                mRecorderConfig.baseProfile.videoBitRate = (recorderType == 1 ? mRecodeBitrate : (mRecodeBitrate / 2));
                // The first match for the wanted facing stores its id and the loop continues; any
                // later iteration that reaches this point returns the stored id.
                if (backCamera) {
                    if (mBackCameraId != null) {
                        BTLog.i("Camera", "detectedParams1 backCameraId=" + mBackCameraId);
                        return mBackCameraId;
                    } else {
                        mBackCameraId = choosenCameraId;
                        BTLog.i("Camera", "detectedParams2 backCameraId=" + mBackCameraId);
                    }
                } else {
                    if (mFrontCameraId != null) {
                        BTLog.i("Camera", "detectedParams3 frontCameraId=" + mFrontCameraId);
                        return mFrontCameraId;
                    } else {
                        mFrontCameraId = choosenCameraId;
                        BTLog.i("Camera", "detectedParams4 frontCameraId=" + mFrontCameraId);
                    }
                }
            }
            // 记录摄像头
            addCameraSizeLog(backCamera, allSupportSize, mPictureWidth, mPictureHeight, mVideoWidth, mVideoHeight, mPreviewWidth, mPreviewHeight);
            if (backCamera) {
                BTLog.i("Camera", "detectedParams5 backCameraId=" + mBackCameraId);
                return mBackCameraId;
            } else {
                BTLog.i("Camera", "detectedParams6 frontCameraId=" + mFrontCameraId);
                return mFrontCameraId;
            }
        }
    }

    private void addCameraSizeLog(boolean backCamera, SupportSizesResult allSupportSize, int pictureWidth, int pictureHeight, int videoWidth, int videoHeight, int previewWidth, int previewHeight) {
        // Every value is sent as a string in one analytics event named CameraSize; the list of all
        // supported sizes is added only when known.
        HashMap<String, String> map = new HashMap<>();
        map.put("isBackCamera", backCamera ? "true" : "false");
        if (allSupportSize != null) {
            map.put("allSize", allSupportSize.toString());
        }
        map.put("pictureWidth", pictureWidth + "");
        map.put("pictureHeight", pictureHeight + "");
        map.put("videoWidth", videoWidth + "");
        map.put("videoHeight", videoHeight + "");
        map.put("previewWidth", previewWidth + "");
        map.put("previewHeight", previewHeight + "");
        AliAnalytics.logEventV3(getPageNameWithId(), "CameraSize", null, map);
    }

    // 返回 [照片尺寸, 预览尺寸]，找不到时返回 null
    @Nullable
    private Rect[] findNestedSizeParams(List<Rect> pictureRects, List<Rect> previewSizes, float ratio, float diff, int maxWidth, int maxHeight,
                                       int minWidth, int minHeight) {
        // Both sizes must be found or the result is null, so callers never see a picture size
        // without a matching preview size.
        Rect[] result = new Rect[2];
        // The picture size is searched within the caller's bounds and ratio tolerance.
        Rect picR = CameraHelper.findNestedSize(pictureRects, maxWidth, maxHeight, minWidth, minHeight, ratio, diff);
        if (picR == null) {
            return null;
        }
        // The preview is searched at the exact ratio, bounded by the screen width and that width
        // times the ratio, with no lower bound; for example 1080 at 16/9 is bounded by 1080x1920.
        Rect preR = CameraHelper.findNestedSize(previewSizes, mScreenWidth, (int) (mScreenWidth * ratio), 0, 0, ratio, 0f);
        if (preR == null) {
            return null;
        }
        result[0] = picR;
        result[1] = preR;
        return result;
    }

    private void updateThumbPreview() {
        // With photos present, the mode switch is hidden and the newest photo is loaded into the
        // thumbnail at the configured thumbnail size.
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            BTViewUtils.setViewInVisible(captureSwitch);
            BTViewUtils.setViewVisible(mThumbLayout);
            BTViewUtils.setViewVisible(nextBtn);
            if (mBottomBar != null) {
                mBottomBar.setBackground(null);
            }
            String photoPath = mPhotoList.get(mPhotoList.size() - 1);
            int screenWidth = getResources().getDimensionPixelOffset(R.dimen.camera_capture_thumb_width_height);
            SimpleImageLoader.with(CameraCompatActivity.this).load(new File(photoPath)).fitOut(
                    screenWidth, screenWidth
            ).into(mPhotoThumbIv);
        } else {
            // With no photos, the controls and the translucent bottom bar background come back.
            BTViewUtils.setViewInVisible(mThumbLayout);
            BTViewUtils.setViewInVisible(nextBtn);
            mPhotoThumbIv.setImageBitmap(null);
            if (mBottomBar != null) {
                mBottomBar.setBackgroundColor(Color.parseColor("#59000000"));
            }
            if (canChangeType) {
                BTViewUtils.setViewVisible(captureSwitch);
            }
        }
    }

    private void showSinglePreview(Bitmap thumbBitmap) {
        try {
            // The preview stops before the overlay is added; dismissing the overlay calls
            // resumePreview.
            stopPreview();
            singlePhotoPreviewView.setPhotoBitmap(thumbBitmap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mRootView.addView(singlePhotoPreviewView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCameraErrorDialog() {
        // All three error dialogs release the camera and finish with RESULT_CANCELED when
        // confirmed.
        BTDialogV2.showCommonDialog(this, R.string.camera_error, R.string.camera_exit_msg, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                releaseCamera();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });

    }

    private void showRecorderErrorDialog() {

        BTDialogV2.showCommonDialog(this, R.string.record_error, R.string.error_msg_video_not_exist, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                releaseCamera();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showCaptureErrorDialog() {
        BTDialogV2.showCommonDialog(this, R.string.capture_error, R.string.capture_exit_msg, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                releaseCamera();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showBackPmtDlg(int msg) {
        // The only dialog here with a cancel button; cancelling keeps the user on the camera
        // screen.
        BTDialogV2.showCommonDialog(this, R.string.base_str_prompt, msg, R.layout.bt_custom_hdialog, true, R.string.base_confirm, R.string.base_str_cancel, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                releaseCamera();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showMaxCountRemind() {
        CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, mMaxPhotoCount));
    }

    /**
     * Filled only by initWidthAndHeight right before the photo result is sent.
     */
    private int[] mWidths;
    private int[] mHeights;

    /**
     * Each photo is reported with the picture size chosen by detection, not a size measured from
     * the file.
     */
    private void initWidthAndHeight() {
        if (mPhotoList == null || mPhotoList.isEmpty()) {
            return;
        }
        mWidths = new int[mPhotoList.size()];
        mHeights = new int[mPhotoList.size()];
        for (int i = 0; i < mPhotoList.size(); i++) {
            mWidths[i] = mPictureWidth;

            mHeights[i] = mPictureHeight;
        }
    }

    /**
     * Returns null with no photos. A path with no date entry would throw on unboxing, which the
     * catch absorbs, leaving 0 at that index.
     */
    private long[] convertDates() {
        long[] longList = null;
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            longList = new long[mPhotoList.size()];
            for (int i = 0; i < mPhotoList.size(); i++) {
                String filename = mPhotoList.get(i);
                if (!TextUtils.isEmpty(filename)) {
                    try {
                        if (mDates == null) {
                            mDates = new HashMap<>();
                        }
                        longList[i] = mDates.get(filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return longList;
    }

    private void sendPhotoResult() {
        // Cleared first so the cleanup in onDestroy media-scans the sent photos instead of
        // deleting them.
        mNeedClearPhoto = false;
        Intent intent = new Intent();
        initWidthAndHeight();
        // Multi-select returns the full list and arrays; single select returns only the first
        // photo's path, date and size as plain values.
        if (mIsMultiSelect) {
            intent.putExtra("filename", mPhotoList);// ArrayList<String>
            intent.putExtra("filedate", convertDates());// long[]
            intent.putExtra("width", mWidths);
            intent.putExtra("height", mHeights);
        } else {
            if (mPhotoList != null && !mPhotoList.isEmpty()) {
                intent.putExtra("filename", mPhotoList.get(0));// String
            }
            if (mDates != null && !mDates.isEmpty() && mPhotoList != null && !mPhotoList.isEmpty()) {
                intent.putExtra("filedate", mDates.get(mPhotoList.get(0)));// long
            }
            if (mWidths != null && mWidths.length > 0) {
                intent.putExtra("width", mWidths[0]);
            }
            if (mHeights != null && mHeights.length > 0) {
                intent.putExtra("height", mHeights[0]);
            }
        }
        intent.putExtra("media_type", 1);
        intent.putExtra("multi_sel", mIsMultiSelect);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void sendVideoResult() {// 启动拼接视频
        // With no segments there is nothing to join, so the activity cancels and finishes.
        if (currentVideoList == null || currentVideoList.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The flag and the waiting dialog stay on until concatDone or an error, which blocks other
        // actions meanwhile.
        isSaving = true;
        showBTWaittingDialog(false);
        // Only one join thread runs; concatDone clears the field on failure so the user can try
        // again.
        if (mConcatThread == null) {
            mConcatThread = new Thread() {
                @Override
                public void run() {
                    try {
                        TFFWrapper mFFWrapper = new TFFWrapper();
                        // The wrapper's callback is set to return 0 and ignores every
                        // notification.
                        mFFWrapper.sCallback = new TFFWrapper.TCallback() {
                            @Override
                            public int onNotifyCallback(int type, int extra1, int extra2) {
                                return 0;
                            }
                        };
                        try {
                            // Joins the segments into the output file with a formatted creation
                            // time and the first segment's hint negated; the return code goes to
                            // the UI thread as message 9.
                            int ret = mFFWrapper.concat(currentVideoList, getCreateTime(), getFirstOrientation(), mOutputVideoFile);
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(9);
                                msg.arg1 = ret;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isSaving = false;
                            if (mHandler != null) {
                                // Any exception clears the saving flag and posts message 255,
                                // which shows the recorder error dialog.
                                Message msg = mHandler.obtainMessage(255);
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSaving = false;
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(255);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            };
            mConcatThread.start();
        }
    }

    private void concatDone(int ret) {
        hideBTWaittingDialog();
        // Return code 0 means success; the camera is released before the result is built.
        if (ret == 0) {
            releaseCamera();
            int duration = 0;
            int videoWidth = 0;
            int videoHeight = 0;
            int rotate = 0;
            TMediaInfo tMediaInfo = TMediaInfo.getMediaInfo(mOutputVideoFile);
            if (tMediaInfo != null) {
                duration = tMediaInfo.mDuration;
                videoWidth = tMediaInfo.mVideoWidth;
                videoHeight = tMediaInfo.mVideoHeight;
                rotate = tMediaInfo.mVideoRotation;
            }
            // A rotation of 90 or 270 swaps the reported size, so for example 1280x720 rotated 90
            // is returned as 720x1280.
            if (rotate == 90 || rotate == 270) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }
            // When the file's size could not be read, the configured video size is used instead.
            if (videoWidth <= 0) {
                videoWidth = mVideoWidth;
            }
            if (videoHeight <= 0) {
                videoHeight = mVideoHeight;
            }
            final int finalDuration = duration;
            Intent intent = new Intent();
            intent.putExtra("width", videoWidth);
            intent.putExtra("height", videoHeight);
            intent.putExtra("filedate", mCurrentDateTaken);
            intent.putExtra("filename", mOutputVideoFile);
            // The MediaStore insert completes before the uri is added, so the result carries it.
            addVideoToMediaStore(finalDuration);
            intent.putExtra("uri", mCurrentVideoUri);
            intent.putExtra("duration", duration);
            intent.putExtra("media_type", 3);
            intent.putExtra("is_capture", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure every segment is removed from the end: each pass sets preDelete so
            // removeLastMedia deletes at once. The joined file is deleted and the state reset so
            // recording can start again.
            if (currentVideoList != null) {
                for (int i = currentVideoList.size() - 1; i >= 0; i--) {
                    preDelete = true;
                    removeLastMedia();
                }
            }
            if (videoOrientationList != null) {
                videoOrientationList.clear();
            }
            removeFileAsync(mOutputVideoFile);
            mOutputVideoFile = null;
            isSaving = false;
            mConcatThread = null;
        }
    }

    private void addVideoToMediaStore(int duration) {
        ContentResolver resolver = getContentResolver();
        // Inserts into the external video table with the values prepared when the first segment
        // began.
        Uri videoTable = Uri.parse("content://media/external/video/media");

        long size = new File(mOutputVideoFile).length();
        mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, size);
        // Duration is stored only when the media info gave a positive value.
        if (duration > 0) {
            mCurrentVideoValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        try {
            mCurrentVideoUri = resolver.insert(videoTable, mCurrentVideoValues);
            // Announces the new video with a broadcast. On any failure both the uri and the output
            // path are cleared, so the result carries a null uri.
            sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
        } catch (Exception e) {
            mCurrentVideoUri = null;
            mOutputVideoFile = null;
        }
        // The values belong to this one output and are dropped after the insert.
        mCurrentVideoValues = null;
    }

    private int getFirstOrientation() {
        // Negates the first segment's hint, for example 90 becomes -90; with no segments it is 0.
        return -(videoOrientationList != null && !videoOrientationList.isEmpty() ? videoOrientationList.get(0) : 0);
    }

    private String getCreateTime() {
        String time = null;
        long createTime = mCurrentDateTaken;
        // Falls back to the current time when no recording date has been set.
        if (createTime <= 0) {
            createTime = System.currentTimeMillis();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //formatter 格式化类，"yyyy-MM-dd HH:mm:ss" 格式化的类型
            Date date = new Date(createTime); //为要格式化的数据
            time = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    private void generateVideoFilename() {
        // Creates the video folder if needed and names the output from the capture time with a
        // .mp4 suffix.
        if (TextUtils.isEmpty(mOutputVideoFile)) {
            File videoFolder = new File(FileConfig.getVideoPath());
            if (!videoFolder.exists()) {
                videoFolder.mkdirs();
            }
            long dateTaken = System.currentTimeMillis();
            String title = Utils.createCaptureVideoName(dateTaken);
            String displayName = title + ".mp4";
            mOutputVideoFile = FileConfig.VIDEO_DIR + "/" + displayName; // 拼接后输出的视频文件

            // Prepares the MediaStore row now; size and duration are added after the join in
            // addVideoToMediaStore.
            mCurrentVideoValues = new ContentValues(7);
            mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
            mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
            mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            mCurrentVideoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            mCurrentVideoValues.put(MediaStore.Video.Media.DATA, mOutputVideoFile);
            mCurrentVideoValues.put(MediaStore.Video.Media.RESOLUTION, mVideoWidth + "x" + mVideoHeight);
            mCurrentDateTaken = dateTaken;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity in memory; a
     * cleared reference drops the message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CameraCompatActivity> mActivity;

        MyHandler(CameraCompatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (mActivity == null || mActivity.get() == null) {
                return;
            }
            CameraCompatActivity activity = mActivity.get();
            // Message 6 refreshes the thumbnail, 7 shows the cap reminder, 8 shows the single
            // preview with the bitmap in obj, 9 delivers the join result in arg1, and 255 shows
            // the recorder error.
            switch (msg.what) {
                case 6:
                    activity.updateThumbPreview();
                    break;
                case 7:
                    activity.showMaxCountRemind();
                    break;
                case 8:
                    activity.showSinglePreview((Bitmap) msg.obj);
                    break;
                case 9: // 拼接完成
                    activity.concatDone(msg.arg1);
                    break;
                case 255:
                    activity.showRecorderErrorDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private Thread mConcatThread = null;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread.
     */
    private MyHandler mHandler = new MyHandler(this);
    private CaptureSaveTask.CaptureResultMsgCallback mSaveCallback = new CaptureSaveTask.CaptureResultMsgCallback() {
        @Override
        public void handleMsg(Message message) {
            // Messages are ignored once the activity is finishing, but mCapturing is cleared in
            // every case at the end.
            if (message != null && !isFinishing()) {
                int what = message.what;
                switch (what) {
                    case 1: // 保存成功
                        BTBitmapUtils.BitmapSaveResult saveResult = (BTBitmapUtils.BitmapSaveResult) message.obj;
                        String photoFile = saveResult.path;
                        if (mPhotoList == null) {
                            mPhotoList = new ArrayList<>();
                        }
                        // The cap is checked again here. A photo over the cap has its file deleted
                        // and triggers the reminder, so the list never grows past the cap.
                        if (mPhotoList.size() < mMaxPhotoCount) {
                            mPhotoList.add(photoFile);
                            if (mDates == null) {
                                mDates = new HashMap<>();
                            }
                            mDates.put(photoFile, System.currentTimeMillis());
                            // With a cap of 1 and the single-preview option, the saved bitmap goes
                            // to the full-screen preview instead of the thumbnail.
                            if (mMaxPhotoCount == 1 && mShouldSinglePreview) { // 当前只拍一张
                                Message tmp = new Message();
                                tmp.what = 8;
                                tmp.obj = saveResult.bitmap;
                                if (mHandler != null) {
                                    mHandler.sendMessage(tmp);
                                }
                            } else {
                                Message tmp = new Message();
                                tmp.what = 6;
                                tmp.obj = photoFile;
                                if (mHandler != null) {
                                    mHandler.sendMessage(tmp);
                                }
                            }
                        } else {
                            removeFileAsync(photoFile);
                            Message msg2 = new Message();
                            msg2.what = 7;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg2);
                            }
                        }
                        break;
                    // A save failure offers only the exit dialog.
                    case 254: // 保存失败
                        showCaptureErrorDialog();
                        break;
                    default:
                        break;
                }
            }
            mCapturing = false;
        }
    };

    /**
     * The wrapper from BTViewUtils receives 600 along with this listener, and every button click
     * passes through it.
     */
    private View.OnClickListener listener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AopLog.autoLog(v);
            int id = v.getId();
            if (id == R.id.btn_camera_close) {
                back();
            } else if (id == R.id.btn_camera_switch) {
                switchCamera();
            } else if (id == R.id.btn_camera_remove) {
                removeLastMedia();
            } else if (id == R.id.btn_camera_next) {
                // Next sends photos unless a shot is still saving, and joins the video unless
                // recording or saving is still running.
                if (!isVideoRecorder) {
                    if (!mCapturing) {
                        sendPhotoResult();
                    }
                } else {
                    if (!mRecording && !isSaving) {
                        sendVideoResult();
                    }
                }
            } else if (id == R.id.iv_thumb) {

            } else if (id == R.id.left) {
                switchMode(true);
            } else if (id == R.id.right) {
                switchMode(false);
            }
        }
    }, 600);

    private ShootView.OnEventListener mActionEventListener = new ShootView.OnEventListener() {
        @Override
        public void onShootClick() {
            takePicture();
        }

        @Override
        public void onRecordClick(boolean isRecording) {
            // The flag reports ShootView's state before the tap: not recording starts a segment,
            // recording stops it.
            if (!isRecording) {
                startRecord();
            } else {
                stopRecord();
            }
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The gesture detector sees every touch first, and the scale detector sees only events
            // it did not consume; a clickable view otherwise gets performClick.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (scaleGestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (v.isClickable()) {
                return v.performClick();
            }
            return false;
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Covers the case where the camera opened before the surface existed.
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releasing the camera here keeps it from drawing into a destroyed surface; returning
            // true lets the TextureView release the texture itself.
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Each preview frame during recording refreshes the time from ShootView and stops the
            // segment once the maximum is reached, so the limit is checked at frame rate.
            if (isVideoRecorder && mRecording) {
                totalTime = mShootView.getAllTime();
                updateRecordingTime();
                if (totalTime >= mMaxDuration) {
                    stopRecord();
                }
            }
        }
    };

    @Override
    public String getPageName() {
        // Returns "Camera", the page name this activity reports.
        return "Camera";
    }
}
