/*
 * Shows the current baby's medal wall: a header row with the baby and its collected count, then
 * one titled section per medal category that lists collected medals before uncollected ones in a
 * grid. initData asks the medal manager for the collected medals and keeps the request id. The
 * message receiver matches the reply by that id, hides the loading views and calls updateList, or
 * shows the error and a retry view. While the list scrolls, the title bar background fades in from
 * transparent. Tapping a medal opens the lesson-done screen over a blurred snapshot of this one.
 */
package com.dw.edu.maths.setting.medal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.edubean.medal.api.MedalCollect;
import com.dw.edu.maths.edubean.medal.api.MedalCollectListRes;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.setting.item.MedalBabyItem;
import com.dw.edu.maths.setting.item.MedalItem;
import com.dw.edu.maths.setting.item.MedalTypeItem;
import com.dw.edu.maths.edustudy.LessonDoneActivity;
import com.dw.edu.maths.setting.medal.adapter.MedalListAdapter;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.HeadSpringRecyclerView;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *  获得的勋章墙页面
 */
public class MedalListActivity extends BaseActivity {

    public TitleBarV1 mTitleBar;

    public MedalListAdapter mAdapter;

    public HeadSpringRecyclerView mMedalListView;

    public View mLoadingView;
    public View mEmptyView;

    public Drawable bgDrawable;

    public List<BaseItem> mItems;

