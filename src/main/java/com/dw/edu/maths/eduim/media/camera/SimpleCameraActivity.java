/*
 * Runs a camera screen on the legacy android.hardware.Camera API. It previews into a TextureView,
 * takes photos, tracks segmented video recording, and returns the captured files to the caller
 * through setResult. onCreate reads the launch extras, builds the scaled layout and lists the
 * needed permissions. onResume checks those permissions and opens the camera through
 * prepareCamera; resumeCamera or onSurfaceTextureAvailable then attaches the preview. Photos go
 * from mPictureCallback to SaveSyncTask on a background thread, which posts to mHandler to refresh
 * the thumbnail or show SinglePhotoPreviewView, while mLock counts saves still pending.
 * currentStatus, set only in updateUI and recoverProgressView, decides which buttons show and
 * which taps act.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BitmapUtils;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.edu.maths.eduim.R;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.media.camera.ProgressView.State;
import com.dw.ffwrapper.TFFWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance holds one camera session. The SurfaceTextureListener callbacks attach the preview
 * and advance the recording clock once per frame, and the TFFWrapper.TCallback method only returns
 * 0.
 */
@SuppressLint("SimpleDateFormat")
public class SimpleCameraActivity extends BaseActivity implements TextureView.SurfaceTextureListener, TFFWrapper.TCallback {

    private final static String TAG = "SimpleCameraActivity";

    /**
     * Read from the "type" extra. Video mode also requests RECORD_AUDIO in onCreate and starts the
     * UI in STATUS_PREVIEW; photo mode starts in STATUS_PHOTO.
     */
    public static final int LAUNCH_TYPE_PHOTO = 0;
    public static final int LAUNCH_TYPE_VIDEO = 1;

    /**
     * Minimum recorded total in milliseconds. Once totalTime reaches it, the next button is
     * enabled and a stop counts as STATUS_RECORD_STOPPED_BEYOND instead of UNDER. It is also
     * handed to progressView as a time point. It is a mutable static, so a change affects every
     * instance.
     */
    public static int RECORDING_TIME_MIN = 5000;

    /**
     * Request codes for the permission dialogs shown when switching mode. onPermissionsAllGranted
     * maps REQUEST_CODE_CAPTURE to doLeft (photo mode) and REQUEST_CODE_VIDEO to doRight (video
     * mode).
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    public static final int REQUEST_CODE_VIDEO = 51;

    /**
     * Distance between the first two fingers at the previous pinch event. It is set on
     * ACTION_POINTER_DOWN and replaced after each zoom step, so every move is compared with the
     * one before it.
     */
    float mDist;
    /**
     * Reference width, height and density handed to ScaleUtils.scaleInit. Every later
     * ScaleUtils.scale call in initUI and the mode switches depends on that call having run first.
     */
    private final int SCALE_WIDTH = 1280;
    private final int SCALE_HEIGHT = 720;
    private final int SCALE_DPI = 320;

    /**
     * Holds one of the STATUS_ values. It starts at 0, which matches none of them, so the first
     * updateUI call in initUI always applies its layout.
     */
    private int currentStatus;

    private TextureView mPreview;

    private Camera mCamera;

    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;

    private CameraTopBar cameraTopBar;
    private CameraBottomBar cameraBottomBar;
    private RelativeLayout rootLayout;
    private ProgressView progressView;

    private RotateImageView brIndicator;

    private RotateImageView blIndicator;

    private RotateRelativeLayout mThumbLayout;

    private TextView mBtmThumbTv;

    private ImageView mBtmThumbIv;

    private RotateImageView topLeftIndicator;

    private RotateImageView topRightIndicator;

    private RotateTextView topCenterTitle;

    /**
     * The recording clock. recording turns true in resetRecordData when the first segment starts,
     * and rec is true only while a segment is running. onSurfaceTextureUpdated advances totalTime
     * only when both are true, so a paused session keeps its total.
     */
    volatile boolean recording = false;
    long firstTime = 0;
    long startPauseTime = 0;
    long stopPauseTime = 0;
    long pauseTimeInterval = 0;
    long pausedTime = 0;
    long totalTime = 0;
    volatile boolean rec = false;
    private int FRAME_RATE = 30;

    /**
     * Subtracted in each clock computation: in the per-frame total, in the pause gap of updateUI,
     * and in the pausedTime correction of recoverProgressView.
     */
    private long FRAME_INTERVAL = (long) (1.0 / FRAME_RATE) * 1000;

    private ContentResolver mContentResolver;

    /**
     * what codes for mHandler. After its switch, every message also goes to showErrorDlg, so only
     * the four error codes produce a dialog.
     */
    private final int MSG_START_RECORD = 1;
    private final int MSG_START_CAMERA_ERROR = 2;
    private final int MSG_START_MEDIARECORDER_ERROR = 3;
    private final int MSG_STOP_MEDIARECORDER_ERROR = 4;
    private final int MSG_FILE_NOT_EXIST_ERROR = 5;
    private final int MSG_AUTO_STOP_PHOTO_RECORD = 6;
    private final int MSG_AUTO_STOP_VIDEO_RECORD = 7;
    private final int MSG_AUTO_STOP_SHOW_SINGLE_PIC = 8;
    /**
     * Screen states. PREVIEW is video mode before or between segments, PHOTO is photo mode, and
     * RECORDING is a running segment. The two STOPPED states split on whether totalTime has
     * reached RECORDING_TIME_MIN.
     */
    private final int STATUS_PREVIEW = 256;
    private final int STATUS_RECORDING = 259;
    private final int STATUS_RECORD_STOPPED_BEYOND = 261;
    private final int STATUS_RECORD_STOPPED_UNDER = 260;
    private final int STATUS_PHOTO = 258;
    /**
     * Request codes checked in onActivityResult. The photo code reloads mPhotoList from the
     * "gson_list" extra; the video code finishes with result 255 when the child returns RESULT_OK.
     */
    private final int LAUNCH_RESULT_TAKEN_PHOTO = 40;
    private final int LAUNCH_RESULT_RECORD_VIDEO = 65535;
    /**
     * Used only by the permission dialog shown from onResume; its grant callbacks resume the
     * camera.
     */
    private final int REQUEST_CODE_CHECK_PERMISSION = 65503;

    /**
     * Aspect modes for the size pickers. MATCH_PARENT keeps sizes with height/width equal to 0.75
     * (4:3), for example 1440x1080. RATIO_16_9 keeps 0.5625, for example 1920x1080. Any other mode
     * value applies no ratio filter.
     */
    private final int RATIO_MATCH_PARENT = 1;
    private final int RATIO_16_9 = 2;

    /**
     * Preferred photo size. Its area, 2048*1536 = 3,145,728, is also the upper area bound in
     * getNearestPictureSize.
     */
    private final int PREFER_PHOTO_WIDTH = 2048;
    private final int PREFER_PHOTO_HEIGHT = 1536;

    /**
     * Idle value of mLock: no SaveSyncTask is pending. Photo results are sent only while mLock
     * equals it.
     */
    private final int OFF = 0;

    private Display display;

    private int bottomSwitchTextColor;
    private int bottomSwitchTextColorSel;

    private Animation animFadeIn;

    private Animation animFadeOut;

    private TextView mLeftText;
    private TextView mCenterText;
    private TextView mRightText;

    private GestureDetector gestureDetector;
    /**
     * launchType chooses the initial mode. canChangeType decides whether the mode labels show and
     * whether a fling switches mode.
     */
    private int launchType;
    private boolean canChangeType;
    private boolean isFirstSwitch = true;
    /**
     * 按下了返回键
     */
    private boolean mKeyDown;

    /**
     * 录制器
     **/
    private MediaRecorder mMediaRecorder;

    private boolean isRecording = false;

    /**
     * mMaxPhotoCount comes from the "max_photos" extra and stays 0 if that extra is absent. In
     * that case SaveSyncTask's size < mMaxPhotoCount test never holds, and each saved file is
     * deleted.
     */
    private boolean mToStickerEditor;//调用者是贴纸编辑页
    private int mMaxPhotoCount;
    /**
     * Saved photo paths in capture order. SaveSyncTask appends on a background thread,
     * deleteTempPhoto clears on its own thread, and onActivityResult can replace the whole list.
     */
    private ArrayList<String> mPhotoList = new ArrayList<String>();
    /**
     * Per-photo sizes, rebuilt by initWidthAndHeight just before a result is sent.
     */
    private int[] mWidths;
    private int[] mHeights;
    /**
     * Maps each saved path to the wall-clock millisecond time of its save; convertDates and the
     * single-photo result read it.
     */
    HashMap<String, Long> mDates = new HashMap<String, Long>();
    /**
     * 相机自动对焦类
     */
    private FocusAdaptor mFocusAdaptor;
    /**
     * 当前已拍摄视频的存储路径
     */
    private String curMediaPath;
    /**
     * True while stopMediaRecord runs. The MSG_STOP_MEDIARECORDER_ERROR dialog path also clears
     * it.
     */
    private volatile boolean isRecordStopping = false;
    private volatile boolean isRecordStarting = false;

    /**
     * Stored in videoOrientationList for each closed segment; nothing in this class changes it
     * from 90.
     */
    private int orientationHint = 90;

    /**
     * Bitrate from the "recode_bitrate" extra, defaulting to 5*512*1000 = 2,560,000.
     */
    private int mRecodeBitrate;

