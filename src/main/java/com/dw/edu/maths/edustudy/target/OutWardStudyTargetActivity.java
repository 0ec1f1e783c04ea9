/*
 * Shows the training targets of a course section as horizontally scrolling cards with snapping,
 * and logs View and Slide analytics under the page name Math_Training_Target. buildIntent packs a
 * title, a tracking string and a serializable CourseSectionTrainingPrepare, which initData reads
 * back. initView must run before initData, because updateList uses the title view, adapter and
 * empty view found there. Each non-null target becomes an ExtensionItem carrying its formatted
 * order, item count and numbered item lines, with false as the final flag. The empty view is shown
 * when no card results.
 */
package com.dw.edu.maths.edustudy.target;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.GallerySnapHelper;
import com.dw.edu.maths.edubean.course.api.CoursePracticeTargetItem;
import com.dw.edu.maths.edubean.course.api.CoursePraticeTarget;
import com.dw.edu.maths.edubean.course.api.CourseSectionTrainingPrepare;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionAdapter;
import com.dw.edu.maths.edustudy.extension.adapter.ExtensionItem;

import java.util.ArrayList;
import java.util.List;

public class OutWardStudyTargetActivity extends BaseActivity {

    private TextView mTvNewTitle;

    private ExtensionAdapter mExtensionAdapter;
    /**
     * Rows handed to mExtensionAdapter in initView; updateList clears and refills this same list
     * before notifying the adapter.
     */
    private List<BaseItem> mTargetItems;
    /**
     * When the title is empty, the title view keeps its text from the layout.
     */
    private String mTitle;
    /**
     * Shown by updateList when the card list ends up empty.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outward_training_target_layout);
        initView();
        initData();

    }
    /**
     * A View event is logged on every resume, but only when the intent carried a non-empty
     * tracking string.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Report exposure event
        if (!TextUtils.isEmpty(mLogTrackInfo)) {
            AliAnalytics.logStudyEventV3(getPageName(), "View", mLogTrackInfo, null);
        }
    }

    private void initView() {

        mTvNewTitle = findViewById(R.id.tv_new_title);
        RecyclerView recyclerView = findViewById(R.id.target_list);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
        // Places the back button below the status bar. The cast requires a RelativeLayout parent,
        // and the params are changed before the first layout pass because this runs from onCreate.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);

        // The adapter is given the list before it is attached to the RecyclerView.
        mExtensionAdapter = new ExtensionAdapter(recyclerView);
        mTargetItems = new ArrayList<>();
        mExtensionAdapter.setItems(mTargetItems);
        recyclerView.setAdapter(mExtensionAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为水平方向
        recyclerView.setLayoutManager(linearLayoutManager);

        GallerySnapHelper snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Slide events are counted only when scrolling settles: the first fully
                    // visible card is compared with the previous settled card. For example,
                    // oldPosition starts at 0, so settling on card 2 logs one Slide and records 2,
                    // and settling on 2 again logs nothing. A -1 result leaves the state
                    // unchanged.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                        newPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (newPosition != oldPosition && newPosition != -1 && oldPosition != -1) {
                            // Report slide event
                            AliAnalytics.logStudyEventV3(getPageName(), "Slide", mLogTrackInfo, null);
                        }
                        oldPosition = newPosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mEmptyView = findViewById(R.id.empty_view);
    }
    /**
     * Settled card positions kept between scroll callbacks; oldPosition starts at int's default 0,
     * which is the first card.
     */
    private int oldPosition;
    private int newPosition;

    /**
     * Tracking string from the intent, attached to both the View and the Slide events.
     */
    private String mLogTrackInfo;
    /**
     * Reads the extras. If the content extra is missing, updateList is never called, so the title
     * and empty view keep their layout state.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra(EXTRA_TITLE);
            mLogTrackInfo = intent.getStringExtra(EXTRA_LOG_TRACK_INFO);
            CourseSectionTrainingPrepare practiceTarget = (CourseSectionTrainingPrepare) intent.getSerializableExtra(EXTRA_CONTENT);
            if (practiceTarget != null) {
                updateList(practiceTarget);
            }
        }
    }

    /**
     * Rebuilds the card list from the training targets and shows the empty view if no card was
     * produced.
     */
    private void updateList(CourseSectionTrainingPrepare practiceTarget) {
        // 更新标题
        if (!TextUtils.isEmpty(mTitle)) {
            mTvNewTitle.setText(mTitle);
        }
        // A null list is replaced and given to the adapter again; otherwise the existing list is
        // cleared in place.
        if(mTargetItems == null) {
            mTargetItems = new ArrayList<>();
            if (mExtensionAdapter != null) {
                mExtensionAdapter.setItems(mTargetItems);
            }
        } else {
            mTargetItems.clear();
        }
        if (practiceTarget != null) {
            List<CoursePraticeTarget> targets = practiceTarget.getTargets();
            if (targets != null && !targets.isEmpty()) {
                int size = targets.size();
                for (int i = 0; i < size; i++) {
                    CoursePraticeTarget target = targets.get(i);
                    if (target != null) {
                        // A target with no order is numbered 1.
                        int order = target.getOrder() == null ? 1 : target.getOrder();
                        String orderString = getString(R.string.edustudy_target_number, order);
                        String title = target.getTitle();
                        List<String> practiceItems = new ArrayList<>();
                        List<CoursePracticeTargetItem> items = target.getItems();
                        String itemNumber = null;
                        // With no items, itemNumber stays null and the card has no item lines.
                        // Otherwise the count is items.size(), including null entries: four
                        // entries with one null give a count of 4 but three lines.
                        if (items != null && !items.isEmpty()) {
                            int size1 = items.size();
                            itemNumber = getString(R.string.edustudy_practice_number, size1);
                            for (int j = 0; j < size1; j++) {
                                CoursePracticeTargetItem targetItem = items.get(j);
                                if (targetItem != null) {
                                    // An item with no order is formatted with 0 before its title.
                                    int order1 = targetItem.getOrder() == null ? 0 : targetItem.getOrder();
                                    String title1 = targetItem.getTitle();
                                    String itemString = getString(R.string.edustudy_practice_item, order1, title1);
                                    practiceItems.add(itemString);
                                }
                            }
                        }
                        String content = target.getContent();
                        // Null targets are skipped, so the card count can be lower than the number
                        // of targets.
                        mTargetItems.add(new ExtensionItem(0, orderString, title, itemNumber, practiceItems,
                                content, false));
                    }
                }
                // The adapter is notified only when targets were present.
                if (mExtensionAdapter != null) {
                    mExtensionAdapter.notifyDataSetChanged();
                }
            }
        }
        // The empty view is made visible here and nothing in this class hides it again.
        if (mTargetItems.isEmpty()) {
            BTViewUtils.setViewVisible(mEmptyView);
        }

    }



    /**
     * Shared by buildIntent and initData, so both sides must use the same keys.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_LOG_TRACK_INFO = "extra_log_track_info";

    /**
     * prepare goes in as a Serializable extra and is cast back to CourseSectionTrainingPrepare in
     * initData.
     */
    public static Intent buildIntent(Context context, String title, String logTrackInfo, CourseSectionTrainingPrepare prepare) {
        Intent intest = new Intent(context, OutWardStudyTargetActivity.class);
        intest.putExtra(EXTRA_TITLE, title);
        intest.putExtra(EXTRA_CONTENT, prepare);
        intest.putExtra(EXTRA_LOG_TRACK_INFO, logTrackInfo);
        return intest;
    }

    /**
     * Page name used for both the View and the Slide analytics events.
     */
    @Override
    public String getPageName() {
        return "Math_Training_Target";
    }
}
