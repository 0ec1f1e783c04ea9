/*
 * Shows the star total, a bear image picked by level and a link to the star rules, all filled from
 * one request made through the study engine. onCreate builds the views and hides the content and
 * bottom areas, then sends the request and shows a spinner. The reply comes back on a registered
 * message path and is matched against the stored request id. Success fills and reveals the views;
 * failure shows the error and a retryable empty view. Taps on close, the rules text and the detail
 * text all go to onClick.
 */
package com.dw.edu.maths.edustudy.award;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.edubean.award.api.AwardStarCollection;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

public class StarCollectActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvStarNum;
    private View mLoadingView;
    private View mEmptyView;
    private ImageView mIvBear;
    private TextView mTvStarIntroduce;
    private ImageView mIvClose;
    private View mContentView;
    private View mBottomView;
    private View mStarDetailView;
    /**
     * Stays null until a successful reply sets it; onClick ignores taps on the rules text while it
     * is empty.
     */
    private String mStarIntroduceUrl; // 星星说明对应的url
    private BTUrlHelper mBTUrlhelper;
    /**
     * 0 means no request is waiting; a reply whose id differs from this value is dropped.
     */
    private int mGetStarCollectRequestId = 0; // 获取星星收集数量请求id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edustudy_activity_star_collect_layout);

        // Created before any click can reach onClick, and cleared again in onDestroy.
        mBTUrlhelper = new BTUrlHelper(this);

        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBTUrlhelper = null;
    }

    private void initViews() {
        mIvBear = findViewById(R.id.iv_bear);
        mTvStarNum = findViewById(R.id.tv_star_num);
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        mTvStarIntroduce = findViewById(R.id.tv_star_introduce);
        mIvClose = findViewById(R.id.iv_close);
        // onClick tells the three clickable views apart by identity, so each listener here must be
        // built with this activity.
        mIvClose.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mTvStarIntroduce.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        mStarDetailView = findViewById(R.id.tv_star_detail);
        mStarDetailView.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        // 标题栏下移一个状态栏的高度
        View titleBar = findViewById(R.id.title_bar);
        // The cast needs the title bar's parent to be a RelativeLayout. The status bar height is
        // added to the existing margin, so running this twice would double the offset.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        params.topMargin += statusBarHeight;
        titleBar.requestLayout();

        mContentView = findViewById(R.id.content_view);
        // Content and bottom areas stay hidden until a successful reply reveals them.
        BTViewUtils.setViewGone(mContentView);
        // 动画
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        // The root view fades from half to full opacity over 500 ms; if there is no root view, no
        // fade runs.
        alpha.setDuration(500);
        View rootView = findViewById(R.id.root_view);
        if (rootView != null) {
            rootView.startAnimation(alpha);
        }

        mBottomView = findViewById(R.id.bottom_view);
        BTViewUtils.setViewGone(mBottomView);
    }

    private void loadData() {
        // Each call replaces the stored id, so only the reply to the latest request is handled.
        mGetStarCollectRequestId = StudyEngine.singleton().getCourseMgr().requestAwardStarCollection();
        BTViewUtils.setViewVisible(mLoadingView);

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/award/star/collection/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The spinner is hidden for every reply on this path, before the id check.
                BTViewUtils.setViewGone(mLoadingView);
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0 || requestId != mGetStarCollectRequestId) {
                    return;
                }
                // Resetting to 0 drops any repeated reply that carries the same id.
                mGetStarCollectRequestId = 0;
                if (isMessageOK(msg)) {
                    // 加载数据成功
                    Response response = (Response) msg.obj;
                    if (response != null && response.data instanceof AwardStarCollection) {
                        AwardStarCollection starCollection = (AwardStarCollection) response.data;
                        // 显示数量
                        int starCollectionNum = starCollection.getAmount() != null ? starCollection.getAmount() : 0;
                        mTvStarNum.setText(String.valueOf(starCollectionNum));
                        // 熊的形象变化
                        // 显示星星说明
                        mStarIntroduceUrl = starCollection.getIntroduction();
                        // A null level counts as level 1. A level outside 1 to 4 leaves the bear
                        // image as it was.
                        int starbearLevel = starCollection.getLevel() != null ? starCollection.getLevel() : 1;
                        if (starbearLevel == 1) {
                            // 1级
                            mIvBear.setImageResource(R.drawable.edustudy_ic_star_level1);
                        } else if (starbearLevel == 2) {
                            // 2级
                            mIvBear.setImageResource(R.drawable.edustudy_ic_star_level2);
                        } else if (starbearLevel == 3) {
                            // 3级
                            mIvBear.setImageResource(R.drawable.edustudy_ic_star_level3);
                        } else if (starbearLevel == 4) {
                            // 4级
                            mIvBear.setImageResource(R.drawable.edustudy_ic_star_level4);
                        }
                    }
                    // Content is revealed even when the response data is not an
                    // AwardStarCollection; the views then keep what the layout gave them.
                    BTViewUtils.setViewVisible(mContentView);
                    BTViewUtils.setViewVisible(mBottomView);
                } else {
                    // The server's error text is used when present; otherwise the code in arg1 is
                    // shown.
                    String errorMsg = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        CommonUI.showError(StarCollectActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(StarCollectActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
    }

    private void showEmptyView(boolean isShow) {
        // Content and bottom are hidden so only the empty view remains. The error path calls this
        // with true.
        BTViewUtils.setViewGone(mContentView);
        BTViewUtils.setViewGone(mBottomView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isShow, "", R.drawable.ic_color_net_error, R.drawable.ic_color_data_empty, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // Retry hides the empty view and repeats the whole request, which shows the
                // spinner again.
                BTViewUtils.setViewGone(mEmptyView);
                loadData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        if (view == mTvStarIntroduce) {
            if (!TextUtils.isEmpty(mStarIntroduceUrl)) {
                mBTUrlhelper.loadBTUrl(mStarIntroduceUrl);
            }
        } else if (view == mIvClose) {
            finish();
        } else if (view == mStarDetailView) {
            // 跳转到星星详情页
            startActivity(new Intent(this, StarDetailActivity.class));
        }
    }
}