    /**
     * Three parallel lists, one index per closed segment: the file path, its orientation, and the
     * camera id that recorded it (CAMERA_FACING_BACK or CAMERA_FACING_FRONT). They are appended
     * together in stopMediaRecord and cleared together on a camera switch, so their indexes stay
     * aligned.
     */
    private ArrayList<String> currentVideoList = new ArrayList<String>();
    private ArrayList<Integer> videoOrientationList = new ArrayList<Integer>();
    private ArrayList<Integer> isByFrontCameraList = new ArrayList<Integer>();

    /**
     * Maximum recording length in milliseconds. onCreate falls back to 3*60*1000 = 180,000 when
     * the extra is missing. onSurfaceTextureUpdated stops recording on reaching it.
     */
    private int mMaxDuration = 0;

    /**
     * Shortest overload; it forwards with isFrontCameraDefault set to false.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhoto, boolean multiSel, int launchType, boolean canChangeType,
                                           boolean zoomOutPhoto, boolean showSinglePhoto) {
        startCameraActivity(activity, requestCode, maxPhoto, multiSel, launchType,
                canChangeType, zoomOutPhoto, showSinglePhoto, false);
    }

    /**
     * Fills the maximum duration and bitrate from the IMEngine singleton's settings, then passes
     * toStickerEditor as false.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhoto, boolean multiSel, int launchType, boolean canChangeType,
                                           boolean zoomOutPhoto, boolean showSinglePhoto, boolean isFrontCameraDefault) {
        startCameraActivity(
                activity,
                requestCode,
                maxPhoto,
                multiSel,
                launchType,
                canChangeType,
                IMEngine.singleton().getImSpMgr().getIMSp().getMaxVideoDuration(),
                IMEngine.singleton().getConfig().getMaxVideoRecodeBitrate(),
                zoomOutPhoto,
                showSinglePhoto,
                false,
                isFrontCameraDefault
        );
    }

    /**
     * Adds the last boolean as false and forwards to the full overload.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhoto, boolean multiSel,
                                           int launchType,
                                           boolean canChangeType,
                                           int maxDuration,
                                           int recodeBitrate,
                                           boolean zoomOutPhoto,
                                           boolean showSinglePhoto,
                                           boolean toStickerEditor,
                                           boolean isFrontCameraDefault) {
        startCameraActivity(
                activity,
                requestCode,
                maxPhoto,
                multiSel,
                launchType,
                canChangeType,
                maxDuration,
                recodeBitrate,
                zoomOutPhoto,
                showSinglePhoto,
                toStickerEditor,
                isFrontCameraDefault,
                false
        );
    }

    /**
     * Every overload ends here. The extras written below are the keys onCreate reads back, so a
     * key renamed on one side falls back to that side's default.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhoto, boolean multiSel,
                                           int launchType,
                                           boolean canChangeType,
                                           int maxDuration,
                                           int recodeBitrate,
                                           boolean zoomOutPhoto,
                                           boolean showSinglePhoto,
                                           boolean toStickerEditor,
                                           boolean isFrontCameraDefault,
                                           boolean reserved) {
        // A null activity starts nothing.
        if (null == activity) {
            return;
        }
        // The started class is CameraCompatActivity. zoomOutPhoto, isFrontCameraDefault and the
        // last boolean are not put into the intent.
        Intent intent = new Intent(activity, CameraCompatActivity.class);
        intent.putExtra("max_photos", maxPhoto);
        intent.putExtra("multi_sel", multiSel);
        intent.putExtra("type", launchType);
        intent.putExtra("can_change_type", canChangeType);
        intent.putExtra("max_duration", maxDuration);
        intent.putExtra("recode_bitrate", recodeBitrate);
        intent.putExtra("extra_single_preview", showSinglePhoto);
        intent.putExtra("to_sticker_editor", toStickerEditor);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The order matters. The extras must be read before initUI, which uses launchType,
     * canChangeType and mMaxDuration. scaleInit must precede any ScaleUtils.scale call. display
     * must be set before initUI reads its size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentResolver = getContentResolver();

        setContentView(R.layout.camera);
        ScaleUtils.scaleInit(this, SCALE_WIDTH, SCALE_HEIGHT, SCALE_DPI);

        // 初始化视频尺寸和录制时长
        Intent intent = getIntent();
        if (intent != null) {
            launchType = intent.getIntExtra("type", LAUNCH_TYPE_PHOTO);
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            mMaxDuration = intent.getIntExtra("max_duration", 3 * 60 * 1000);
            mRecodeBitrate = intent.getIntExtra("recode_bitrate", 5 * 512 * 1000);
            mIsMultiSelect = intent.getBooleanExtra("multi_sel", true);
            mShouldSinglePreview = intent.getBooleanExtra("extra_single_preview", false);
            mToStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
            // The current field value, 0 at this point, is the fallback when "max_photos" is
            // absent.
            mMaxPhotoCount = intent.getIntExtra("max_photos", mMaxPhotoCount);
        }

        makeView();

        Window window = getWindow();
        display = getWindowManager().getDefaultDisplay();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listener updates mCurrentOrientation, which SaveSyncTask later uses to rotate saved
        // photos.
        startOrientationChangeListener();
        mPhotoList.clear();
        // 检测手势
        gestureDetector = new GestureDetector(this, onGestureListener);
        initUI();

        // The camera permission is always listed and audio only in video mode. onResume narrows
        // this list to what is still missing and opens the camera when nothing is.
        needPermissions = new ArrayList<>();

        cameraPm = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.base_camera_des));
        needPermissions.add(cameraPm);
        recorderPm = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        if (launchType == LAUNCH_TYPE_VIDEO) {
            needPermissions.add(recorderPm);
        }
    }

    /**
     * Binds the layout's views and preloads the fade animations. SinglePhotoPreviewView is created
     * here but attached to rootLayout only when mHandler receives MSG_AUTO_STOP_SHOW_SINGLE_PIC.
     */
    private void makeView() {
        rootLayout = (RelativeLayout)findViewById(R.id.camera_main);
        singlePhotoPreviewView = new SinglePhotoPreviewView(this);
        mPreview = (TextureView)findViewById(R.id.svCamera);
        cameraTopBar = (CameraTopBar)findViewById(R.id.cameraTopBar);
        cameraBottomBar = (CameraBottomBar)findViewById(R.id.cameraBottomBar);
        progressView = (ProgressView)findViewById(R.id.progressBar);
        brIndicator = (RotateImageView)findViewById(R.id.btn_camera_next);
        blIndicator = (RotateImageView)findViewById(R.id.btn_camera_remove);
        mThumbLayout = (RotateRelativeLayout)findViewById(R.id.layout_thumb);
        mBtmThumbTv = (TextView)findViewById(R.id.tv_thumb);
        mBtmThumbIv = (ImageView)findViewById(R.id.iv_thumb);
        topLeftIndicator = (RotateImageView)findViewById(R.id.btn_camera_close);
        topRightIndicator = (RotateImageView)findViewById(R.id.btn_camera_switch);
        mFocusView = (FocusView)findViewById(R.id.focusView);
        mLeftText = (TextView)findViewById(R.id.left);
        mCenterText = (TextView)findViewById(R.id.center);
        mRightText = (TextView)findViewById(R.id.right);
        captureSwitch = (CaptureSwitch)findViewById(R.id.bottom_switch_button);
        bottomSwitchTextColor = getResources().getColor(R.color.camera_bottom_switch_button);
        bottomSwitchTextColorSel = getResources().getColor(R.color.base_Y1);

        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.cm_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.cm_fade_out);
    }

    /**
     * Sizes every bar, button and the preview from ScaleUtils units, sets the mode labels, applies
     * the initial status, and wires the click listeners. It needs makeView and display to have run
     * first.
     */
    private void initUI() {
        try {
            // The switch button is hidden with fewer than two cameras, and also when the camera
            // count query throws.
            if (Camera.getNumberOfCameras() < 2) {
                topRightIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            topRightIndicator.setVisibility(View.GONE);
        }

        // 进度条
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
        layoutParams.height = ScaleUtils.scale(16);
        progressView.setLayoutParams(layoutParams);
        // 顶部条
        RelativeLayout.LayoutParams topFrameLayout = (RelativeLayout.LayoutParams)cameraTopBar.getLayoutParams();
        topFrameLayout.height = ScaleUtils.scale(88);
        singlePhotoPreviewView.setPhotoMarginTop(topFrameLayout.height);
        cameraTopBar.setLayoutParams(topFrameLayout);

        layoutParams = (RelativeLayout.LayoutParams)topLeftIndicator.getLayoutParams();
        layoutParams.width = ScaleUtils.scale(94);
        topLeftIndicator.setPadding(ScaleUtils.scale(24), 0, ScaleUtils.scale(24), 0);
        topLeftIndicator.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)topRightIndicator.getLayoutParams();
        rightParams.width = ScaleUtils.scale(94);
        topRightIndicator.setPadding(ScaleUtils.scale(24), 0, ScaleUtils.scale(24), 0);
        topRightIndicator.setLayoutParams(rightParams);

        if (topCenterTitle != null) {
            topCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(30));
        }

        // The preview fills the screen width and takes a 4:3 height, matching the 4:3 preview size
        // chosen in prepareCamera. For example, a width of 1080 gives 1080*4/3 = 1440.
        displayPt.x = display.getWidth();
        displayPt.y = display.getHeight();
        //此处需强制预览宽度填满屏幕
        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams)mPreview.getLayoutParams();
        parmas.width = displayPt.x;
        parmas.height = displayPt.x * 4 / 3;
        singlePhotoPreviewView.setPhotoImageHeight(parmas.height);
        parmas.addRule(RelativeLayout.BELOW, R.id.cameraTopBar);

        mPreview.setLayoutParams(parmas);
        // The focus area handed to FocusAdaptor. Its top is the switch button's height as set in
        // the layout, since only its width is changed above.
        previewRect.set(0, rightParams.height, parmas.width, parmas.height);
        RelativeLayout.LayoutParams frameLayout = (RelativeLayout.LayoutParams)cameraBottomBar.getLayoutParams();
        // The bottom bar takes whatever height is left under the top bar and preview, but at least
        // scale(244). For example, a 1920-high display with a 132 top and a 1440 preview leaves
        // 348, which is used if it exceeds scale(244).
        int bhDiff = displayPt.y - rightParams.height - parmas.height;
        frameLayout.height = Math.max(ScaleUtils.scale(244), bhDiff);
        singlePhotoPreviewView.setBottomLayoutHeight(frameLayout.height);

        cameraBottomBar.setLayoutParams(frameLayout);

        RelativeLayout.LayoutParams thumParams = (RelativeLayout.LayoutParams)mThumbLayout.getLayoutParams();
        thumParams.leftMargin = ScaleUtils.scale(30);
        thumParams.height = ScaleUtils.scale(94);
        thumParams.width = ScaleUtils.scale(94);
        mThumbLayout.setLayoutParams(thumParams);

        RelativeLayout.LayoutParams iconPara = (RelativeLayout.LayoutParams)mBtmThumbIv.getLayoutParams();
        iconPara.width = ScaleUtils.scale(94);
        iconPara.height = ScaleUtils.scale(94);
        mBtmThumbIv.setLayoutParams(iconPara);

        RelativeLayout.LayoutParams textPara = (RelativeLayout.LayoutParams)mBtmThumbTv.getLayoutParams();
        textPara.height = ScaleUtils.scale(30);
        mBtmThumbTv.setLayoutParams(textPara);
        mBtmThumbTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(22));

        // 删除按钮
        RelativeLayout.LayoutParams brRelativeLayout = (RelativeLayout.LayoutParams)blIndicator.getLayoutParams();
        brRelativeLayout.leftMargin = ScaleUtils.scale(30);
        brRelativeLayout.width = ScaleUtils.scale(90);
        brRelativeLayout.height = ScaleUtils.scale(90);
        blIndicator.setLayoutParams(brRelativeLayout);

        // 下一步按钮
        RelativeLayout.LayoutParams blRelativeLayout = (RelativeLayout.LayoutParams)brIndicator.getLayoutParams();
        blRelativeLayout.rightMargin = ScaleUtils.scale(30);
        blRelativeLayout.width = ScaleUtils.scale(90);
        blRelativeLayout.height = ScaleUtils.scale(90);

        brIndicator.setLayoutParams(blRelativeLayout);

        // The progress bar marks both the maximum and the minimum duration.
        progressView.setTimePoints(mMaxDuration, RECORDING_TIME_MIN);

        mPreview.setSurfaceTextureListener(this);
        mPreview.setScaleX(1.00001f);

        {
            // The center label's text records the current mode: doResult compares it with
            // R.string.photo or R.string.video, and doLeft and doRight rewrite it. Without
            // canChangeType all three labels stay hidden.
            if (canChangeType) {
                if (launchType == LAUNCH_TYPE_VIDEO) {
                    mLeftText.setVisibility(View.INVISIBLE);
                    mCenterText.setText(getResources().getString(R.string.video));
                    mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(30));
                    mCenterText.setTextColor(bottomSwitchTextColorSel);
                    mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(26));
                    mRightText.setTextColor(bottomSwitchTextColor);
                    mRightText.setVisibility(View.VISIBLE);
                } else {
                    // 默认为拍照
                    mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(26));
                    mLeftText.setTextColor(bottomSwitchTextColor);
                    mLeftText.setVisibility(View.VISIBLE);
                    mCenterText.setTextColor(bottomSwitchTextColorSel);
                    mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(30));
                    mCenterText.setText(getResources().getString(R.string.photo));
                    mRightText.setVisibility(View.INVISIBLE);
                }
            } else {
                mLeftText.setVisibility(View.INVISIBLE);
                mCenterText.setVisibility(View.INVISIBLE);
                mRightText.setVisibility(View.INVISIBLE);
            }
        }

        // Video mode opens in STATUS_PREVIEW, photo mode in STATUS_PHOTO.
        updateUI(launchType == LAUNCH_TYPE_VIDEO ? STATUS_PREVIEW : STATUS_PHOTO);

        // previewHide dims the preview to 0.15 alpha over 500 ms, and its end listener plays
        // previewShow to bring it back. The pair gives the dip seen on each mode switch.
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
                mPreview.startAnimation(previewShow);
            }
        });

        topLeftIndicator.setOnClickListener(listener);
        topRightIndicator.setOnClickListener(listener);
        blIndicator.setOnClickListener(listener);
        brIndicator.setOnClickListener(listener);
        mBtmThumbIv.setOnClickListener(listener);
        mLeftText.setOnClickListener(listener);
        mRightText.setOnClickListener(listener);

        // Back on the single-photo overlay returns to live preview and discards the shot. Next
        // sends the result only when no save is pending and no picture is being taken.
        singlePhotoPreviewView.setOnActionButtonClickListener(new SinglePhotoPreviewView.OnActionButtonClickListener() {
            @Override
            public void onBackClick() {
                resumePreview();
            }

            @Override
            public void onNextClick() {
                if (currentStatus == STATUS_PHOTO) {
                    if (mLock.get() == OFF && !isPicTaking) {
                        sendPhotoResult();
                    }
                }
            }
        });
    }

    /**
     * Returns from the single-photo overlay to live preview. The taken photos are deleted while
     * mNeedClearPhoto is still true; otherwise they are media-scanned. Their dates are cleared and
     * the preview restarted. Then a 250 ms crossfade fades the overlay out and the preview in, and
     * the overlay is removed from rootLayout only when its fade ends.
     */
    private void resumePreview() {
        deleteTempPhoto(false);
        if (mDates != null) mDates.clear();
        try {
            if (null != mCamera) {
                mCamera.startPreview();
            }
        } catch (Exception e) {

        }
        // Runs only while the overlay is attached. Exceptions from the animations are swallowed,
        // so a failure leaves the overlay in place.
        if (null != singlePhotoPreviewView && null != singlePhotoPreviewView.getParent()) {
            try {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(250L);
                alphaAnimation.setFillEnabled(false);
                alphaAnimation.setInterpolator(new LinearInterpolator());

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        singlePhotoPreviewView.clearAnimation();
                        rootLayout.removeView(singlePhotoPreviewView);

                    }
                });
                singlePhotoPreviewView.startAnimation(alphaAnimation);

                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation2.setDuration(250L);
                alphaAnimation2.setFillEnabled(false);
                alphaAnimation2.setInterpolator(new LinearInterpolator());

                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mPreview.clearAnimation();
                    }
                });
                mPreview.startAnimation(alphaAnimation2);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Ends the current segment. It sets the stopped status first, then stops and releases the
     * recorder, checks the file, records the segment in the three lists and relocks the camera.
     * avoidNull true, passed from onPause, also releases the camera.
     */
    private void stopMediaRecord(boolean avoidNull) {
        isRecording = false;
        isRecordStopping = true;

        if (totalTime >= RECORDING_TIME_MIN) {
            updateUI(STATUS_RECORD_STOPPED_BEYOND);
        } else {
            updateUI(STATUS_RECORD_STOPPED_UNDER);
        }

        if (null != mMediaRecorder) {
            // Errors raised while stopping are only logged, replacing any earlier listener.
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    BTLog.i(TAG, "----MediaRecorder error:" + what);
                }

            });
            mMediaRecorder.setPreviewDisplay(null);

            try {
                // A failed stop posts the stop-error dialog, whose handling clears
                // isRecordStopping and releases the recorder. recoverProgressView then drops the
                // last progress mark. The early return means the segment is never added to the
                // lists and the camera is not relocked here.
                mMediaRecorder.stop();
            } catch (RuntimeException stopException) {
                mHandler.sendEmptyMessage(MSG_STOP_MEDIARECORDER_ERROR);
                recoverProgressView();

                stopException.printStackTrace();
                return;
            }
        }

        releaseMediaRecorder();

        // A zero-length output file that deletes successfully shows the file error dialog, which
        // offers to exit. MSG_START_RECORD then reaches the handler, which has no action for it.
        // The segment is not recorded.
        if (curMediaPath != null) {
            File mediaSaved = new File(curMediaPath);

            if (mediaSaved.length() == 0) {
                if (mediaSaved.delete()) {
                    showErrorDlg(MSG_FILE_NOT_EXIST_ERROR);
                    mHandler.sendEmptyMessage(MSG_START_RECORD);
                    if (mCamera != null) {
                        mCamera.lock();
                    }
                    if (avoidNull) {
                        releaseCamera();
                    }
                    isRecordStopping = false;
                    return;
                }
            }
        }

        // A path already in the list is not added again, so stopping the same file twice keeps the
        // three lists the same length.
        if (!containsCurPath()) {
            currentVideoList.add(curMediaPath);
            videoOrientationList.add(orientationHint);
            isByFrontCameraList.add(mCameraId);
        }

        if (mCamera != null) {
            mCamera.lock();
        }

        if (avoidNull) {
            releaseCamera();
        }

        isRecordStopping = false;
    }

    /**
     * False when the list is null, so a destroyed list reads as not containing the path.
     */
    private boolean containsCurPath() {
        if (currentVideoList == null) {
            return false;
        }
        if (currentVideoList.contains(curMediaPath)) {
            return true;
        }
        return false;
    }

    /**
     * reset comes before release. The field is then nulled, so a second call does nothing. The
     * camera is relocked only when a recorder was actually released, and runtime exceptions are
     * only printed.
     */
    protected void releaseMediaRecorder() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;

                if (mCamera != null) {
                    mCamera.lock();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * view 0 comes from the left label or a rightward fling and switches photo mode to video; view
     * 1 comes from the right label or a leftward fling and switches video mode to photo. Each acts
     * only in STATUS_PREVIEW or STATUS_PHOTO and only when the center label shows the matching
     * mode, so taps during recording or after a stop are ignored.
     */
    private void doResult(int view) {
        switch (view) {
            case 0:// left
                if (mCenterText.getText().toString().equals(getResources().getString(R.string.photo))) {
                    switch (currentStatus) {
                        case STATUS_PREVIEW:
                        case STATUS_PHOTO:
                            // 拍照模式下已有照片或正在拍照时不切换
                            if (currentStatus == STATUS_PHOTO
                                    && ((null != mPhotoList && !mPhotoList.isEmpty()) || isPicTaking || mLock.get() != OFF)) {
                                break;
                            }

                            if (needPermissions == null) {
                                needPermissions = new ArrayList<>();
                            } else {
                                needPermissions.clear();
                            }
                            // noMore is reset so onPermissionsDenied may show its rationale dialog
                            // once for this request.
                            noMore = false;
                            needPermissions.add(cameraPm);
                            needPermissions.add(recorderPm);
                            // The returned list is treated as null when every permission is
                            // granted, and otherwise as the missing ones; a grant then arrives
                            // through onPermissionsAllGranted with REQUEST_CODE_VIDEO, which calls
                            // doRight.
                            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
                            if (needPermissions == null) {
                                // 均已授权
                                doRight();
                            } else {
                                // 向用户请求权限
                                BTDialogV2.showCommonDialog(
                                        this,
                                        R.string.base_str_prompt,
                                        R.string.base_permission_audio_tips,
                                        R.layout.bt_custom_hdialog,
                                        false,
                                        R.string.base_permission_next,
                                        0,
                                        new BTDialogV2.OnDlgClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                PermissionTool.requestPermissions(SimpleCameraActivity.this, REQUEST_CODE_VIDEO, needPermissions);
                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }
                                        }
                                );
                            }
                            break;
                    }
                }
                break;
            case 1:// right
                if (mCenterText.getText().toString().equals(getResources().getString(R.string.video))) {
                    switch (currentStatus) {
                        case STATUS_PREVIEW:
                        case STATUS_PHOTO:

                            if (needPermissions == null) {
                                needPermissions = new ArrayList<>();
                            } else {
                                needPermissions.clear();
                            }
                            noMore = false;
                            // Switching to photo mode needs only the camera, so audio is not
                            // requested here.
                            needPermissions.add(cameraPm);

                            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
                            if (needPermissions == null) {
                                // 均已授权
                                doLeft();
                            } else {
                                // 向用户请求权限
                                BTDialogV2.showCommonDialog(
                                        this,
                                        R.string.base_str_prompt,
                                        R.string.base_permission_camera_tips,
                                        R.layout.bt_custom_hdialog,
                                        false,
                                        R.string.base_permission_next,
                                        0,
                                        new BTDialogV2.OnDlgClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                PermissionTool.requestPermissions(SimpleCameraActivity.this, REQUEST_CODE_CAPTURE, needPermissions);
                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }
                                        }
                                );
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the UI into video mode: it relabels, fades the labels and dips the preview, sets
     * STATUS_PREVIEW, and resets camera zoom to 0. Pinch zoom only works in STATUS_PHOTO, so a
     * zoom level left from photo mode could not be undone in video mode.
     */
    private void doRight() {
        if (isFirstSwitch) {
            isFirstSwitch = false;
        }
        mLeftText.setVisibility(View.INVISIBLE);
        mCenterText.setText(getResources().getString(R.string.video));
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(30));
        mCenterText.setTextColor(bottomSwitchTextColorSel);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(26));
        mRightText.setTextColor(bottomSwitchTextColor);
        mRightText.setVisibility(View.VISIBLE);

        mRightText.startAnimation(animFadeIn);
        mLeftText.startAnimation(animFadeOut);
        mCenterText.startAnimation(animFadeIn);
        mPreview.startAnimation(previewHide);
        updateUI(STATUS_PREVIEW);
        // 取消放大
        if (null != mCamera) {
            try {
                Parameters parameters = mCamera.getParameters();
                parameters.setZoom(0);
                mCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the UI into photo mode and sets STATUS_PHOTO; zoom is left as it is, since pinch zoom
     * works again in this mode.
     */
    private void doLeft() {
        if (isFirstSwitch) {
            isFirstSwitch = false;
        }
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(26));
        mLeftText.setTextColor(bottomSwitchTextColor);
        mLeftText.setVisibility(View.VISIBLE);
        mCenterText.setTextColor(bottomSwitchTextColorSel);
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.scale(30));
        mCenterText.setText(getResources().getString(R.string.photo));
        mRightText.setVisibility(View.INVISIBLE);

        mLeftText.startAnimation(animFadeIn);
        mRightText.startAnimation(animFadeOut);
        mCenterText.startAnimation(animFadeIn);
        mPreview.startAnimation(previewHide);

        updateUI(STATUS_PHOTO);
    }

    private int mCurrentOrientation;

    /**
     * ORIENTATION_UNKNOWN readings are skipped. Other readings are snapped by
     * CameraHelper.roundOrientation against the current value, and the result rotates the top bar,
     * bottom bar and thumbnail on every callback.
     */
    private void startOrientationChangeListener() {
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                int newOrientation = CameraHelper.roundOrientation(orientation, mCurrentOrientation);
                if (newOrientation != mCurrentOrientation) {
                    mCurrentOrientation = newOrientation;
                }

                if (cameraTopBar != null) {
                    cameraTopBar.setOrientation(mCurrentOrientation, true);
                }
                if (cameraBottomBar != null) {
                    cameraBottomBar.setOrientation(mCurrentOrientation, true);
                }
                if (mThumbLayout != null) {
                    mThumbLayout.setOrientation(mCurrentOrientation, true);
                }
            }
        };

        mOrientationEventListener.enable();
    }

    private OrientationEventListener mOrientationEventListener;

    Point displayPt = new Point();
    Rect previewRect = new Rect();
    private FocusView mFocusView;
    private CaptureSwitch captureSwitch;

    /**
     * A fling is consumed but ignored when the mode can't change. Otherwise the sign of the
     * horizontal travel picks the direction, and zero travel does nothing.
     */
    private GestureDetector.OnGestureListener onGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!canChangeType) {
                return true;
            }

            if (null != e1 && null != e2) {
                float x = e2.getX() - e1.getX();
                if (x > 0) {
                    doResult(0);
                } else if (x < 0) {
                    doResult(1);
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mFocusAdaptor != null) {
                int x = (int)e.getX();
                int y = (int)e.getY();
                int cameraTopBarHeight = cameraTopBar.getHeight();
                int cameraBottomBarHeight = cameraBottomBar.getHeight();
                // Taps on the top bar or inside the bottom bar's band don't move focus. For
                // example, with a 1920 display and a 348 bottom bar, any y above 1572 is ignored.
                if (y < cameraTopBarHeight || y > displayPt.y - cameraBottomBarHeight) {
                    return true;
                }
                mFocusAdaptor.touchToFocus(x, y);
            }

            return true;
        }
    };

    /**
     * The overlay, when attached, takes default handling. Two or more fingers zoom only in photo
     * mode and otherwise return false. A single finger goes to the gesture detector for flings and
     * tap-to-focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (null != singlePhotoPreviewView && null != singlePhotoPreviewView.getParent()) {
            return super.onTouchEvent(motionEvent);
        }
        if (motionEvent.getPointerCount() > 1) { // 多点触控的方法
            if(STATUS_PHOTO == currentStatus) {
                switch (motionEvent.getActionMasked()) {
                    // 手指压下屏幕
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mDist = getFingerSpacing(motionEvent);
                        break;
                    // 手指在屏幕上移动，调整缩放
                    case MotionEvent.ACTION_MOVE:
                        if (null != mCamera) {
                            Parameters parameters = mCamera.getParameters();
                            if (parameters != null && parameters.isZoomSupported()) {
                                // Autofocus is cancelled before each zoom step so a running focus
                                // cycle does not compete with the zoom change.
                                mCamera.cancelAutoFocus();
                                handleZoom(motionEvent, parameters);
                            }
                        }
                        break;
                }
                return true;
            }
        } else { // 单点触摸操作
            return gestureDetector.onTouchEvent(motionEvent);
        }

        return false;
    }

    /**
     * 设置放大缩小
     */
    private void handleZoom(MotionEvent event, Parameters params) {

        if(null == params || null == event) {
            return;
        }

        try {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            float newDist = getFingerSpacing(event);
            if (newDist > mDist) {
                // 不能超过，最大缩放值
                if (zoom < maxZoom)
                    zoom++;
            } else if (newDist < mDist) {
                // 不能小于0，不然就负了
                if (zoom > 0)
                    zoom--;
            }
            mDist = newDist;
            params.setZoom(zoom);
            mCamera.setParameters(params);
        } catch (RuntimeException r) {
            r.printStackTrace();
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1; callers reach it only with at least two
     * pointers down.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 点击监听
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AopLog.autoLog(v);
            int id = v.getId();
            if (id == R.id.btn_camera_close) {// 退出
                finish();
            } else if (id == R.id.btn_camera_switch) {// 摄像头切换
                switchCamera();
            } else if (id == R.id.btn_camera_next) {// 下一步
                if (currentStatus == STATUS_PHOTO) {
                    if (mLock.get() == OFF && !isPicTaking) {
                        sendPhotoResult();
                    }
                } else {
                    if (isRecording) {
                        stopMediaRecord(false);
                    } else if (!isSaving) {
                        sendVideoResult();
                    }
                }
            } else if (id == R.id.left) {
                doResult(0);
            } else if (id == R.id.right) {
                doResult(1);
            }
        }
    };

    /**
     * needPermissions starts with what onCreate lists, and each check replaces it with just the
     * still-missing permissions.
     */
    private List<PermissionObj> needPermissions;
    PermissionObj cameraPm;
    PermissionObj recorderPm;

    /**
     * A full grant from the onResume dialog opens the camera. isInResume is then cleared so a
     * later grant does not reopen it. Mode-switch grants carry out the pending switch.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsAllGranted(requestCode, grantedPermissions);
        if (requestCode == REQUEST_CODE_CHECK_PERMISSION && isInResume) {
            doNext();
            isInResume = false;
        }

        if (requestCode == REQUEST_CODE_CAPTURE) {
            doLeft();
        }
        if (requestCode == REQUEST_CODE_VIDEO) {
            doRight();
        }
    }

    /**
     * A partial grant from the onResume dialog still opens the camera when CAMERA is among those
     * granted, even if audio was refused.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        if (requestCode == REQUEST_CODE_CHECK_PERMISSION && isInResume && PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
            resumeCamera();
        }
    }

    /**
     * The rationale dialog shows at most once per request, since noMore blocks repeats until
     * doResult resets it. It is skipped when the user chose never to be asked again or nothing is
     * missing any more.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions, boolean never) {
        super.onPermissionsDenied(requestCode, deniedPermissions, never);
        if (needPermissions == null || needPermissions.isEmpty()) {
            return;
        }

        needPermissions = PermissionTool.checkPermissions(this, needPermissions);

        if (needPermissions != null && !never && !noMore) {
            PermissionTool.showRationalesDialog(this, requestCode, needPermissions, true);
            noMore = true;
        }
    }

    /**
     * needCheck limits the permission dialog to the first onResume. isInResume marks that the
     * pending request came from that dialog.
     */
    private boolean needCheck = true;
    private boolean isInResume = false;
    private boolean noMore = false;

    private void doNext() {
        resumeCamera();
    }

    /**
     * Tries to open the camera twice. On success it builds the focus adaptor; on failure it posts
     * the camera error dialog. If a camera exists, the preview is attached to the texture and
     * started. When the texture is not yet available, getSurfaceTexture is null and
     * onSurfaceTextureAvailable attaches it later.
     */
    private void resumeCamera() {
        boolean ret = prepareCamera(mCameraId, true);
        if (!ret) {
            ret = prepareCamera(mCameraId, false);
        }
        if (ret) {
            initFocusAdaptor();
        } else {
            Message msg = new Message();
            msg.what = MSG_START_CAMERA_ERROR;
            mHandler.sendMessage(msg);
        }
        if (mCamera != null) {
            try {
                if (null != mPreview) {
                    mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
                }
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the camera directly when all permissions are held. On the first resume with some
     * missing, it still opens the camera if CAMERA alone is granted, then asks for the rest. Later
     * resumes with permissions still missing open nothing. It also re-enables orientation tracking
     * and clears isPicTaking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needPermissions != null) {
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        }
        if (needPermissions == null) {
            // 均已授权
            doNext();
        } else {
            if (needCheck) {
                isInResume = true;
                if (PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)) {
                    resumeCamera();
                }

                BTDialogV2.showCommonDialog(
                        this,
                        R.string.base_str_prompt,
                        R.string.base_permission_camera_tips,
                        R.layout.bt_custom_hdialog,
                        false,
                        R.string.base_permission_next,
                        0,
                        new BTDialogV2.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                PermissionTool.requestPermissions(SimpleCameraActivity.this, REQUEST_CODE_CHECK_PERMISSION, needPermissions);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }
                );
            }
        }
        needCheck = false;

        if (null != mOrientationEventListener) {
            mOrientationEventListener.enable();
        }
        isPicTaking = false;
    }

    /**
     * Mid-recording, the segment is closed with avoidNull true so the camera is released too. The
     * status is set first, so the same updateUI call inside stopMediaRecord returns early.
     * Otherwise the preview stops, the camera is released and focus handling is torn down, so
     * onResume must reopen all of it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 当前处于录制状态
        if (currentStatus == STATUS_RECORDING) {
            if (totalTime >= RECORDING_TIME_MIN) {
                updateUI(STATUS_RECORD_STOPPED_BEYOND);
            } else {
                updateUI(STATUS_RECORD_STOPPED_UNDER);
            }

            stopMediaRecord(true);
        } else {
            if (mCamera != null) {
                mCamera.stopPreview();
                releaseCamera();
            }
            if (mFocusAdaptor != null) {
                mFocusAdaptor.uninit();
            }
        }
        if (null != mOrientationEventListener) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Nulls the field after release so later checks for a camera see none.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private BroadcastReceiver deleteReceiver;

    /**
     * Deletes or media-scans taken photos, removes the temp video folder and drops the three
     * segment lists. It then releases the recorder, camera and focus adaptor and unregisters
     * deleteReceiver if set. Photo files are kept only when a result was sent, because
     * sendPhotoResult clears mNeedClearPhoto.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTempPhoto(true);
        if (mDates != null) {
            mDates.clear();
            mDates = null;
        }
        deleteTempFolder();
        if (currentVideoList != null) {
            currentVideoList.clear();
            currentVideoList = null;
        }
        if (videoOrientationList != null) {
            videoOrientationList.clear();
            videoOrientationList = null;
        }
        if (isByFrontCameraList != null) {
            isByFrontCameraList.clear();
            isByFrontCameraList = null;
        }

        releaseMediaRecorder();
        releaseCamera();

        if (mFocusAdaptor != null) {
            mFocusAdaptor.uninit();
        }

        if (null != mPreview) {
            mPreview.clearAnimation();
        }
        if (null != singlePhotoPreviewView) {
            singlePhotoPreviewView.clearAnimation();
        }

        if (deleteReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(deleteReceiver);
            deleteReceiver = null;
        }
    }

    /**
     * Deletes FileConfig.VIDEO_CAPTURE_TEMP_DIR on a new background thread, so onDestroy does not
     * wait for it.
     */
    private void deleteTempFolder() {
        new Thread() {
            public void run() {
                File f = new File(FileConfig.VIDEO_CAPTURE_TEMP_DIR);
                BTFileUtils.deleteFolder(f);
            }
        }.start();
    }

    /**
     * Works on a background thread. While mNeedClearPhoto is true each photo file is deleted;
     * after a result was sent each is passed to a system media scan instead. The list is cleared
     * either way, and toNull also drops it. Exceptions inside the thread are swallowed.
     */
    private void deleteTempPhoto(boolean toNull) {
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            if (mNeedClearPhoto) {
                new Thread() {
                    public void run() {
                        try {
                            for (int i = 0; i < mPhotoList.size(); i++) {
                                BTFileUtils.deleteFile(mPhotoList.get(i));
                            }
                            mPhotoList.clear();
                            if (toNull) {
                                mPhotoList = null;
                            }
                        }  catch (Exception e) {
                        }
                    }

                }.start();
            } else {
                new Thread() {
                    public void run() {
                        try {
                            for (int i = 0; i < mPhotoList.size(); i++) {
                                BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(new File(mPhotoList.get(i)));
                            }
                            mPhotoList.clear();
                            if (toNull) {
                                mPhotoList = null;
                            }
                        }  catch (Exception e) {
                        }
                    }

                }.start();
            }
        }
    }

    /**
     * MSG_START_CAMERA_ERROR, MSG_START_MEDIARECORDER_ERROR and MSG_FILE_NOT_EXIST_ERROR offer to
     * leave with RESULT_CANCELED. MSG_STOP_MEDIARECORDER_ERROR only informs the user, clears
     * isRecordStopping and releases the recorder.
     */
    private void showErrorDlg(int type) {
        switch (type) {
            case MSG_START_CAMERA_ERROR:
                BTDialogV2.OnDlgClickListener listener2 = new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        releaseMediaRecorder();
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BTDialogV2.showCommonDialog(this, R.string.camera_error, R.string.camera_exit_msg, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, listener2);
                break;
            case MSG_START_MEDIARECORDER_ERROR:
                BTDialogV2.OnDlgClickListener listener3 = new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        releaseMediaRecorder();
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BTDialogV2.showCommonDialog(this, R.string.capture_error,R.string.capture_exit_msg, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, listener3);
                break;
            case MSG_STOP_MEDIARECORDER_ERROR:
                BTDialogV2.OnDlgClickListener listener4 = new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // do nothing
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BTDialogV2.showCommonDialog(this, R.string.record_error ,R.string.record_too_short, R.layout.bt_custom_hdialog,true, R.string.base_confirm, 0, listener4);
                isRecordStopping = false;
                releaseMediaRecorder();
                break;
            case MSG_FILE_NOT_EXIST_ERROR:
                BTDialogV2.OnDlgClickListener listener5 = new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        releaseMediaRecorder();
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };
                BTDialogV2.showCommonDialog(this, R.string.record_error,R.string.error_msg_video_not_exist, R.layout.bt_custom_hdialog, false, R.string.base_confirm, 0, listener5);
                break;
            default:
                break;
        }
    }

    /**
     * Confirming releases the recorder, camera and focus adaptor and leaves with RESULT_CANCELED;
     * cancelling keeps the session. onKeyUp uses it when back is pressed with photos or segments
     * still unsent.
     */
    private void showBackPmtDlg(int resid) {
        BTDialogV2.OnDlgClickListener listener2 = new BTDialogV2.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                releaseMediaRecorder();

                releaseCamera();
                if (mFocusAdaptor != null) {
                    mFocusAdaptor.uninit();
                }

                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        };
        BTDialogV2.showCommonDialog(this,R.string.base_str_prompt, resid, R.layout.bt_custom_hdialog, true, R.string.base_confirm, R.string.base_str_cancel, listener2);
    }

    /**
     * Picks the supported preview size with the largest area that passes the mode's ratio filter.
     * For example, with 1920x1080, 1440x1080 and 640x480 in MATCH_PARENT mode, it returns
     * 1440x1080. When nothing passes, index 0 is returned. mCamera must be open.
     */
    private Size getMaxSupportedPreviewSize(int mode) {
        float ratio = 0.00f;
        Size size = null;
        Parameters parameters = mCamera.getParameters();
        final List<Size> sizeList = parameters.getSupportedPreviewSizes();
        int maxArreadIndex = 0;
        int maxPreviewArread = 0;
        for (int i = 0; i < sizeList.size(); i++) {
            if (mode == RATIO_MATCH_PARENT) {
                ratio = 0.75f;
                if (sizeList.get(i).height * 1.0f / sizeList.get(i).width == ratio) {
                    if (sizeList.get(i).width * sizeList.get(i).height > maxPreviewArread) {
                        maxArreadIndex = i;
                        maxPreviewArread = sizeList.get(i).width * sizeList.get(i).height;
                    }
                }
            } else {
                ratio = 0.5625f;
                // 仅 16:9 模式限定比例
                if (mode != RATIO_16_9 || sizeList.get(i).height * 1.0f / sizeList.get(i).width == ratio) {
                    if (sizeList.get(i).width * sizeList.get(i).height > maxPreviewArread) {
                        maxArreadIndex = i;
                        maxPreviewArread = sizeList.get(i).width * sizeList.get(i).height;
                    }
                }
            }
        }

        size = sizeList.get(maxArreadIndex);
        return size;
    }

    /**
     * Among supported picture sizes that pass the ratio filter and stay within 3,145,728 pixels,
     * an exact 2048x1536 is returned at once. Otherwise the index comes from the area-difference
     * comparisons below, and when no size qualifies, for example only 4000x3000 at 12,000,000
     * pixels, it falls back to getMaxSupportedPictureSize.
     */
    private Size getNearestPictureSize(int mode, int width, int height) {
        float ratio = 0.00f;
        int index = -1;
        Size size = null;
        int difference = 0;
        Parameters parameters = mCamera.getParameters();
        final List<Size> sizeList = parameters.getSupportedPictureSizes();

        for (int i = 0; i < sizeList.size(); i++) {
            int _w = sizeList.get(i).width;
            int _h = sizeList.get(i).height;
            boolean matched;
            if (mode == RATIO_MATCH_PARENT) {
                ratio = 0.75f;
                matched = _h * 1.0f / _w == ratio;
            } else {
                ratio = 0.5625f;
                // 仅 16:9 模式限定比例
                matched = mode != RATIO_16_9 || _h * 1.0f / _w == ratio;
            }
            if (matched) {
                if ((_w * _h) <= 3145728) {
                    if (_w == PREFER_PHOTO_WIDTH && PREFER_PHOTO_HEIGHT == _h) {
                        return sizeList.get(i);
                    }
                    int temp = width * height - _w * _h;
                    if (Math.abs(temp) < difference) {
                        difference = temp;
                        index = i;
                    }
                    if (difference == 0) {
                        difference = temp;
                        index = i;
                    }
                }
            }
        }
        if (index > -1) {
            size = sizeList.get(index);
        } else {
            size = getMaxSupportedPictureSize(mode);
        }
        return size;
    }

    /**
     * Same largest-area selection as the preview picker, but over picture sizes; with no ratio
     * match it returns the first listed size.
     */
    private Size getMaxSupportedPictureSize(int mode) {
        float ratio = 0.00f;
        Size size = null;
        Parameters parameters = mCamera.getParameters();
        final List<Size> sizeList = parameters.getSupportedPictureSizes();
        int maxArreadIndex = 0;
        int maxPictureArread = 0;
        for (int i = 0; i < sizeList.size(); i++) {
            if (mode == RATIO_MATCH_PARENT) {
                ratio = 0.75f;
                if (sizeList.get(i).height * 1.0f / sizeList.get(i).width == ratio) {
                    if (sizeList.get(i).width * sizeList.get(i).height > maxPictureArread) {
                        maxArreadIndex = i;
                        maxPictureArread = sizeList.get(i).width * sizeList.get(i).height;
                    }
                }
            } else {
                ratio = 0.5625f;
                // 仅 16:9 模式限定比例
                if (mode != RATIO_16_9 || sizeList.get(i).height * 1.0f / sizeList.get(i).width == ratio) {
                    if (sizeList.get(i).width * sizeList.get(i).height > maxPictureArread) {
                        maxArreadIndex = i;
                        maxPictureArread = sizeList.get(i).width * sizeList.get(i).height;
                    }
                }
            }
        }
        size = sizeList.get(maxArreadIndex);
        return size;
    }

    private boolean isSwitching = false;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Refuses while the focus view is showing, a switch is already running, or a picture is being
     * taken. Otherwise it tears down focus and the camera, flips between back and front, and
     * discards all recorded segments from the three lists. It then reopens with one retry and
     * reattaches the preview, returning false if opening failed.
     */
    private boolean switchCamera() {
        //判断FocusView是否显示
        if (mFocusView != null && mFocusView.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (isSwitching || isPicTaking) {
            return false;
        }

        isSwitching = true;

        if (mFocusAdaptor != null) {
            mFocusAdaptor.uninit();
            mFocusAdaptor = null;
        }

        if (null != mCamera) {
            mCamera.stopPreview();
            releaseCamera();
        }
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (currentVideoList != null) {
                currentVideoList.clear();
            }
            if (videoOrientationList != null) {
                videoOrientationList.clear();
            }
            if (isByFrontCameraList != null) {
                isByFrontCameraList.clear();
            }
        } else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            if (currentVideoList != null) {
                currentVideoList.clear();
            }
            if (videoOrientationList != null) {
                videoOrientationList.clear();
            }
            if (isByFrontCameraList != null) {
                isByFrontCameraList.clear();
            }
        }
        boolean ret = prepareCamera(mCameraId, true);
        //开启失败时重试一次
        if (!ret) {
            ret = prepareCamera(mCameraId, false);
        }
        if (ret) {
            initFocusAdaptor();

            try {
                mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isSwitching = false;
        return ret;
    }

    /**
     * Always releases the previous camera first. It then opens the given id, applies the 4:3
     * preview size, the nearest picture size, continuous-picture or else auto focus, and auto
     * antibanding. A runtime exception while configuring releases the camera and returns false.
     * mCameraId is set before the null check, so it holds the requested id even on failure.
     */
    private boolean prepareCamera(int cameraId, boolean matchRatio) {
        releaseCamera();
        mCamera = CameraHelper.getDefaultCamera(cameraId);
        mCameraId = cameraId;

        if (mCamera == null) {
            return false;
        }

        try {
            Parameters parameters = mCamera.getParameters();
            // Preview and picture sizes both use the 4:3 filter, matching the 4:3 preview height
            // set in initUI.
            mPreviewSize = getMaxSupportedPreviewSize(RATIO_MATCH_PARENT);
            if (mPreviewSize == null) {
                mPreviewSize = parameters.getPreviewSize();
            }
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mPictureSize = getNearestPictureSize(RATIO_MATCH_PARENT, PREFER_PHOTO_WIDTH, PREFER_PHOTO_HEIGHT);
            if (mPictureSize == null) {
                mPictureSize = parameters.getPictureSize();
            }
            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);

            // 设置对焦
            String mfameFocusMode = null;
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (null != supportedFocusModes) {
                if (supportedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mfameFocusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                } else if (supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                    mfameFocusMode = Parameters.FOCUS_MODE_AUTO;
                }
            }
            if (null != mfameFocusMode) {
                parameters.setFocusMode(mfameFocusMode);
            }
            List<String> antibandingList = parameters.getSupportedAntibanding();
            if(antibandingList != null && !antibandingList.isEmpty()) {
                if (antibandingList.contains(Parameters.ANTIBANDING_AUTO)) {
                    parameters.setAntibanding(Parameters.ANTIBANDING_AUTO);
                }
            }
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            mCamera.release();
            mCamera = null;
            return false;
        }

        // Error code 2 is ignored. Any other camera error, unless the activity is finishing, shows
        // a dialog whose confirm leaves with RESULT_CANCELED.
        mCamera.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int i, Camera camera) {
                if (i == 2) {
                    // do nothing
                    return;
                }

                if (!SimpleCameraActivity.this.isFinishing()) {
                    BTDialogV2.OnDlgClickListener listener = new BTDialogV2.OnDlgClickListener() {

                        @Override
                        public void onPositiveClick() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    };
                    BTDialogV2.showCommonDialog(SimpleCameraActivity.this, R.string.camera_error, R.string.camera_exit_msg, R.layout.bt_custom_hdialog, true, R.string.base_confirm, 0, listener);
                }
            }
        });

        setCameraDisplayOrientation(display.getRotation());

        return true;
    }

    private boolean mNeedClearPhoto = true;

    private boolean mIsMultiSelect = true;


    /**
     * Converts the display rotation to degrees and combines it with the sensor's mounting angle.
     * Back camera: (orientation - degrees + 360) % 360, so 90 at rotation 0 gives 90. Front
     * camera: mirrored, so 270 at rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
     * 90.
     */
    private int setCameraDisplayOrientation(int rotation) {
        CameraInfo info = new CameraInfo();
        int result;

        Camera.getCameraInfo(mCameraId, info);
        //获取当前屏幕旋转的角度
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (mCameraId == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
        return result;
    }

    /**
     * Created on the main thread with the activity, so SaveSyncTask's background posts are handled
     * here, where views may be touched.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_START_RECORD:

                    break;
                case MSG_START_MEDIARECORDER_ERROR:

                    break;
                case MSG_STOP_MEDIARECORDER_ERROR:

                    break;
                // Stops the preview and lays the saved bitmap over the whole root layout;
                // resumePreview later removes it and restarts the preview.
                case MSG_AUTO_STOP_SHOW_SINGLE_PIC: {
                    try {
                        if (null != mCamera) {
                            mCamera.stopPreview();
                        }
                        Bitmap bitmap = (Bitmap)msg.obj;
                        singlePhotoPreviewView.setPhotoBitmap(bitmap);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rootLayout.addView(singlePhotoPreviewView, rlp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // After a saved photo, hides the capture switch and shows the next button and
                // thumbnail. The counter reads size/max, for example "2/9", and the last saved
                // file becomes the thumbnail image.
                case MSG_AUTO_STOP_PHOTO_RECORD: {
                    if (captureSwitch.getVisibility() == View.VISIBLE) {
                        captureSwitch.setVisibility(View.INVISIBLE);
                    }
                    if (brIndicator.getVisibility() != View.VISIBLE) {
                        brIndicator.setEnabled(true);
                        brIndicator.setVisibility(View.VISIBLE);
                    }

                    if (mThumbLayout.getVisibility() != View.VISIBLE) {
                        mThumbLayout.setVisibility(View.VISIBLE);
                    }
                    mBtmThumbTv.setText(mPhotoList.size() + "/" + mMaxPhotoCount);
                    Uri uri = Uri.fromFile(new File((String)msg.obj));
                    mBtmThumbIv.setImageURI(uri);
                    break;
                }

                case MSG_AUTO_STOP_VIDEO_RECORD:
                default:
                    break;
            }

            // Every message ends here, whatever case ran above. Only the four error messages have a
            // dialog in showErrorDlg; the others fall to its default and show nothing.
            showErrorDlg(msg.what);
        }
    };

    /**
     * Caps the total at mMaxDuration and splits it into minutes and seconds with two-digit
     * padding. For example, 65,000 ms gives "01:05". With the default 180,000 ms cap, minutes
     * never exceed 3.
     */
    private void updateRecordingTime() {
        long curTime = totalTime > mMaxDuration ? mMaxDuration : totalTime;
        long seconds = curTime / 1000;
        long minutes = seconds / 60;
        String text = null;

        seconds %= 60;
        if (minutes < 10) {
            text = "0" + minutes;
        } else if (minutes < 60) {
            text = "" + minutes;
        }

        if (seconds < 10) {
            text += ":0" + seconds;
        } else if (seconds < 60) {
            text += ":" + seconds;
        }

        if (!TextUtils.isEmpty(text)) {

        }
    }

    /**
     * Records a back press that began on this screen, so onKeyUp acts only on a matching down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mKeyDown = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A back release without a recorded press goes straight to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mKeyDown) {
                mKeyDown = false;
            } else {
                return super.onKeyUp(keyCode, event);
            }

            // Priority on back: close the single-photo overlay; else confirm before discarding
            // photos; else confirm before discarding segments; else default back handling.
            if (null != singlePhotoPreviewView && null != singlePhotoPreviewView.getParent()) {
                resumePreview();
                return true;
            } else if (mPhotoList != null && !mPhotoList.isEmpty()) { // 有已拍摄的照片
                showBackPmtDlg(R.string.camera_photo_back_prompt);
                return true;
            } else if (currentVideoList != null && !currentVideoList.isEmpty()) {
                showBackPmtDlg(R.string.camera_video_back_prompt);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private boolean mShouldSinglePreview = false;
    private SinglePhotoPreviewView singlePhotoPreviewView;

    /**
     * Clears mNeedClearPhoto so the files survive onDestroy and are media-scanned instead.
     * Multi-select returns arrays of paths, dates and sizes. Single-select with max above 1 also
     * returns arrays and flags multi_sel true. Otherwise only the first photo's path, date and
     * size are returned, each skipped when missing.
     */
    private void sendPhotoResult() {
        mNeedClearPhoto = false;
        Intent intent = new Intent();
        initWidthAndHeight();
        if (mIsMultiSelect) {
            intent.putExtra("filename", mPhotoList);
            intent.putExtra("filedate", convertDates());
            intent.putExtra("width", mWidths);
            intent.putExtra("height", mHeights);
        } else {
            if (mMaxPhotoCount > 1) {
                intent.putExtra("filename", mPhotoList);
                intent.putExtra("filedate", convertDates());
                intent.putExtra("width", mWidths);
                intent.putExtra("height", mHeights);
                intent.putExtra("media_type", 1);
                intent.putExtra("multi_sel", true);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }

            if (null != mPhotoList && !mPhotoList.isEmpty()) {
                intent.putExtra("filename", mPhotoList.get(0));
            }
            if (null != mDates && !mDates.isEmpty() && null != mPhotoList && !mPhotoList.isEmpty()) {
                intent.putExtra("filedate", mDates.get(mPhotoList.get(0)));
            }
            if (null != mWidths && mWidths.length > 0) {
                intent.putExtra("width", mWidths[0]);
            }
            if (null != mHeights && mHeights.length > 0) {
                intent.putExtra("height", mHeights[0]);
            }

        }
        intent.putExtra("media_type", 1);
        intent.putExtra("multi_sel", mIsMultiSelect);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a date array parallel to mPhotoList. A path with no entry in mDates throws on
     * unboxing null; that is caught, leaving 0 at that index. Returns null for an empty list.
     */
    private long[] convertDates() {
        long[] dates = null;
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            dates = new long[mPhotoList.size()];
            for (int i = 0; i < mPhotoList.size(); i++) {
                String name = mPhotoList.get(i);
                if (!TextUtils.isEmpty(name)) {
                    try {
                        dates[i] = mDates.get(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dates;
    }

    /**
     * Every entry takes the current mPictureSize, the size SaveSyncTask's images were requested
     * at, rather than reading each file.
     */
    private void initWidthAndHeight() {
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            mWidths = new int[mPhotoList.size()];
            mHeights = new int[mPhotoList.size()];
            for (int i = 0; i < mPhotoList.size(); i++) {
                mWidths[i] = mPictureSize.width;
                mHeights[i] = mPictureSize.height;
            }
        }
    }

    /**
     * Runs on an AsyncTask background thread. It rotates, and for the front camera flips, the JPEG
     * bytes, saves them, and adds the path while under mMaxPhotoCount, or deletes the file when
     * full. It then posts to mHandler for the UI. Back camera at orientation 90 rotates (90 + 90)
     * % 360 = 180; front at 270 rotates (270 - 270) % 360 = 0.
     */
    private class SaveSyncTask extends AsyncTask<Object, Object, Integer> {

        private byte[] data;
        SaveSyncTask(byte[] data) {
            this.data = data;
        }
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                int rotate = (mCurrentOrientation + 90) % 360;
                BitmapUtils.Direction direction = BitmapUtils.Direction.NONE;
                if (mCameraId ==  CameraInfo.CAMERA_FACING_FRONT) {
                    rotate = (mCurrentOrientation - 270) % 360;
                    if (mCurrentOrientation == 90 || mCurrentOrientation == 270) {
                        direction = BitmapUtils.Direction.HORIZONTAL;
                    } else if (mCurrentOrientation == 0 || mCurrentOrientation == 180) {
                        direction = BitmapUtils.Direction.VERTICAL;
                    }
                }
                BTBitmapUtils.BitmapSaveResult result = BTBitmapUtils.saveJPGForClass(data, rotate, direction, null, 0, 0, -1, -1);
                if (result == null) {
                    return 1;
                }
                String path = result.path;
                if (path != null && new File(path).exists()) {
                    if (mPhotoList == null) {
                        mPhotoList = new ArrayList<String>();
                    }
                    // Once full, further shots are deleted and MSG_AUTO_STOP_VIDEO_RECORD is
                    // posted, which the handler does nothing with.
                    if (mPhotoList.size() < mMaxPhotoCount) {
                        mPhotoList.add(path);
                        mDates.put(path, System.currentTimeMillis());
                        if (mMaxPhotoCount == 1 && mShouldSinglePreview) {
                            Message msg = new Message();
                            msg.what = MSG_AUTO_STOP_SHOW_SINGLE_PIC;
                            msg.obj = result.bitmap;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_AUTO_STOP_PHOTO_RECORD;
                            msg.obj = path;
                            mHandler.sendMessage(msg);
                        }

                    } else {
                        BTFileUtils.deleteFile(path);
                        Message msg = new Message();
                        msg.what = MSG_AUTO_STOP_VIDEO_RECORD;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // A missing saved file posts the recorder start-error dialog, which offers to
                    // leave with RESULT_CANCELED.
                    Message msg = new Message();
                    msg.what = MSG_START_MEDIARECORDER_ERROR;
                    mHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            } finally {
                // Pairs with the increment in onPictureTaken and runs on every path, returns and
                // exceptions included, so mLock falls back to OFF once all saves end.
                SimpleCameraActivity.this.mLock.getAndDecrement();
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer errorType) {}
    }

    /**
     * With recorded segments, it marks saving, which blocks repeat taps on next, and shows a
     * waiting dialog. With none, it leaves with RESULT_CANCELED.
     */
    private void sendVideoResult() {
        if (currentVideoList != null && !currentVideoList.isEmpty()) {
            isSaving = true;
            showBTWaittingDialog(false);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    private boolean isSaving;
    private Thread mConcatThread = null;

    /**
     * A photo result replaces mPhotoList with the returned "gson_list" and refreshes the
     * thumbnail; a successful video result finishes this screen with result 255.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LAUNCH_RESULT_TAKEN_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            } else {
                if (data != null) {
                    mPhotoList = data.getStringArrayListExtra("gson_list");
                    updateThumbPreview();
                }
            }

        } else if (requestCode == LAUNCH_RESULT_RECORD_VIDEO) {
            if (resultCode == RESULT_OK) {
                setResult(255);
                finish();
            }
        }
    }

    /**
     * Shows the newest photo and count; an empty or null list hides the thumbnail and next button
     * and brings the capture switch back.
     */
    private void updateThumbPreview() {
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            String path = mPhotoList.get(mPhotoList.size() - 1);
            Uri uri = Uri.fromFile(new File(path));
            mBtmThumbIv.setImageURI(uri);
            mBtmThumbTv.setText(mPhotoList.size() + "/" + mMaxPhotoCount);
        } else {
            mThumbLayout.setVisibility(View.INVISIBLE);
            if (brIndicator.getVisibility() == View.VISIBLE) {
                brIndicator.setVisibility(View.INVISIBLE);
            }
            if (captureSwitch.getVisibility() != View.VISIBLE) {
                captureSwitch.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The camera may open in onResume before the texture exists, so it is attached here as well.
     * An IOException from setPreviewTexture is ignored and startPreview still runs; a runtime
     * failure posts the camera error dialog.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        try {
            if (null != mCamera) {
                try {
                    mCamera.setPreviewTexture(surfaceTexture);
                } catch (IOException t) {
                }
                mCamera.startPreview();
            }
        } catch (RuntimeException t) {
            Message msg = new Message();
            msg.what = MSG_START_CAMERA_ERROR;
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Returning false keeps the TextureView from releasing the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

    }

    /**
     * Runs once per preview frame while a segment records. The total is the time since firstTime
     * minus accumulated pauses. The next button enables at the minimum, and recording stops on
     * reaching mMaxDuration.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (recording && rec) {// 如果正在录制
            totalTime = (System.currentTimeMillis() - firstTime - pausedTime - FRAME_INTERVAL);

            if (totalTime >= RECORDING_TIME_MIN) {
                brIndicator.setEnabled(true);
            }

            updateRecordingTime();

            if (totalTime >= mMaxDuration) {
                stopMediaRecord(false);
            }
        }
    }

    /**
     * Drops the last progress mark after a failed stop and takes the new last mark as totalTime.
     * pausedTime grows by the returned value minus that total, so the next frame's clock continues
     * from the restored point. With no segments left, it returns to STATUS_PREVIEW directly
     * instead of through updateUI.
     */
    private void recoverProgressView() {
        if (progressView != null) {
            long newLastProgress = progressView.removeLastProgress();
            totalTime = progressView.getLastProgress();
            pausedTime += (newLastProgress - totalTime - FRAME_INTERVAL);
            updateRecordingTime();
            if (totalTime < RECORDING_TIME_MIN) {
                brIndicator.setVisibility(View.GONE);
            }
        }

        if (currentVideoList == null || currentVideoList.isEmpty()) {
            blIndicator.setVisibility(View.INVISIBLE);
            recording = false;
            currentStatus = STATUS_PREVIEW;
            resetCameraBottomBarUI(currentStatus);
        }
    }

    /**
     * Applies the button visibility and enabled state for a status. During recording, the close
     * and switch buttons hide and next enables only past the minimum. STATUS_PREVIEW re-checks the
     * camera count before showing the switch button.
     */
    protected void resetCameraBottomBarUI(int type) {
        switch (type) {
            case STATUS_PREVIEW:
                blIndicator.setVisibility(View.VISIBLE);
                blIndicator.setEnabled(false);
                mThumbLayout.setVisibility(View.GONE);
                brIndicator.setVisibility(View.VISIBLE);
                brIndicator.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                captureSwitch.setVisibility(View.VISIBLE);
                try {
                    topRightIndicator.setVisibility(Camera.getNumberOfCameras() < 2 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    topRightIndicator.setVisibility(View.GONE);
                }
                break;
            case STATUS_PHOTO:
                blIndicator.setVisibility(View.GONE);
                mThumbLayout.setVisibility(View.GONE);
                brIndicator.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                captureSwitch.setVisibility(View.VISIBLE);
                break;
            case STATUS_RECORDING:
                blIndicator.setEnabled(false);
                if (totalTime >= RECORDING_TIME_MIN) {
                    brIndicator.setEnabled(true);
                } else {
                    brIndicator.setEnabled(false);
                }
                captureSwitch.setVisibility(View.INVISIBLE);
                topLeftIndicator.setVisibility(View.INVISIBLE);
                topRightIndicator.setVisibility(View.INVISIBLE);
                break;
            case STATUS_RECORD_STOPPED_UNDER:
                blIndicator.setEnabled(true);
                captureSwitch.setVisibility(View.INVISIBLE);
                topLeftIndicator.setVisibility(View.VISIBLE);
                topRightIndicator.setVisibility(View.INVISIBLE);
                break;
            case STATUS_RECORD_STOPPED_BEYOND:
                blIndicator.setEnabled(true);
                blIndicator.setVisibility(View.VISIBLE);
                brIndicator.setVisibility(View.VISIBLE);
                captureSwitch.setVisibility(View.INVISIBLE);
                topLeftIndicator.setVisibility(View.VISIBLE);
                topRightIndicator.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Starts a fresh clock: the session begins now with no paused time.
     */
    private void resetRecordData() {
        firstTime = System.currentTimeMillis();
        recording = true;
        pauseTimeInterval = 0;
        pausedTime = 0;
    }

    /**
     * Repeating the current status does nothing. Entering RECORDING either starts the clock or,
     * when resuming, adds the pause gap to pausedTime; for example, paused at 10,000 and resumed
     * at 13,000 adds about 3,000. Entering a stopped state pauses the clock, records totalTime as
     * a progress mark, and notes when the pause began.
     */
    private void updateUI(int type) {
        if (currentStatus == type) {
            return;
        }
        currentStatus = type;
        resetCameraBottomBarUI(currentStatus);

        switch (type) {
            case STATUS_RECORDING:
                rec = true;
                if (!recording) {
                    resetRecordData();
                } else {
                    stopPauseTime = System.currentTimeMillis();
                    pauseTimeInterval = stopPauseTime - startPauseTime - FRAME_INTERVAL;
                    pausedTime += pauseTimeInterval;
                }

                progressView.setCurrentState(State.START);
                break;

            case STATUS_RECORD_STOPPED_UNDER:
            case STATUS_RECORD_STOPPED_BEYOND:

                rec = false;
                progressView.setCurrentState(State.PAUSE);
                progressView.putProgressList((int)totalTime);

                startPauseTime = System.currentTimeMillis();

                break;
            default:

                break;
        }
    }

    /**
     * The native callback performs no work and always reports 0.
     */
    @Override
    public int onNotifyCallback(int type, int spId, int p3) {
        return 0;
    }

    /**
     * Blocks camera switching and photo results while a shot is in flight; the picture callback
     * and onResume clear it.
     */
    private boolean isPicTaking;

    /**
     * Number of SaveSyncTask runs not yet finished; OFF means none.
     */
    private AtomicInteger mLock = new AtomicInteger();

    /**
     * The preview stops when a picture is taken, so it is restarted first. mLock is raised before
     * the save task starts, so a result tap cannot slip in before the save has begun.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            try {
                if (null != mCamera) {
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPicTaking = false;
            mLock.getAndIncrement();
            new SaveSyncTask(bytes).execute(0);
        }
    };

    /**
     * Needs an opened mCamera; it is rebuilt after each successful prepareCamera because switching
     * and pausing uninit the previous adaptor.
     */
    private void initFocusAdaptor() {
        mFocusAdaptor = new FocusAdaptor();
        mFocusAdaptor.init(mCamera, previewRect, mFocusView);
    }

    /**
     * Created in initUI; previewHide's end listener plays previewShow so each mode switch dips the
     * preview and restores it.
     */
    Animation previewHide;
    Animation previewShow;

}
