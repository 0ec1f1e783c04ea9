/*
 * Shows the preparation steps of one interaction section and then plays its video. onCreate reads
 * the section ids from the launching Intent and sends a section-detail request. The matching reply
 * handler registered in onRegisterMessageReceiver passes the section's JSON to updateList.
 * updateList parses the steps and the video URL, then updateUi renders one step at a time as the
 * user moves back and forward. On the last step, startWatchVideos either opens VideoActivity
 * directly or first fetches a signed URL through the "/auc/geturl" reply. A local broadcast can
 * close the page at any time.
 */
package com.dw.edu.maths.edustudy.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.RSAEncrypt;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.auc.AucRes;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionInteraction;
import com.dw.edu.maths.edubean.course.api.CourseSectionInteractionPrepare;
import com.dw.edu.maths.edubean.course.api.CourseSectionVideoItem;
import com.dw.edu.maths.edubean.course.api.CourseToolBox;
import com.dw.edu.maths.edubean.course.api.CourseToolItem;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.SectionConstants;
import com.dw.edu.maths.edustudy.dialog.StudyDialog;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.interaction.adapter.InteractionToolAdapter;
import com.dw.edu.maths.edustudy.interaction.adapter.InteractionToolItem;
import com.dw.edu.maths.edustudy.video.VideoActivity;
import com.dw.edu.maths.edustudy.view.KnowledgePointProgressView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single-screen activity whose state (request ids, current step, parsed interaction) lives in
 * fields shared by the click listeners and the message handlers.
 */
public class InteractionDetailActivity extends BaseActivity {

    /**
     * Each id stays -1 when the launching Intent lacks the matching extra; they are sent as-is in
     * every section request.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private long mBid = -1;
    /**
     * Id of the pending section-detail request, or 0 when none is pending; the reply handlers
     * ignore any message whose id differs and reset this to 0 once they accept one.
     */
    private int mRequestId = 0;
    /**
     * Same protocol as mRequestId but for the signed-URL request started by getRealUrl; only the
     * "/auc/geturl" handler reads and clears it.
     */
    private int mRequestAucUrlId = 0;

    private CourseSectionInteraction mInteraction = null;
    /**
     * URL actually handed to VideoActivity: either mVideoUrl unchanged or the signed URL built in
     * the "/auc/geturl" handler.
     */
    private String mAucVideoUrl = null;

    /**
     * Zero-based index into the interaction's prepare list; mAllStep is that list's size, set in
     * updateUi, so the last step is mAllStep - 1.
     */
    private int step = 0;
    private int mAllStep = 0;

    private View mEmptyView;
    private View mLoadingView;

    //头图
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvTopThumb;

    private View mFirstView;
    private RecyclerListView mToolsList;
    /**
     * Backing list of mToolAdapter; it is cleared and refilled in place so the adapter keeps the
     * same list instance.
     */
    private List<BaseItem> mToolItems;
    private InteractionToolAdapter mToolAdapter;

    private RecyclerListView mToolSizeTwoToolList;

    private View mSecondView;
    private TextView mTvPageInfo;
    private TextView mTvCardGuide;
    /**
     * Tool box of the most recent type-1 step, shown by the card-guide dialog; stays null until
     * such a step is rendered.
     */
    private CourseToolBox mCardInfo;

    private TextView mTvLastStep;

    private View mBottomContainer;

    private TextView mTvProgress;
    private KnowledgePointProgressView mProgressView;
    private ImageView mIvNext;
    private TextView mTvComplete;

