/*
 * Loads one course section's practice-preparation data and shows its prepare steps one at a time,
 * with a next control that turns into a completion button on the last step. onCreate wires the
 * views and reads the section ids from the intent, then sends a section-detail request and keeps
 * its id in mRequestId. The reply comes back through one of the message receivers registered in
 * onRegisterMessageReceiver, and only a reply whose id matches mRequestId is used. A matching
 * reply goes to updateList, which parses the JSON and calls updateUi(0); each click on the bottom
 * view then raises step and calls updateUi again. A local close broadcast or the close icon
 * finishes the page, and the receiver is unregistered in onDestroy.
 */
package com.dw.edu.maths.edustudy.extension;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionPractice;
import com.dw.edu.maths.edubean.course.api.CourseSectionPracticePrepare;
import com.dw.edu.maths.edubean.course.api.CourseToolBox;
import com.dw.edu.maths.edubean.course.api.CourseToolItem;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.SectionConstants;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionToolAdapter;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionToolItem;
import com.dw.edu.maths.edustudy.target.ExtensionStudyTargetActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtensionListActivity extends BaseActivity {
    private View mEmptyView;

    private View mLoadingView;

    private TextView mBottomBtn;
    private View mBottomView;

    /**
     * Each id stays -1 when the intent lacks its extra, and is passed unchanged to the detail
     * request and to the finish page.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private long mBid = -1;

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private View mFirstView;
    private View mSecondView;

    private ImageView mIvNext;
    private ImageView mIvTopImage;

    /**
     * step is the index of the prepare on screen and changes only when the bottom view is clicked;
     * mAllStep is the number of prepares in the parsed data.
     */
    private int step = 0;
    private int mAllStep = 0;

    private CourseSectionPractice mPractice;


    /**
     * 0 means no request is pending. Otherwise it holds the id of the pending detail request:
     * replies with another id are dropped, a retry from the empty view is allowed only while it is
     * 0, and onDestroy cancels it.
     */
    private int mRequestId = 0;

    /**
     * Values 1 and 2 enable the completion button on the last step; it is set from the reply's
     * done status and defaults to 1 when that is absent.
     */
    private int mSectionDoneStatus;

    private TextView mTvMissionCount;
    private TextView mTvKnowledgeCount;

    /**
     * Built with the activity itself, registered in initData and unregistered in onDestroy; it
     * only holds a weak reference to this activity.
     */
    private CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);

    private TextView mTvToolsName;
    private RecyclerView mToolList;

    private List<BaseItem> mToolItems;
    private ExtensionToolAdapter mExtensionToolAdapter;

    /**
     * Holds -1 when the prepare has no type; onResume logs a view event when it is 1.
     */
    private int mCurrentPageType;// 当前这一步的类型

    private String mSubTitle;//目标页需要用到标题内容

    /**
     * Null until a type 1 prepare has been shown; the report container passes it on to the target
     * page as it stands.
     */
    private CourseSectionPracticePrepare targetPrepare;//目标页需要用到的内容

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);
        initViews();
        initData();

        // initData runs first so the request carries the ids read from the intent; the returned id
        // is how the reply handler recognises its own answer.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId, mCourseId, mSectionId);
        BTViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateUi logs the type 1 view when the step first appears, and this logs it again each
        // time the user comes back to that step.
        if (mCurrentPageType == 1) {
            HashMap<String, String> kvs = new HashMap<>(2);
            kvs.put("itemId", "Points");
            kvs.put("itemType", "Button");
            AliAnalytics.logStudyEventV3(getPageName(), "View", null, kvs, getPageItemId());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request that is still pending is cancelled, because the reply handler resets
        // mRequestId to 0.
        if (mRequestId != 0) {
            StudyEngine.singleton().getCourseMgr().cancelRequest(mRequestId);
        }
        // Pairs with the registration in initData, so the close broadcast no longer reaches a
        // destroyed page.
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path, including the close broadcast and the back key, goes through here, so
        // they all get the same slide-away animation.
        overridePendingTransition(R.anim.base_fake_anim, R.anim.base_dismiss_from_top);
    }

    private void updateList(String data) {
        // An empty payload shows the empty view without a retry button, since the request itself
        // succeeded.
        if (TextUtils.isEmpty(data)) {
            showEmptyView(false);
            return;
        }
        // A parse failure is logged and shows the empty view, leaving mPractice as it was.
        try {
            mPractice = GsonUtil.createSimpleGson().fromJson(data, CourseSectionPractice.class);
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyView(false);
            return;
        }
        // The server label replaces the button text only when it is non-empty. The first step is
        // drawn only when a prepare list exists.
        if (mPractice != null) {
            String buttonValue = mPractice.getButtonValue();
            if (!TextUtils.isEmpty(buttonValue)) {
                mBottomBtn.setText(buttonValue);
            }
            List<CourseSectionPracticePrepare> prepares = mPractice.getPrepares();
            if (prepares != null) {

                // updateUi gets pos 0, but its button block at the end reads the step field, which
                // is still 0 on a first load.
                mAllStep = prepares.size();
                updateUi(0);
            }
        }
    }

    private void updateUi(int pos) {
        if (mPractice != null) {
            List<CourseSectionPracticePrepare> prepares = mPractice.getPrepares();
            // A pos out of range, or an empty list, skips the content update; the button block
            // below still runs.
            if (pos < mAllStep && prepares != null && !prepares.isEmpty()) {
                CourseSectionPracticePrepare prepare = prepares.get(pos);
                if (prepare != null) {
                    String title = prepare.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // An empty title or subhead leaves the previous text on screen, yet
                        // mSubTitle is stored either way for the target page.
                        mTvTitle.setText(title);
                    }
                    mSubTitle = prepare.getSubhead();
                    if (!TextUtils.isEmpty(mSubTitle)) {
                        mTvSubTitle.setText(mSubTitle);
                    }

                    // The picture is requested at the square edustudy_top_image_size with fit type
                    // 2, and thumbTarget places the result in the top image.
                    FileModel fileModel = FileModelCreator.createFileModel(prepare.getPicture());
                    fileModel.fitType = 2;
                    fileModel.displayWidth = getResources().getDimensionPixelSize(R.dimen.edustudy_top_image_size);
                    fileModel.displayHeight = getResources().getDimensionPixelSize(R.dimen.edustudy_top_image_size);

                    ImageLoader2Utils.loadImage(this, fileModel, thumbTarget);

                    // A missing type becomes -1, which leaves both panels as they were.
                    int type = prepare.getType() == null ? -1 : prepare.getType();
                    mCurrentPageType = type;
                    switch (type) {
                        case -1:
                            break;
                        // Type 0 shows the tool panel. The shared tool list is cleared and
                        // refilled in place, skipping null items, and the adapter already holds
                        // this same list, so notifyDataSetChanged is enough to redraw it. If the
                        // box has no items, the old list stays.
                        case 0:
                            BTViewUtils.setViewVisible(mFirstView);
                            BTViewUtils.setViewGone(mSecondView);
                            CourseToolBox toolBox = prepare.getToolBox();
                            if (toolBox != null) {

                                String tName = toolBox.getTitle();
                                if (!TextUtils.isEmpty(tName)) {
                                    mTvToolsName.setText(tName);
                                }
                                List<CourseToolItem> toolItems = toolBox.getToolItems();
                                if (toolItems != null && toolItems.size() > 0) {
                                    int count = toolItems.size();
                                    CourseToolItem toolItem = null;
                                    String url = "";
                                    if (mToolItems == null) {
                                        mToolItems = new ArrayList<>();
                                    } else {
                                        mToolItems.clear();
                                    }
                                    for (int i = 0; i < count; i++) {
                                        toolItem = toolItems.get(i);
                                        if (toolItem != null) {
                                            url = toolItem.getPicture();
                                            mToolItems.add(new ExtensionToolItem(0, url));
                                        }
                                    }
                                    mExtensionToolAdapter.notifyDataSetChanged();
                                }

                            }

                            break;
                        case 1:
                            BTViewUtils.setViewVisible(mSecondView);
                            BTViewUtils.setViewGone(mFirstView);
                            // Counts under 10 get a leading zero: 7 gives "07", 12 gives "12", and
                            // a missing count gives "00".
                            int knowledgeCount = prepare.getKnowledgeCount() == null ? 0 : prepare.getKnowledgeCount();
                            String countText = knowledgeCount < 10 ? "0" + knowledgeCount : String.valueOf(knowledgeCount);
                            mTvKnowledgeCount.setText(countText);
                            int missionCount = prepare.getMissionCount() == null ? 0 : prepare.getMissionCount();
                            countText = missionCount < 10 ? "0" + missionCount : String.valueOf(missionCount);
                            mTvMissionCount.setText(countText);

                            targetPrepare = prepare;

                            HashMap<String, String> kvs = new HashMap<>(2);
                            kvs.put("itemId", "Points");
                            kvs.put("itemType", "Button");
                            AliAnalytics.logStudyEventV3(getPageName(), "View", null, kvs, getPageItemId());


                            break;
                    }

                }

            }

        }
        // On the last step the arrow hides and the text button shows. It looks enabled only for
        // done status 1 or 2 and uses the disabled colours otherwise. Before the last step the
        // arrow shows with the enabled background.
        if (step == mAllStep - 1) {
            BTViewUtils.setViewGone(mIvNext);
            BTViewUtils.setViewVisible(mBottomBtn);
            if (mSectionDoneStatus == 1 || mSectionDoneStatus == 2) {
                mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn);
                mBottomBtn.setTextColor(getResources().getColor(R.color.base_white));
            } else {
                mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn_disable);
                mBottomBtn.setTextColor(getResources().getColor(R.color.edustudy_course_disable_color));
            }
        } else {
            BTViewUtils.setViewVisible(mIvNext);
            BTViewUtils.setViewGone(mBottomBtn);
            mBottomView.setBackgroundResource(R.drawable.edustudy_bg_study_btn);
        }
    }

    private ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int fromType) {
            // The placeholder and the error case both fill the top image with the same light grey
            // colour.
            ColorDrawable drawable = new ColorDrawable(0xffe0e0e0);
            mIvTopImage.setImageDrawable(drawable);
        }

        @Override
        public void loadError(Drawable errorDrawable, int fromType) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }

        @Override
        public void loadResult(Bitmap result, int fromType) {
            // A null bitmap keeps whatever drawable is already on the view.
            if (result != null) {
                mIvTopImage.setImageBitmap(result);
            }
        }
    };

    private void initViews() {
        mEmptyView = findViewById(R.id.empty_view);
        // Both overlays consume every touch, so the content beneath cannot be used while they are
        // up.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mBottomBtn = (TextView) findViewById(R.id.tv_complete);

        mIvNext = (ImageView) findViewById(R.id.iv_next);

        mBottomView = findViewById(R.id.tv_start_study);
        mBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // On the last step a click opens the finish page only for done status 1 or 2 and
                // does nothing otherwise; on earlier steps it moves to the next prepare.
                if (step == mAllStep - 1) {
                    if (mSectionDoneStatus == 1 || mSectionDoneStatus == 2) {
                        Intent intent = InteractionFinishActivity.buildIntent(ExtensionListActivity.this, mLessonId, mCourseId, mSectionId, null);
                        startActivity(intent);

                    }
                } else {
                    step++;
                    updateUi(step);
                }
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_desc);
        mIvTopImage = (ImageView) findViewById(R.id.iv_title_img);

        mTvMissionCount = (TextView) findViewById(R.id.tv_mission_count);
        mTvKnowledgeCount = (TextView) findViewById(R.id.tv_knowledge_count);

        mFirstView = findViewById(R.id.first_view);
        mSecondView = findViewById(R.id.second_view);

        View view = findViewById(R.id.report_container);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                // Opens the target page with the current subhead, the practice's tracking info
                // when parsed, and targetPrepare, then logs the click.
                String logT = mPractice != null ? mPractice.getLogTrackInfo() : null;
                Intent intent = ExtensionStudyTargetActivity.buildIntent(ExtensionListActivity.this, mSubTitle, logT, targetPrepare);
                startActivity(intent);

                HashMap<String, String> kvs = new HashMap<>(2);
                kvs.put("itemId", "Points");
                kvs.put("itemType", "Button");
                AliAnalytics.logStudyEventV3(getPageName(), "Click", null, kvs, getPageItemId());
            }
        });

        mTvToolsName = (TextView) findViewById(R.id.tv_tools_name);

        mToolList = (RecyclerView) findViewById(R.id.tool_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The tool row scrolls horizontally. The adapter is handed mToolItems once here, and later
        // updates change that same list.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mToolList.setLayoutManager(linearLayoutManager);
        mExtensionToolAdapter = new ExtensionToolAdapter(mToolList);
        mToolItems = new ArrayList<>();
        mExtensionToolAdapter.setItems(mToolItems);
        mToolList.setAdapter(mExtensionToolAdapter);

        // The close icon is pushed below the status bar: status-bar height plus 10dp of top
        // margin.
        int topMargin = ScreenUtils.getStatusBarHeight(this);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
        layoutParams.topMargin = topMargin + ScreenUtils.dp2px(this, 10);
        ivClose.requestLayout();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras default to -1, the same value the fields start with.
        if (intent != null) {
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }
        IntentFilter intentFilter = new IntentFilter();
        // A local ACTION_CLOSE_PAGE broadcast finishes this page through CloseBroadcastReceiver.
        intentFilter.addAction(SectionConstants.ACTION_CLOSE_PAGE);
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeReceiver, intentFilter);
    }

    private void showEmptyView(boolean withBtn) {
        // withBtn is true only after a failed request. A click on the empty view retries only when
        // no request is pending: it hides the empty view, sends a new request and shows the
        // loading view.
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, withBtn, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId, mCourseId, mSectionId);  //请求接口
                    BTViewUtils.setViewVisible(mLoadingView);
                }
            }
        });
    }

    /**
     * With jump true the three ids are returned as an OK result before finishing; the back key
     * passes false, so no result is set.
     */
    private void back(boolean jump) {
        if (jump) {
            Intent intent = new Intent();
            intent.putExtra("extra_lessonId", mLessonId);
            intent.putExtra("extra_courseId", mCourseId);
            intent.putExtra("extra_section", mSectionId);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * The extra keys must match the ones initData reads, or the ids arrive as -1.
     */
    public static Intent buildIntent(Context context, long bid, long mLessonId, long mCourseId, long mSectionId) {
        Intent intent = new Intent(context, ExtensionListActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", mLessonId);
        intent.putExtra("extra_courseId", mCourseId);
        intent.putExtra("extra_section", mSectionId);

        return intent;
    }

    @Override
    public void onBackPressed() {
        back(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Replies with id 0 or an id other than the pending one are ignored. The id is cleared
        // before handling so a retry can follow. Only a section of type 3 is parsed; its done
        // status defaults to 1.
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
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
                    if (response != null) {
                        if (response.data instanceof CourseSection) {
                            CourseSection data = (CourseSection) response.data;
                            Integer type = data.getType();
                            if (type != null && type == 3) {
                                mSectionDoneStatus = data.getDoneStatus() != null ? data.getDoneStatus() : 1;
                                String str = data.getData();
                                if (!TextUtils.isEmpty(str)) {
                                    updateList(str);
                                } else {
                                    showEmptyView(false);
                                }
                            } else {
                                showEmptyView(false);
                            }
                        }

                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // The server's error text is shown when present, otherwise the error code in
                    // arg1, and the empty view gets a retry button.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ExtensionListActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ExtensionListActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
        // This route is handled the same way. Both handlers check against the single mRequestId,
        // so a reply is applied only when its id matches the pending request.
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
                    if (response != null) {
                        if (response.data instanceof CourseSection) {
                            CourseSection data = (CourseSection) response.data;
                            Integer type = data.getType();
                            if (type != null && type == 3) {
                                mSectionDoneStatus = data.getDoneStatus() != null ? data.getDoneStatus() : 1;
                                String str = data.getData();
                                if (!TextUtils.isEmpty(str)) {
                                    updateList(str);
                                } else {
                                    showEmptyView(false);
                                }
                            } else {
                                showEmptyView(false);
                            }
                        }

                    } else {
                        showEmptyView(false);
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ExtensionListActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ExtensionListActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });

    }

    static class CloseBroadcastReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets the broadcast manager keep the receiver without keeping the
         * activity alive.
         */
        public WeakReference<ExtensionListActivity> prepareActivityRef;

        public CloseBroadcastReceiver(ExtensionListActivity prepareActivity) {
            this.prepareActivityRef = new WeakReference<ExtensionListActivity>(prepareActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ExtensionListActivity activity = prepareActivityRef.get();
            if (activity != null) {
                // finish goes through the override above, so the close animation plays here too.
                activity.finish();
            }
        }
    }

    @Override
    public String getPageItemId() {
        // The section id as a string serves as the item id for the analytics events on this page.
        return String.valueOf(mSectionId);
    }

    @Override
    public String getPageName() {
        // A fixed page name, passed with every analytics event logged here.
        return "Math_Practice_Prepare";
    }

}
