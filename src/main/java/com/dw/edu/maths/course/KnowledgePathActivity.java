/*
 * Shows a lesson's knowledge map as a flat list in which each target title is followed by its
 * paths. onCreate reads the lesson id from the launching intent, builds the list and loading and
 * empty views, then asks the course manager for the map. The id returned by that request is kept
 * in mRequestId, and the receiver registered for "/edu/knowledge/map/get" handles only a reply
 * carrying that same nonzero id. On such a reply it clears the id, hides the loading view, and
 * either fills the list or shows the empty view, whose click starts a retry.
 */
package com.dw.edu.maths.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.course.adapter.KnowledgePathAdapter;
import com.dw.edu.maths.course.adapter.KnowledgePathItem;
import com.dw.edu.maths.course.adapter.KnowledgePathTitleItem;
import com.dw.edu.maths.edubean.course.api.KnowledgeMap;
import com.dw.edu.maths.edubean.course.api.KnowledgeMapRes;
import com.dw.edu.maths.edubean.course.api.KnowledgePath;
import com.dw.edu.maths.edubean.course.api.KnowledgeTarget;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePathActivity extends BaseActivity{
    public static final String EXTRA_LESSON_ID = "extra_lesson_id";
    public RecyclerListView mPathList;
    public KnowledgePathAdapter mPathAdapter;
    public List<BaseItem> mItems;
    public View mLoadingView;
    public View mEmptyView;

    /**
     * Appends to mItems without clearing it first, so rows already in the list stay ahead of the
     * new ones. A null target is skipped, and a null tag type becomes 0.
     */
    public final void updateList(KnowledgeMap knowledgeMap) {
        List<KnowledgeTarget> targets = knowledgeMap.getTargets();
        for (int i = 0; targets != null && i < targets.size(); i++) {
            KnowledgeTarget target = targets.get(i);
            if (target == null) {
                continue;
            }
            String title = target.getTitle();
            int tagType = target.getTagType() == null ? 0 : target.getTagType();
            String tag = target.getTag();
            // Titles use item type TYPE_PATH_TITLE and paths TYPE_PATH_ITEM. The first flag follows
            // the index in targets, so if the first target is null no title gets it.
            mItems.add(new KnowledgePathTitleItem(KnowledgePathAdapter.TYPE_PATH_TITLE, title, tagType, tag, i == 0));
            List<KnowledgePath> paths = target.getPaths();
            if (paths != null) {
                for (int j = 0; j < paths.size(); j++) {
                    KnowledgePath path = paths.get(j);
                    String pathTitle = path.getTitle();
                    List<String> contents = path.getContents();
                    // The last flag is set only on a target's final path: with three paths, only
                    // index 2 gets true.
                    mItems.add(new KnowledgePathItem(KnowledgePathAdapter.TYPE_PATH_ITEM, pathTitle, contents, j == paths.size() - 1));
                }
            }
        }
        // One refresh after all rows are added; mItems is the list handed to the adapter in
        // initViews, so initViews must run before this.
        mPathAdapter.notifyDataSetChanged();
    }
    public int mRequestId = 0;
    public final void loadData() {
        // The returned id is what the message receiver matches replies against; it stays nonzero
        // until a matching reply arrives.
        mRequestId = StudyEngine.singleton().getCourseMgr().getEduKnowledgeMap(mLessonId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    public final void initViews() {
        mPathList = (RecyclerListView) findViewById(R.id.path_list);
        mItems = new ArrayList<>();
        mPathAdapter = new KnowledgePathAdapter(mPathList);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mPathAdapter.setItems(mItems);
        mPathList.setLayoutManager(manager);
        mPathList.setAdapter(mPathAdapter);
        mLoadingView = this.findViewById(R.id.progress_view);
        mEmptyView = this.findViewById(R.id.empty_view);
        TitleBarV1 mTitleBar = (TitleBarV1)findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
    }

    /**
     * The error flag is true after a failed request and false when the reply succeeded but held no
     * map.
     */
    public final void showEmptyView(boolean error){
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView,
                this, true, error, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // Retries only while no request is pending, so repeated taps during a load
                        // don't start overlapping requests.
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * Stays -1 if the activity was started without the lesson extra.
     */
    public Long mLessonId = -1l;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_path_layout);
        // The order matters: loadData reads mLessonId set by initData and shows mLoadingView found
        // by initViews.
        initData();
        initViews();
        loadData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/knowledge/map/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Drops stale or foreign replies: with mRequestId at 7, a reply tagged 5 is
                // ignored and the loading view stays up.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Resetting to 0 marks that no request is pending, which lets the empty view's
                // click start a new load.
                mRequestId = 0;
                ViewUtils.setViewGone(mLoadingView);
                if (isMessageOK(msg)) {
                    KnowledgeMapRes knowledgeMapRes = (KnowledgeMapRes)msg.obj;
                    if (knowledgeMapRes != null) {
                        KnowledgeMap knowledgeMap = knowledgeMapRes.getKnowledgeMap();
                        if (knowledgeMap != null) {
                            updateList(knowledgeMap);
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // Prefers the error text carried by the message and falls back to showing the
                    // error by the code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(KnowledgePathActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(KnowledgePathActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Puts the lesson id under EXTRA_LESSON_ID, the key initData reads back when the activity
     * starts.
     */
    public static Intent getIntent(Context context, Long lessonId) {
        Intent intent = new Intent(context, KnowledgePathActivity.class);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        return intent;
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLessonId = intent.getLongExtra(EXTRA_LESSON_ID, -1l);
        }
    }

    @Override
    public String getPageName() {
        return "Math_Knowledge_Path";
    }
}