    /**
     * Created with the activity so it can be registered in initData and unregistered with the same
     * instance in onDestroy.
     */
    private CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);

    private String mVideoTitle;
    /**
     * Playable URL extracted from the interaction's video item; startWatchVideos does nothing
     * while it is empty.
     */
    private String mVideoUrl;

    private View mProgressLabelView;

    private String mLogTrackInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dw.edu.maths.edustudy.R.layout.activity_interaction);
        //初始化ui
        initViews();
        //获取数据
        initData();
        // The returned id is stored so that only the reply to this request is handled and so
        // onDestroy can cancel it.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId, mCourseId, mSectionId);

        BTViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-zero id means no reply has been accepted yet, so the request is cancelled to avoid
        // a callback into a destroyed activity.
        if (mRequestId != 0) {
            StudyEngine.singleton().getCourseMgr().cancelRequest(mRequestId);

        }

        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(com.dw.edu.maths.edustudy.R.anim.base_fake_anim,
                com.dw.edu.maths.edustudy.R.anim.base_dismiss_from_top);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permission) {
        super.onPermissionsAllGranted(requestCode, permission);
        // Starts playback the same way as the last-step button once the base activity reports all
        // requested permissions granted.
        startWatchVideos();

    }

    private void getRealUrl(String oriUrl) {
        // Only the request id is kept here; the signed URL arrives later in the "/auc/geturl"
        // handler, which then calls watchStudyVideo.
        mRequestAucUrlId = BTEngine.singleton().getCommonMgr().getAucUrl(oriUrl);
    }

    private void watchStudyVideo() {
        // Launches the player with request code 170, passing both the final URL and the unsigned
        // URL plus title and tracking info.
        startActivityForResult(VideoActivity.buildIntent(this,
                mAucVideoUrl, mLessonId, mCourseId,
                mSectionId, mVideoUrl, false, mVideoTitle, mLogTrackInfo), 170);
    }

    private void initViews() {
        mEmptyView = findViewById(R.id.empty_view);
        // Touches on the empty and loading overlays are consumed so the content underneath cannot
        // be tapped while they show.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mTvTitle = findViewById(R.id.tv_title);
        mTvSubTitle = findViewById(R.id.tv_desc);

        mBottomContainer = findViewById(R.id.tv_start_study);
        mBottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                // On the last step the button starts the video; otherwise it advances. Example:
                // with 3 steps, taps at step 0 and 1 advance, and a tap at step 2 starts playback.
                if (step == mAllStep - 1) {
                    //最后一步时开始观看视频
                    startWatchVideos();
                } else {
                    step++;
                    updateUi(step);
                }
            }
        });
        final View titleContainer = findViewById(R.id.title_container);

        int statusHeight = ScreenUtils.getStatusBarHeight(this);

        ImageView mIvClose = findViewById(R.id.iv_close);
        ((LinearLayout.LayoutParams) titleContainer.getLayoutParams()).topMargin =
                statusHeight + ScreenUtils.dp2px(this, 10);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                finish();
            }
        });


        mIvTopThumb = findViewById(R.id.iv_title_img);
        mFirstView = findViewById(R.id.first_view);
        mToolsList = findViewById(R.id.tools_list);

        // Two-column vertical grid for the tool cards; updateUi pads the item list with empty
        // cells to fit this layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mToolsList.setLayoutManager(gridLayoutManager);
        mToolAdapter = new InteractionToolAdapter(mToolsList);
        mToolItems = new ArrayList<>();
        mToolAdapter.setItems(mToolItems);
        mToolsList.setAdapter(mToolAdapter);

        mToolSizeTwoToolList = findViewById(R.id.tools_sizeTwo_list);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 2);
        gridLayoutManager2.setOrientation(GridLayoutManager.VERTICAL);
        mToolSizeTwoToolList.setLayoutManager(gridLayoutManager2);
        // Both lists share one adapter and therefore one item list; updateUi decides which of the
        // two lists is visible.
        mToolSizeTwoToolList.setAdapter(mToolAdapter);


        mSecondView = findViewById(R.id.second_view);
        mTvPageInfo = findViewById(R.id.tv_page);
        mTvCardGuide = findViewById(R.id.tv_card_guide);
        mTvCardGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                // The guide dialog needs a tool box from a type-1 step; before one has been shown
                // the tap is ignored.
                if (mCardInfo == null) {
                    return;
                }

                StudyDialog.showCardGuideDialog(InteractionDetailActivity.this, mCardInfo);
            }
        });


        mTvLastStep = findViewById(R.id.tv_last_step);
        mTvLastStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                // The back button is only visible when step > 0 (see the end of updateUi), so this
                // does not go below 0 through the UI.
                step--;
                updateUi(step);
            }
        });

        mTvProgress = findViewById(R.id.tv_progress);
        mProgressView = findViewById(R.id.study_progress_view);
        mIvNext = findViewById(R.id.iv_next);

        mTvComplete = findViewById(R.id.tv_complete);

        mProgressLabelView = findViewById(R.id.progress_label_view);


    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Keys must match those written by buildIntent; missing extras leave the -1 defaults.
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(SectionConstants.ACTION_CLOSE_PAGE);
        // Registered here and unregistered in onDestroy, so a close-page broadcast finishes this
        // activity while it exists.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeReceiver, filter);

    }


    private void updateList(String data) {

        // An empty payload has nothing to retry, so the empty view is shown without a retry
        // button.
        if (TextUtils.isEmpty(data)) {
            //显示空页面
            showEmptyView(false);
            return;
        }

        try {
            // A parse exception is only printed; mInteraction then keeps its previous value, which
            // on the first load is null.
            mInteraction = GsonUtil.createSimpleGson().fromJson(data, CourseSectionInteraction.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed or gave null, the empty view with a retry button is shown.
        if (mInteraction == null) {
            showEmptyView(true);
            return;
        }

        //处理视频及logTrack
        CourseSectionVideoItem videoItem = mInteraction.getVideoItem();
        if (videoItem != null) {
            String videoUrl = videoItem.getVideo();
            // The stored video value is first decoded with PwdMaker, then treated as a FileModel
            // JSON string.
            String decodedUrl = PwdMaker.decode(videoUrl);
            try {
                FileModel realFile = GsonUtil.createGson().fromJson(decodedUrl, FileModel.class);
                if (realFile != null) {
                    List<FileModel.QualityModel> videoList = realFile.videoList;

                    if (videoList != null && !videoList.isEmpty()) {
                        // Prefers the first entry of the quality list; a null first entry leaves
                        // mVideoUrl unchanged here.
                        FileModel.QualityModel qualityModel = videoList.get(0);
                        if (qualityModel != null) {
                            mVideoUrl = qualityModel.url;
                        }
                    }

                    // Falls back to the model's top-level url when the quality list gave nothing
                    // usable.
                    if (TextUtils.isEmpty(mVideoUrl)) {
                        mVideoUrl = realFile.url;
                    }
                }

            } catch (Exception e) {
                // If the decoded text is not valid FileModel JSON, the decoded text itself is
                // taken as the URL.
                mVideoUrl = decodedUrl;
            }

            mVideoTitle = videoItem.getTitle();
        }

        // A missing video URL does not stop the page; it is only reported as a monitor event, and
        // startWatchVideos will later do nothing.
        if (TextUtils.isEmpty(mVideoUrl)) {
            //重要
            HashMap<String, String> properties = new HashMap<>(2);
            properties.put("monitorType", "Interaction_Url_Get_Fail");
            properties.put("monitorId", "亲子互动视频url为空");
            AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor", null, properties, getPageItemId());
        }

        // The server may override the completion button's label; otherwise the layout's text
        // stays.
        String buttonValue = mInteraction.getButtonValue();
        if (!TextUtils.isEmpty(buttonValue)) {
            mTvComplete.setText(buttonValue);
        }

        mLogTrackInfo = mInteraction.getLogTrackInfo();

        // The progress widgets are hidden by showEmptyView, so they are made visible again before
        // the first step is drawn.
        BTViewUtils.setViewVisible(mProgressView);
        BTViewUtils.setViewVisible(mProgressLabelView);
        updateUi(0);
    }

    /**
     * Renders the prepare item at the given index: header texts and image, then either the
     * tool-card grid (type 0) or the page-and-guide view (type 1), and finally the progress text
     * and bar. It returns early when no interaction is parsed, and an empty or null prepare list
     * leaves everything except the back button unchanged. The next/complete choice reads the field
     * step while the content uses the parameter.
     */
    private void updateUi(int step) {
        if (mInteraction == null) {
            return;
        }

        List<CourseSectionInteractionPrepare> prepareList = mInteraction.getPrepares();
        if (prepareList != null && !prepareList.isEmpty()) {

            this.mAllStep = prepareList.size();

            if (step < mAllStep) {

                // Only the last step shows the completion label instead of the next arrow,
                // matching the bottom button's switch to playback.
                if (this.step == mAllStep - 1) {
                    BTViewUtils.setViewGone(mIvNext);
                    BTViewUtils.setViewVisible(mTvComplete);
                } else {
                    BTViewUtils.setViewVisible(mIvNext);
                    BTViewUtils.setViewGone(mTvComplete);
                }

                CourseSectionInteractionPrepare prepareItem = prepareList.get(step);
                if (prepareItem != null) {

                    String title = prepareItem.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        mTvTitle.setText(title);
                    }
                    String subTitle = prepareItem.getSubhead();
                    if (!TextUtils.isEmpty(subTitle)) {
                        mTvSubTitle.setText(subTitle);
                    }
                    // Reloads the header image for every step; thumbTarget receives the result and
                    // writes it into mIvTopThumb.
                    FileModel fileModel = FileModelCreator.createFileModel(prepareItem.getPicture());
                    fileModel.fitType = 2;
                    fileModel.displayWidth = getResources().getDimensionPixelSize(com.dw.edu.maths.edustudy.R.dimen.edustudy_top_image_size);
                    fileModel.displayHeight = getResources().getDimensionPixelSize(com.dw.edu.maths.edustudy.R.dimen.edustudy_top_image_size);
                    ImageLoader2Utils.loadImage(this, fileModel, thumbTarget);

                    // A null type maps to -1, which matches neither branch, so the previous step's
                    // body views stay as they were.
                    int type = prepareItem.getType() == null ? -1 : prepareItem.getType();

                    if (type == 0) {
                        if (mToolItems != null) {
                            // Cleared on every type-0 step so revisiting a step does not append
                            // duplicate cards.
                            mToolItems.clear();
                        }
                        BTViewUtils.setViewVisible(mFirstView);
                        BTViewUtils.setViewGone(mSecondView);
                        //卡片列表
                        CourseToolBox toolBox = prepareItem.getToolBox();
                        if (toolBox != null) {
                            List<CourseToolItem> toolItemList = toolBox.getToolItems();
                            if (toolItemList != null && !toolItemList.isEmpty()) {
                                // itemSize counts null entries too, even though they are skipped
                                // below, so the padding is based on the server list length.
                                int itemSize = toolItemList.size();

                                for (int i = 0; i < itemSize; i++) {
                                    CourseToolItem item = toolItemList.get(i);
                                    if (item == null) {
                                        continue;
                                    }

                                    String picture = item.getPicture();
                                    int quantity = item.getQuantity() == null ? 0 : item.getQuantity();

                                    this.mToolItems.add(new InteractionToolItem(InteractionToolAdapter.TYPE_TOOL, this, picture, quantity));
                                }
                                //为了都处于两列的状态
                                if (itemSize > 2) {
                                    if (itemSize % 2 == 0) {
                                        this.mToolItems.add(new BaseItem(InteractionToolAdapter.TYPE_EMPTY));
                                    } else {
                                        this.mToolItems.add(new BaseItem(InteractionToolAdapter.TYPE_EMPTY));
                                        this.mToolItems.add(new BaseItem(InteractionToolAdapter.TYPE_EMPTY));
                                    }

                                    BTViewUtils.setViewVisible(mToolsList);
                                    BTViewUtils.setViewGone(mToolSizeTwoToolList);
                                } else {
                                    BTViewUtils.setViewVisible(mToolSizeTwoToolList);
                                    BTViewUtils.setViewGone(mToolsList);
                                }

                                // The backing list was changed in place, so the shared adapter
                                // must be told to redraw; requestLayout lets the container resize
                                // to the new card count.
                                mToolAdapter.notifyDataSetChanged();
                                mFirstView.requestLayout();
                            }
                        }
                        // The card guide belongs only to type-1 steps and is hidden for the
                        // tool-card layout.
                        BTViewUtils.setViewGone(mTvCardGuide);

                    } else if (type == 1) {

                        BTViewUtils.setViewVisible(mSecondView);
                        BTViewUtils.setViewGone(mFirstView);
                        BTViewUtils.setViewGone(mToolSizeTwoToolList);
                        String page = prepareItem.getPage();
                        if (!TextUtils.isEmpty(page)) {
                            mTvPageInfo.setText(page);
                        }
                        BTViewUtils.setViewVisible(mTvCardGuide);
                        // Stored for the guide button's dialog; may be null if the step has no
                        // tool box, in which case the tap does nothing.
                        mCardInfo = prepareItem.getToolBox();
                    }
                }

                // Shows a one-based position. Example: step 1 of 4 is shown as 2 of 4, and the bar
                // is set to (1 + 1) / 4 = 0.5.
                mTvProgress.setText(getResources().getString(R.string.edustudy_interaction_study_progress, step + 1, mAllStep));
                if (mAllStep != 0) {
                    mProgressView.setValue(0.0, 0 + ((step + 1) / (float) mAllStep));
                }
            }
        }

        // The back button exists only after the first step, which keeps step from being
        // decremented below 0.
        if (step > 0) {
            BTViewUtils.setViewVisible(mTvLastStep);
        } else {
            BTViewUtils.setViewGone(mTvLastStep);
        }


    }

    /**
     * Hides progress and loading views and shows the empty view; the retry button, when shown,
     * resends the section request with the stored ids.
     */
    private void showEmptyView(boolean showRetryBtn) {
        BTViewUtils.setViewGone(mProgressView);
        BTViewUtils.setViewGone(mProgressLabelView);
        BTViewUtils.setViewGone(mLoadingView);
        //信息为空
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, showRetryBtn, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);

                        // A non-zero id means a request is still pending, so repeated taps do not
                        // start a second one.
                        if (mRequestId != 0) {
                            return;
                        }

                        BTViewUtils.setViewGone(mEmptyView);
                        BTViewUtils.setViewVisible(mLoadingView);
                        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId,
                                mCourseId, mSectionId);
                    }
                });
    }

    /**
     * Builds the launch Intent with the extra keys that initData reads back; the caller chooses
     * all four ids.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, InteractionDetailActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles replies to requestSectionDetailV2; only the reply whose id matches mRequestId is
        // used, and it is consumed by resetting the id to 0.
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }

                // Clearing the id before any other work re-enables the retry button and keeps
                // onDestroy from cancelling a finished request.
                mRequestId = 0;

                BTViewUtils.setViewGone(mLoadingView);

                if (isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    if (response == null) {
                        return;
                    }
                    if (response.data instanceof CourseSection) {
                        CourseSection section = (CourseSection) response.data;
                        Integer sectionType = section.getType();
                        // Only a section of type 2 with a non-empty data string is rendered; any
                        // other type shows the empty view without retry.
                        if (sectionType != null &&
                                sectionType == 2) {
                            String data = section.getData();
                            if (!TextUtils.isEmpty(data)) {
                                updateList(data);
                            } else {
                                showEmptyView(false);

                            }

                        } else {
                            showEmptyView(false);
                        }

                    }
                } else {
                    // Prefers the server's error text and falls back to the numeric code in arg1;
                    // a retryable empty view is shown and the code is logged as a monitor event.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(InteractionDetailActivity.this, getErrorInfo(msg));

                    } else {
                        CommonUI.showError(InteractionDetailActivity.this, msg.arg1);

                    }


                    //显示重试
                    showEmptyView(true);
                    //重要
                    HashMap<String, String> properties = new HashMap<>(2);
                    properties.put("monitorType", "Interaction_Url_Get_Fail");
                    properties.put("monitorId", String.valueOf(msg.arg1));
                    AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor",
                            null, properties, getPageItemId());

                }
            }
        });
        // Same handling as the "/edu/course/section/get/v2" reply, for the other section-detail
        // endpoint; it also only accepts the id stored in mRequestId.
        registerMessageReceiver("/edu/course/appopt/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }

                mRequestId = 0;

                BTViewUtils.setViewGone(mLoadingView);

                if (isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    if (response == null) {
                        return;
                    }
                    if (response.data instanceof CourseSection) {
                        CourseSection section = (CourseSection) response.data;
                        Integer sectionType = section.getType();
                        if (sectionType != null &&
                                sectionType == 2) {
                            String data = section.getData();
                            if (!TextUtils.isEmpty(data)) {
                                updateList(data);
                            } else {
                                showEmptyView(false);

                            }

                        } else {
                            showEmptyView(false);
                        }

                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(InteractionDetailActivity.this, getErrorInfo(msg));

                    } else {
                        CommonUI.showError(InteractionDetailActivity.this, msg.arg1);

                    }


                    //显示重试
                    showEmptyView(true);
                    //重要
                    HashMap<String, String> properties = new HashMap<>(2);
                    properties.put("monitorType", "Interaction_Url_Get_Fail");
                    properties.put("monitorId", String.valueOf(msg.arg1));
                    AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor", null, properties,
                            getPageItemId());

                }
            }
        });

        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                // The waiting dialog shown by startWatchVideos is hidden before the id check, so
                // it goes away even for replies that are then ignored.
                hideBTWaittingDialog();

                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestAucUrlId) {
                    return;
                }

                mRequestAucUrlId = 0;

                if (isMessageOK(msg)) {
                    AucRes aucRes = (AucRes) msg.obj;
                    if (aucRes == null) {
                        return;
                    }
                    //加密
                    BTUrlHelper helper = new BTUrlHelper(InteractionDetailActivity.this);
                    Long uid = helper.getUserId();
                    // A missing user id is replaced by -1 so it still forms part of the signed
                    // text.
                    uid = uid == null ? -1 : uid;
                    String realUrl = null;
                    try {
                        // The URL is decoded as UTF-8; if decoding fails or yields an empty
                        // string, the raw URL is used instead.
                        realUrl = URLDecoder.decode(aucRes.getUrl(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(realUrl)) {
                        realUrl = aucRes.getUrl();
                    }
                    // Everything from the last '?' on is dropped, so any existing query is
                    // replaced. Example: "path/v.mp4?a=1" becomes "path/v.mp4", and sign and token
                    // are appended below.
                    if (!TextUtils.isEmpty(realUrl) && -1 != realUrl.lastIndexOf("?")) {
                        realUrl = realUrl.substring(0, realUrl.lastIndexOf("?"));
                    }

                    String key = aucRes.getKey();
                    String token = aucRes.getToken();

                    String sign = null;
                    try {
                        // The signed text is the user id, an underscore and the token, encrypted
                        // with the response key. For example, uid 42 and token "t" give "42_t",
                        // and a missing user id gives "-1_t". If encryption throws, sign stays
                        // null and the video is not opened.
                        sign = RSAEncrypt.encrypt(uid + "_" + token, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(sign)) {
                        return;
                    }

                    try {
                        // Builds the final URL, e.g. "path/v.mp4?sign=S&token=T", and opens the
                        // player with it.
                        mAucVideoUrl = realUrl + "?sign=" + sign + "&token=" + token;
                        watchStudyVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(InteractionDetailActivity.this, getErrorInfo(msg));

                    } else {
                        CommonUI.showError(InteractionDetailActivity.this, msg.arg1);

                    }
                }

            }
        });
    }

    private void startWatchVideos() {

        if (TextUtils.isEmpty(mVideoUrl)) {
            return;
        }

        // URLs that CommonMgr marks as needing AUC take the signed-URL path, which finishes
        // asynchronously in the "/auc/geturl" handler. Other URLs are played directly.
        if (CommonMgr.needAuc(mVideoUrl)) {
            showBTWaittingDialog();
            getRealUrl(mVideoUrl);

        } else {
            hideBTWaittingDialog();
            mAucVideoUrl = mVideoUrl;
            watchStudyVideo();
        }
    }

    @Override
    public String getPageItemId() {
        // The section id identifies this page in the analytics events sent from this activity.
        return String.valueOf(mSectionId);
    }

    @Override
    public String getPageName() {
        return "Math_Interaction_Prepare";
    }


    /**
     * Receives the header image for each step; the placeholder and error cases set a
     * ColorDrawable, and a null bitmap result leaves the current image unchanged.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int from) {
            mIvTopThumb.setImageDrawable(new ColorDrawable(0xffffff));
        }

        @Override
        public void loadError(Drawable error, int from) {
            mIvTopThumb.setImageDrawable(new ColorDrawable(0xffffff));
        }

        @Override
        public void loadResult(Bitmap bitmap, int from) {
            if (null != bitmap) {
                mIvTopThumb.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Finishes the activity on the close-page broadcast; the WeakReference means the receiver
     * alone does not keep the activity reachable.
     */
    static class CloseBroadcastReceiver extends BroadcastReceiver {
        public WeakReference<InteractionDetailActivity> prepareActivityRef;

        public CloseBroadcastReceiver(InteractionDetailActivity activity) {
            this.prepareActivityRef = new WeakReference<InteractionDetailActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reference can be cleared once the activity is collected, so a late broadcast is
            // then ignored.
            InteractionDetailActivity activity = prepareActivityRef.get();


            if (activity != null) {
                activity.finish();
            }
        }
    }
}
