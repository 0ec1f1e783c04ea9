/*
 * Shows one interaction-type course section. It reads its ids from the launching intent and
 * requests the section detail from the course manager. When the "/edu/course/section/get" reply
 * with the matching id arrives, it parses the section's JSON into header views and a list of
 * adapter items. The bottom button plays the study video, either straight from the decoded URL or
 * after an "/auc/geturl" round trip that builds a signed play URL. mRequestId and mRequestAucUrlId
 * hold the pending request ids, and each is reset to 0 once its reply is handled. As the list
 * scrolls, the title bar fades from transparent to white.
 */
package com.dw.edu.maths.interaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.course.KnowledgePathActivity;
import com.dw.edu.maths.course.adapter.CourseDetailHeadItem;
import com.dw.edu.maths.course.adapter.CourseKnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.CoursePreviewItem;
import com.dw.edu.maths.course.adapter.CourseTitleItem;
import com.dw.edu.maths.course.adapter.KnowledgePathItem;
import com.dw.edu.maths.course.adapter.KnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.PracticeAdapter;
import com.dw.edu.maths.dto.auc.AucRes;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionInteraction;
import com.dw.edu.maths.dto.course.api.CourseSectionInteractionVideoItem;
import com.dw.edu.maths.dto.course.api.CourseSectionRes;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestion;
import com.dw.edu.maths.dto.course.api.CourseTeacher;
import com.dw.edu.maths.dto.course.api.KnowledgeExplanationItem;
import com.dw.edu.maths.dto.course.api.KnowledgeMap;
import com.dw.edu.maths.dto.course.api.KnowledgePath;
import com.dw.edu.maths.dto.course.api.KnowledgeTarget;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.main.TransitionActivity;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.PwdMaker;
import com.dw.edu.maths.util.RSAEncrypt;
import com.dw.edu.maths.video.SimpleVideoActivity;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.view.recyclerview.ScrollYLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class InteractionDetailActivity extends BaseActivity {

    /**
     * Each id stays -1 when the intent lacks the extra, and is passed unchanged to every section
     * request.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    public long mBid = -1;

    public TitleBarV1 mTitleBar;
    public ImageView mTitleLeftImage;
    public TextView mBottomBtn;

    /**
     * The one white drawable used as the title bar background; onScrollAlphaChanged changes its
     * alpha rather than creating new drawables.
     */
    public ColorDrawable whiteBgDrawable;
    public View mLoadingView;
    public View mEmptyView;
    /**
     * Set from the loaded section, with a null done status counted as UNDO; only DONE shows
     * mIvComplete.
     */
    public int mCourseStatus = ICourse.SectionDoneStatus.UNDO;
    /**
     * 0 means no section request is pending; onDestroy and the empty-view retry both check this.
     */
    public int mRequestId = 0;
    public int mRequestAucUrlId = 0;
    public CourseSection mSection;

    public ImageView mIvTopImage;
    public ImageView mIvComplete;
    public TextView mTvTitle;
    public TextView mTvSubTitle;

    public CourseSectionInteraction mInteraction = null;
    public String mVideoUrl;
    /**
     * Kept in encoded form; it is decoded only to check that it is non-empty before the preview
     * row plays it.
     */
    public String mFakePrepareVideoUrl;
    /**
     * The URL handed to TransitionActivity, either the decoded mVideoUrl or the signed URL built
     * in the "/auc/geturl" handler.
     */
    public String mAucVideoUrl = null;
    public CourseSectionInteractionVideoItem mVideoItem;

    public PracticeAdapter mPracticeAdapter;
    public ScrollYLinearLayoutManager mScrollLayourManager;

    /**
     * Created on the first non-empty updateList and handed to the adapter once; later loads clear
     * and refill this same list, so the adapter keeps a valid reference.
     */
    public List<BaseItem> mItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        initViews();
        initData();
        // Issued after initData so that the ids from the intent are used; the loading view stays
        // until the reply handler hides it.
        mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the section request only if its reply has not yet been handled, because the
        // handler resets mRequestId to 0.
        if (mRequestId != 0) {
            BTEngine.singleton().getCourseMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 170 is the request code used by watchStudyVideo; an OK result is passed on, with its
        // data, to this screen's caller and the screen closes.
        if (requestCode == 170 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    /**
     * 需要动态获取一下
     */
    public void getRealUrl(String url) {
        // The /auc/geturl receiver hides this dialog for every reply it gets, before checking
        // whether the id matches.
        showBTWaittingDialog();
        mRequestAucUrlId = BTEngine.singleton().getCommonMgr().getAucUrl(url);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0 and is never treated as a match.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (BaseActivity.isMessageOK(msg)) {
                        CourseSectionRes sectionRes = (CourseSectionRes) msg.obj;
                        if (sectionRes != null) {
                            mSection = sectionRes.getSection();
                            // Only sections of type INTERACTION are rendered. A null section or
                            // any other type falls through to the empty view.
                            if (mSection != null && mSection.getType() != null && mSection.getType() == ICourse.SectionType.INTERACTION) {//互动课
                                // White back icon because the header image sits behind the
                                // transparent title bar; showEmptyView switches it to the dark
                                // icon.
                                mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back_white);
                                // A null done status counts as UNDO. Only DONE shows the completion
                                // badge.
                                mCourseStatus = (mSection.getDoneStatus() != null ? mSection.getDoneStatus() : ICourse.SectionDoneStatus.UNDO);
                                if (mCourseStatus == ICourse.SectionDoneStatus.DONE) {
                                    ViewUtils.setViewVisible(mIvComplete);
                                } else {
                                    ViewUtils.setViewGone(mIvComplete);
                                }
                                updateList(mSection.getData());
                            } else {
                                showEmptyView(false);
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        // Shows the server's error text when there is one, otherwise the error
                        // code in arg1, then an empty view in refresh mode.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(InteractionDetailActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(InteractionDetailActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });

        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestAucUrlId) {
                    mRequestAucUrlId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        AucRes aucRes = (AucRes) msg.obj;
                        if (aucRes == null) {
                            return;
                        }
                        final long uid = BTEngine.singleton().getUserMgr().getUID();
                        // The decoded URL is cut at its last "?", e.g. "host/v.mp4?x=1" becomes
                        // "host/v.mp4", before the sign and token parameters are appended.
                        String playUrl = PwdMaker.decode(aucRes.getUrl());
                        if (!TextUtils.isEmpty(playUrl) && -1 != playUrl.lastIndexOf("?")) {//兼容接口在最后拼接了？
                            playUrl = playUrl.substring(0, playUrl.lastIndexOf("?"));
                        }
                        final String uuid = aucRes.getKey();
                        final String token = aucRes.getToken();
                        // The uid and token are joined as "uid_token" and passed to
                        // RSAEncrypt.encrypt with the response key; if that throws or returns
                        // empty, the handler returns and no video starts.
                        final String source = uid + "_" + token;
                        String result = null;
                        try {
                            result = RSAEncrypt.encrypt(source, uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        try {
                            // For example, playUrl "host/v.mp4", result "S" and token "T" give
                            // "host/v.mp4?sign=S&token=T".
                            mAucVideoUrl = playUrl + "?sign=" + result + "&token=" + token;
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

            }
        });
    }

    public final void watchPrepareVideo() {
        // Passes the still-encoded mFakePrepareVideoUrl to SimpleVideoActivity; the click handler
        // calls this only after the URL decodes to non-empty.
        Intent intent = SimpleVideoActivity.buildIntent(InteractionDetailActivity.this, mFakePrepareVideoUrl, true, true);
        startActivity(intent);
    }

    public final void watchStudyVideo() {
        // Started for result 170, so that onActivityResult can forward an OK result and close this
        // screen.
        Intent intent = TransitionActivity.buildIntent(InteractionDetailActivity.this, mLessonId, mCourseId, mSectionId, mAucVideoUrl, mVideoItem);
        startActivityForResult(intent, 170);
    }

    public final void initViews() {
        mEmptyView = findViewById(R.id.empty_view);
        // Both overlays get touch listeners that return true, so touches do not reach the list
        // beneath while they are shown.
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleLeftImage = mTitleBar.getLeftImage();
        mTitleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftItemView) {
                finish();
            }
        });
        mBottomBtn = (TextView) findViewById(R.id.tv_item_button);
        ViewUtils.setViewVisible(mBottomBtn);
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // Does nothing until a section with a video URL has loaded, or when that URL
                // decodes to empty.
                if (!TextUtils.isEmpty(mVideoUrl) && !TextUtils.isEmpty(PwdMaker.decode(mVideoUrl))) {
                    final String videoUrl = PwdMaker.decode(mVideoUrl);
                    // A decoded URL ending in the text "true" goes through getRealUrl, which gets
                    // the still-encoded mVideoUrl. Any other decoded URL is played directly.
                    if (videoUrl.endsWith((String.valueOf(true)))) {
                        getRealUrl(mVideoUrl);
                    } else {
                        mAucVideoUrl = PwdMaker.decode(mVideoUrl);
                        watchStudyVideo();
                    }
                }
            }
        });
        RecyclerListView listView = (RecyclerListView) findViewById(R.id.list_view);
        mScrollLayourManager = new ScrollYLinearLayoutManager(this);
        listView.setLayoutManager(mScrollLayourManager);
        mPracticeAdapter = new PracticeAdapter(this, listView);
        listView.setAdapter(mPracticeAdapter);
        // Scroll offset in pixels (325dp) at which the title bar starts turning opaque.
        final int maxScroll = ScreenUtils.dp2px(this, 325);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int y = mScrollLayourManager.getScrollY();
                if (y >= maxScroll) {
                    // The alpha rises over 10dp beyond the threshold and is then capped at 255. At
                    // density 2, maxScroll is 650px and 10dp is 20px, so y=660 gives (10/20)*255 =
                    // 127. Any y below 650 restores the transparent top state.
                    int alpha = (int) ((y - maxScroll) * 1.0f / ScreenUtils.dp2px(InteractionDetailActivity.this, 10) * 255);
                    alpha = alpha >= 255 ? 255 : alpha;
                    onScrollAlphaChanged(mTitleBar, false, alpha);
                } else {
                    onScrollAlphaChanged(mTitleBar, true, 0);
                }
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // The position is checked against mItems because items are only filled in after
                // the section loads.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item.itemType == PracticeAdapter.TYPE_CLASS_PREVIEW && item instanceof CoursePreviewItem) {
                        // The preview row is ignored when the explanation video URL is missing or
                        // decodes to empty.
                        if (TextUtils.isEmpty(mFakePrepareVideoUrl) || TextUtils.isEmpty(PwdMaker.decode(mFakePrepareVideoUrl))) {
                            return;
                        }
                        watchPrepareVideo();
                    } else if (item.itemType == PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE && item instanceof CourseKnowledgePathTitleItem) {
                        Intent intentknowledge = KnowledgePathActivity.getIntent(InteractionDetailActivity.this, mLessonId);
                        startActivity(intentknowledge);
                    }

                }
            }
        });
        // Must exist before onScrollAlphaChanged runs, because that method changes this drawable's
        // alpha.
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
        onScrollAlphaChanged(mTitleBar, true, 0);
        mIvTopImage = (ImageView) findViewById(R.id.iv_header_image);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // The header image is full screen width and 430/667 of screen height, e.g. 1334px tall
        // gives 1334*430/667 = 860px.
        height = height * 430 / 667;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvTopImage.getLayoutParams();
        params.width = width;
        params.height = height;
        mTvTitle = (TextView) findViewById(R.id.tv_header_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_header_desc);
        mIvComplete = (ImageView) findViewById(R.id.iv_complete);
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The keys match those written by buildIntent.
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }
    }

    public void updateList(String json) {
        // Empty data shows the empty view and leaves any items from an earlier load in place.
        if (TextUtils.isEmpty(json)) {
            showEmptyView(false);
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mPracticeAdapter != null) {
                mPracticeAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        try {
            // On a parse failure the exception is printed and mInteraction keeps its earlier
            // value, null on the first load.
            mInteraction = GsonUtil.createSimpleGson().fromJson(json, CourseSectionInteraction.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mInteraction != null) {
            if (!TextUtils.isEmpty(mInteraction.getTitle())) {
                mTitleBar.setTitleText(mInteraction.getTitle());
            }
            // The video URLs are only overwritten when their items are present, and are stored
            // encoded; they are decoded at click time.
            mVideoItem = mInteraction.getVideoItem();
            if (null != mVideoItem) {
                mVideoUrl = mVideoItem.getVideo();
            }
            KnowledgeExplanationItem explanationItem = mInteraction.getExplanationItem();
            if (null != explanationItem) {
                mFakePrepareVideoUrl = explanationItem.getVideo();
            }

            if (!TextUtils.isEmpty(mInteraction.getTitle())) {
                mTvTitle.setText(mInteraction.getTitle());
            }

            if (!TextUtils.isEmpty(mInteraction.getSubhead())) {
                mTvSubTitle.setText(mInteraction.getSubhead());
            }
            String buttonValue = mInteraction.getButtonValue();
            if (!TextUtils.isEmpty(buttonValue)) {
                mBottomBtn.setText(buttonValue);
            }

            // A picture string containing "http" is loaded as a URL, and anything else is passed
            // as gsonData; the bitmap arrives through thumbTarget.
            String mPicture = mInteraction.getPicture();
            if (!TextUtils.isEmpty(mPicture)) {
                FileItem thumbItem = new FileItem(0, 0);
                if (mPicture.contains("http")) {
                    thumbItem.url = mPicture;
                } else {
                    thumbItem.gsonData = mPicture;
                }
                thumbItem.fitType = 2;
                ImageLoaderUtil.loadImage(this, thumbItem, thumbTarget);
            }

            //头部
            mItems.add(new CourseDetailHeadItem(PracticeAdapter.TYPE_HEADER));
            // The teacher row is added only when the study suggestion is non-null.
            setTeacherItem(mInteraction.getStudySuggestion());

            // The preview title and preview row appear only when an explanation item exists. The
            // preview row is the one with item type TYPE_CLASS_PREVIEW that the click handler
            // opens.
            if (null != explanationItem) {
                //预习视频
                mItems.add(new CourseTitleItem(PracticeAdapter.TYPE_MODULE_TITLE, getString(R.string.class_pre)));
                mItems.add(new CoursePreviewItem(PracticeAdapter.TYPE_CLASS_PREVIEW, this, explanationItem.getPicture(), explanationItem.getTitle(), explanationItem.getDesc(), "", false));
            }

            //互动教具
            mItems.add(new InteractTeachingToolsItem(PracticeAdapter.TYPE_TEACHING_TOOL, mInteraction.getTools(), mInteraction.getToolsPicture()));

            //课程路径
            KnowledgeMap knowledgeMap = mInteraction.getKnowledgeMap();
            // Knowledge rows are built as: one path title row when the target list is non-null,
            // then for each non-null target a title row followed by its non-null path rows.
            if (null != knowledgeMap) {
                List<KnowledgeTarget> targets = knowledgeMap.getTargets();
                if (targets != null) {
                    // The path title row is added whenever the target list is non-null, even if
                    // the list is empty. Its type TYPE_KNOWLEDGE_PATH_TITLE opens
                    // KnowledgePathActivity on click.
                    mItems.add(new CourseKnowledgePathTitleItem(PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE));//路径title
                    for (int i = 0; i < targets.size(); i++) {
                        KnowledgeTarget item = targets.get(i);
                        if (item != null) {
                            //课程目标
                            mItems.add(new KnowledgePathTitleItem(PracticeAdapter.TYPE_PATH_TITLE, item.getTitle(), item.getTagType(), item.getTag(), i == 0));
                            // The first target's title row is flagged by i == 0, and within each
                            // target the path at index size-1 is flagged as last, e.g. with 3
                            // paths, j == 2.
                            List<KnowledgePath> paths = item.getPaths();
                            //课程路径
                            if (paths != null) {
                                for (int j = 0; j < paths.size(); j++) {
                                    KnowledgePath path = paths.get(j);
                                    if (path != null) {
                                        mItems.add(new KnowledgePathItem(PracticeAdapter.TYPE_PATH_ITEM, path.getTitle(), null, j == paths.size() - 1));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The adapter already holds mItems, so a notify is enough to show the rebuilt rows.
        if (mPracticeAdapter != null) {
            mPracticeAdapter.notifyDataSetChanged();
        }

        // Can only be empty when parsing gave no interaction, because a parsed interaction always
        // adds the header row.
        if (mItems.isEmpty()) {
            showEmptyView(false);
        }
    }

    /**
     * A missing teacher leaves photo, name and description null, while the suggestion and tag are
     * still shown; the row uses item type 1.
     */
    public final void setTeacherItem(CourseStudySuggestion study) {
        if (study != null) {
            CourseTeacher teacher = study.getTeacher();
            String photo = null, name = null, dsec = null;
            if (teacher != null) {
                photo = teacher.getAvatar();
                name = teacher.getName();
                dsec = teacher.getDesc();
            }
            String suggestion = study.getSuggestion();
            String mTag = study.getTag();
            mItems.add(new com.dw.edu.maths.course.adapter.TeacherItem(1, photo, name, dsec, suggestion, mTag));
        }
    }

    //根据滚动的距离改变Title
    public final void onScrollAlphaChanged(TitleBarV1 titleBarV1, boolean isTop, int alpha) {
        // At the top the background and title text are fully transparent and the back icon is
        // white. Otherwise the background gets the given alpha, the title is opaque dark grey, and
        // the back icon is dark.
        if (isTop) {
            // mutate() keeps the alpha change from reaching other drawables that share this one's
            // constant state.
            whiteBgDrawable.mutate().setAlpha(0);
            titleBarV1.setTitleTextColor(Color.argb(0, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back_white);
        } else {
            whiteBgDrawable.mutate().setAlpha(alpha);
            titleBarV1.setTitleTextColor(Color.argb(255, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back);
        }
        // Set again after each alpha change so that the title bar picks up the updated drawable.
        titleBarV1.setTitleBarBackgroundDrawable(whiteBgDrawable);
    }

    public final void showEmptyView(boolean isRefresh) {
        // Dark back icon because the empty view covers the header image.
        mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isRefresh, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // A retry is started only when no request is pending, so repeated taps do not send
                // duplicates.
                if (mRequestId == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
                    ViewUtils.setViewVisible(mLoadingView);
                }
            }
        });
    }

    //顶部大图加载
    public ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable placeHolder, int tag) {
            // Placeholder and error both show the same flat grey fill.
            mIvTopImage.setImageDrawable(new ColorDrawable(0xFFe0e0e0));
        }

        @Override
        public void loadError(Drawable errorDrawable, int tag) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xFFe0e0e0));
        }

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            // A null bitmap leaves whatever the image view already shows.
            if (null != bitmap) {
                mIvTopImage.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Writes the four ids under the keys that initData reads back; missing ones default to -1
     * there.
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
    public String getPageName() {
        return "Math_Interaction_Detail";
    }
}