    /**
     * Stays null when there is no current baby.
     */
    public BabyData mBabyData = null;
    public long mBid = -1;
    /**
     * Maps each category name to its medals, in the order the categories first appear in the medal
     * manager's list.
     */
    public LinkedHashMap<String,List<Medal>> medalListMap = new LinkedHashMap<>();
    /**
     * Id of the pending collected-medals request, or 0 when none is in flight; the receiver,
     * onDestroy and the retry click all test it.
     */
    public int mRequestId = 0;
    public RelativeLayout mDefaultBgView;//加载数据时的默认背景图，让加载页中间不透明

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_list);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only a request that has not answered yet, because the receiver resets the id to
        // 0.
        if(mRequestId != 0){
            StudyEngine.singleton().getMedalMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/medal/client/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0
                        && requestId == mRequestId) {
                    // Cleared first so the retry click is allowed to issue a new request after a
                    // failure.
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    //加载的默认背景图
                    ViewUtils.setViewGone(mDefaultBgView);
                    // White back icon while the list shows; showEmptyView switches to the plain
                    // icon for the error page.
                    mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back_white);
                    if (BaseActivity.isMessageOK(msg)) {
                        MedalCollectListRes res = (MedalCollectListRes) msg.obj;
                        updateList(res.getMedalCollectList());
                    } else {
                        // Prefers the error text from the message; without one the error code in
                        // arg1 is shown.
                        if (!TextUtils.isEmpty(MedalListActivity.this.getErrorInfo(msg))) {
                            CommonUI.showError(MedalListActivity.this, MedalListActivity.this.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MedalListActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }

                }
            }
        });
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        bgDrawable = getDrawable(R.drawable.bg_medal_gradient);
        if (null != bgDrawable) {
            // mutate gives this activity its own drawable state, so changing the alpha does not
            // affect other users of the same resource; alpha 0 starts the bar transparent.
            bgDrawable.mutate().setAlpha(0);
        }
        mTitleBar.setTitleBarBackgroundDrawable(bgDrawable);
        mTitleBar.setTitleTextColor(Color.WHITE);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        mMedalListView=findViewById(R.id.list_medal);
        mAdapter=new MedalListAdapter(mMedalListView,this);
        final int screenWidth=ScreenUtils.getScreenWidth(MedalListActivity.this,true);
        // A column needs the image width plus the margin on both sides; e.g. a 1080 px screen with
        // 300 px per column gives 1080 / 300 = 3 columns, and the remainder is left over.
        final int imgWidth = getResources().getDimensionPixelOffset(R.dimen.new_medal_list_img_width)
                +getResources().getDimensionPixelOffset(R.dimen.medal_list_margin_to_screen) * 2;
        final int spanCount = screenWidth / imgWidth;
        final GridLayoutManager mLayoutManager=new GridLayoutManager(this,spanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                // Header and category title rows span the full width; each medal takes one column.
                if (type == MedalListAdapter.TYPE_HEAD || type == MedalListAdapter.TYPE_TYPE_TITLE) {
                    return spanCount;
                }
                return 1;
            }
        });
        mMedalListView.setLayoutManager(mLayoutManager);
        mMedalListView.setAdapter(mAdapter);
        mMedalListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItem = mLayoutManager.findFirstVisibleItemPosition();
                int headHeight = getResources().getDimensionPixelOffset(R.dimen.default_height_medal_head);// 头部布局高度
                int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);// 标题栏的高度
                int statusBarHeight = ScreenUtils.getStatusBarHeight(MedalListActivity.this);
                // Distance the list must scroll before the title bar is fully opaque: the header
                // height minus the title bar and status bar heights, e.g. 600 - 150 - 75 = 375 px.
                int scrollHeight = headHeight - titleHeight - statusBarHeight;
                View head = mLayoutManager.findViewByPosition(firstItem);
                int scrollY = 0;
                if (firstItem > 0) {//第一个可见的item不是head时，head已完全滑出，加上head的高度
                    // The sum equals headHeight again, e.g. 375 + 150 + 75 = 600.
                    scrollY += scrollHeight + titleHeight + statusBarHeight;
                }
                if (head != null) {//减去第一个可见item的top，得到已滑出的距离
                    scrollY -= head.getTop();
                }
                // With the sizes above, the header as first visible item with top -150 gives
                // scrollY 150 and alpha 255 * 150 / 375 = 102; from 375 px on, alpha is 255.
                int alpha = 0;
                if (scrollY <= scrollHeight) {
                    alpha = 255 * scrollY / scrollHeight;
                }
                if (scrollY > scrollHeight) {//滑出距离超过scrollHeight时，标题栏完全不透明
                    alpha = 255;
                }
                bgDrawable.mutate().setAlpha(alpha);
                mTitleBar.setTitleBarBackgroundDrawable(bgDrawable);
            }
        });
        mMedalListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder recyclerHolder, int position) {
                // Only medal cells react; taps on the header or on category titles fail the type
                // check.
                if (mItems != null && position >= 0 && position < mItems.size()
                        && mItems.get(position).itemType == MedalListAdapter.TYPE_MEDAL ) {
                    MedalItem medalItem= (MedalItem) mItems.get(position);
                    if(medalItem != null){
                        // buildIntent snapshots and blurs this screen before the new one starts;
                        // the tapped medal itself is not passed along.
                        Intent intent = LessonDoneActivity.buildIntent(MedalListActivity.this);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fake_anim,R.anim.fake_anim);
                    }

                }
            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mDefaultBgView = findViewById(R.id.rl_default_bg);
    }

    public final void initData() {
        // The adapter gets an empty list first, so the grid starts empty until the reply arrives.
        mItems=new ArrayList<>();
        mAdapter.setItems(mItems);
        // 初始化获取宝宝的一些信息
        mBabyData = UserEngine.singleton().getBabyMgr().getCurrentBaby();
        if (mBabyData != null) {
            // mBid keeps -1 when there is no current baby, and that value is still sent in the
            // request.
            mBid = mBabyData.getBID();
        }
        //请求已收集的勋章列表
        mRequestId = StudyEngine.singleton().getMedalMgr().requestCollectedMedals(mBid);
    }

    /**
     *  更新列表
     */
    public final void updateList(List<MedalCollect> collectedMedalList){
        // A null list leaves the current rows as they are; an empty list still builds every
        // section with all medals uncollected.
        if(null == collectedMedalList){
            return;
        }
        mItems.clear();
        //头部宝宝信息
        MedalBabyItem headItem=new MedalBabyItem(MedalListAdapter.TYPE_HEAD,mBabyData,collectedMedalList.size());
        mItems.add(0,headItem);

        //全部勋章list
        List<Medal> allMedalTypeList = StudyEngine.singleton().getMedalMgr().getAllMedals();
        // Groups the full catalogue by local category; the LinkedHashMap keeps categories in order
        // of first appearance.
        for (Medal medal : allMedalTypeList) {
            if (medalListMap.containsKey(medal.getLocal_category())) {
                medalListMap.get(medal.getLocal_category()).add(medal);
            } else {
                List<Medal> nestList = new ArrayList<>();
                nestList.add(medal);
                medalListMap.put(medal.getLocal_category(), nestList);
            }
        }
        //数据归类
        for(String key:medalListMap.keySet()){
            List<Medal> collectedMedals=new ArrayList<>();
            LongSparseArray<Date> collectTimeMap = new LongSparseArray<>();
            List<Medal> unCollectedMedals = new ArrayList<>();//未点亮的
            List<Medal> medals = medalListMap.get(key);
            // Categories without medals get no section at all.
            if (medals == null || medals.size() == 0) {
                continue;
            }
            for(Medal medal:medals){
                // With nothing collected, every medal goes straight to the uncollected list
                // without scanning.
                if(collectedMedalList.size()==0){
                    unCollectedMedals.add(medal);
                    continue;
                }
                boolean isCollected = false;
                //如果列表中都没有包含ID则加入到未收集勋章
                for(MedalCollect collectedMedal:collectedMedalList){
                    // Each medal is matched against the collected list by id, and the first match
                    // supplies the collect time. For a category holding A, B and C with only B
                    // collected, the section gets a title with 3 total and 1 collected, then B
                    // with status 1, then A and C with status 0.
                    if(medal.getMedalId().equals(collectedMedal.getMedalId())){
                        collectedMedals.add(medal);
                        collectTimeMap.put(medal.getMedalId(), collectedMedal.getCollectTime());
                        isCollected = true;
                        break;
                    }
                }
                if (!isCollected) {
                    unCollectedMedals.add(medal);
                }
            }
            //分类标题头的
            MedalTypeItem typeItem = new MedalTypeItem(MedalListAdapter.TYPE_TYPE_TITLE, key, medals.size(), collectedMedals.size());
            mItems.add(typeItem);
            for (Medal medal : collectedMedals) {
                MedalItem medalItem = new MedalItem(MedalListAdapter.TYPE_MEDAL, medal, 1, collectTimeMap.get(medal.getMedalId()));
                mItems.add(medalItem);
            }
            for (Medal medal : unCollectedMedals) {
                // Uncollected medals have no entry in collectTimeMap, so their collect time is
                // null.
                MedalItem medalItem = new MedalItem(MedalListAdapter.TYPE_MEDAL, medal, 0, collectTimeMap.get(medal.getMedalId()));
                mItems.add(medalItem);
            }
        }
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     *  展示错误页面
     */
    public final void showEmptyView(boolean neterror) {
        // The error page uses the plain back icon and hides the list behind the empty view.
        mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back);
        ViewUtils.setViewGone(mMedalListView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, neterror, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // A tap while a request is still pending does nothing, so repeated taps cannot
                // start duplicate requests.
                if (mRequestId == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    mRequestId = StudyEngine.singleton().getMedalMgr().requestCollectedMedals(mBid);
                    ViewUtils.setViewVisible(mMedalListView);
                    // The default background and loading view reappear until the new reply
                    // arrives, when the receiver hides them again.
                    ViewUtils.setViewVisible(mDefaultBgView);
                    ViewUtils.setViewVisible(mLoadingView);
                }
            }
        });
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, MedalListActivity.class);
        return intent;
    }
}
