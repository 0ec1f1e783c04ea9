/*
 * Shows the payment result screen. onCreate reads the sku from the launching intent, builds the
 * views, then shows a waiting dialog and asks the member manager for the distribution teacher of
 * that sku, keeping the returned request id. The reply comes back through the receiver registered
 * on the course-order-pay API path. Only a message carrying the stored request id is handled: it
 * hides the dialog and then either renders the success info or shows an error. Rendering fills the
 * description and bubble text, starts an endlessly repeating bubble bob animation, and stores the
 * teacher URL that the add-teacher button later opens; onDestroy cancels the animator.
 */
package com.dw.edu.maths.edumall.order;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.course.api.CourseOrderPayRes;
import com.dw.edu.maths.edubean.course.api.CourseOrderPaySuccessInfo;
import com.dw.edu.maths.edubean.member.IMember;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;

import java.util.HashMap;

/**
 * 支付结果页面
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvBubble;
    private TextView mTvSuccessDesc;
    private TextView mTvAddTeacher;
    /**
     * Bubble bob amplitude in pixels, computed once in initData from 8 dp.
     */
    private int mTranslationYValue;
    private View mBubbleParentView;
    /**
     * Kept so onDestroy can cancel the infinitely repeating animator.
     */
    private ValueAnimator mBubbleAnimator;

    // 订单的sku
    private Long mSku;
    /**
     * Id of the pending teacher-info request; 0 means none is pending, and the receiver drops
     * messages whose id is 0 or differs from this.
     */
    private int mTeacherInfoRequestId = 0;
    private String mServiceUrl;
    /**
     * Set from msg.arg1 of every reply that passes the request id check.
     */
    private int mErrorCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_layout);
        // initData must run before loadData because the request reads mSku, and initViews must run
        // before any reply can render into the views.
        initData();
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 订单支付结果页面埋点
        HashMap<String, String> event = new HashMap<>(2);
        event.put("Type1", "State");
        event.put("Id1", "1");
        AliAnalytics.logMallEventV3("Math_Pay_Result", "pageView", null, event);
    }

    private void initViews() {
        // 标题栏
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        mTvBubble = findViewById(R.id.tv_bubble_tips);
        mTvSuccessDesc = findViewById(R.id.tv_success_desc);
        mTvAddTeacher = findViewById(R.id.tv_add_teacher);

        // The wrapped listener calls back into onClick, which dispatches by comparing the clicked
        // view with mTvAddTeacher.
        mTvAddTeacher.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        // 太阳上的高度
        ImageView ivSun = findViewById(R.id.iv_sun);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivSun.getLayoutParams();
        // The top margin scales 20 by the screen height over 667, e.g. 1334 gives 40
        // px; the int cast truncates any fraction.
        layoutParams.topMargin = (int) (getResources().getDisplayMetrics().heightPixels * 20 / 667.0F);

        mBubbleParentView = findViewById(R.id.bubble_parent_view);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // 初始sku
            mSku = intent.getLongExtra("extra_sku", -1L);
        }

        mTranslationYValue = ScreenUtils.dp2px(this, 8.0F);
    }

    private void loadData() {
        showBTWaittingDialog();
        // The id returned here is matched against incoming messages in onRegisterMessageReceiver.
        mTeacherInfoRequestId = MallEngine.singleton().getMemberMgr().getDistributionTeacher(mSku);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies to other requests on the same API path, or without a request id, are
                // ignored.
                if (requestId == 0 || requestId != mTeacherInfoRequestId) {
                    return;
                }

                // Clearing the id makes any further delivery carrying the same id be ignored.
                mTeacherInfoRequestId = 0;
                hideBTWaittingDialog();
                mErrorCode = msg.arg1;

                // On success, the response is rendered and the common button config is fetched. On
                // failure, the server's error text is shown if there is one; otherwise the error
                // code is shown.
                if (isMessageOK(msg)) {
                    CourseOrderPayRes obj = (CourseOrderPayRes) msg.obj;
                    renderUi(obj);

                    // 拉取通用按钮配置
                    BTEngine.singleton().getCommonMgr().getEduCommonButtonConfig(true);

                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(PaySuccessActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(PaySuccessActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * 渲染界面
     */
    private void renderUi(CourseOrderPayRes obj) {
        // A null response or null success info leaves the layout's default texts, a static bubble,
        // and mServiceUrl unchanged.
        if (obj == null) {
            return;
        }

        CourseOrderPaySuccessInfo successInfo = obj.getSuccessInfo();
        if (successInfo == null) {
            return;
        }

        String desc = successInfo.getSuccessDesc();
        if (!TextUtils.isEmpty(desc)) {
            mTvSuccessDesc.setText(desc);
        }

        String bubbleTips = successInfo.getAddTeacherRemind();
        // The animation only starts when there is tip text to show.
        if (!TextUtils.isEmpty(bubbleTips)) {
            mTvBubble.setText(bubbleTips);
            // 启动动画
            startBubbleAnim();
        }

        // 获取老师的url
        mServiceUrl = successInfo.getTeacherUrl();
    }

    /**
     * 启动气泡动画
     */
    private void startBubbleAnim() {
        mBubbleParentView.clearAnimation();
        // Over each 2000 ms cycle, the offset moves linearly from 0 to -a to +a and back to 0. For
        // a = 24 px, that is up 24, down 48, back up 24, with each of the three segments taking
        // about 667 ms. RESTART is seamless because the last value equals the first.
        ValueAnimator animator = ValueAnimator.ofInt(0, -mTranslationYValue, mTranslationYValue, 0);
        mBubbleAnimator = animator;
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so this cast always succeeds.
                int translationY = (int) animation.getAnimatedValue();
                mBubbleParentView.setTranslationY(translationY);
            }
        });
        animator.start();
    }

    public static Intent buildIntent(Context context, Long sku, Long orderId) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        // 初始sku
        intent.putExtra("extra_sku", sku);
        intent.putExtra("extra_order_od", orderId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Only the add-teacher view is handled; the click is logged under getPageName after the
        // URL is opened.
        if (v == mTvAddTeacher) {
            new BTUrlHelper(this).loadBTUrl(mServiceUrl);

            // 事件点击统计
            HashMap<String, String> attributs = new HashMap<>(2);
            attributs.put("itemId", "Add_Teacher");
            attributs.put("itemType", "Button");
            AliAnalytics.logMallEventV3(getPageName(), "Click", null, attributs);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the infinite animator from updating the view after the activity is
        // destroyed.
        if (mBubbleAnimator != null) {
            mBubbleAnimator.cancel();
            mBubbleAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "Math_Pay_Result";
    }
}
