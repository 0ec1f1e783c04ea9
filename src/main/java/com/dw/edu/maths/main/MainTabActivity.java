/*
 * Hosts the app's main screen, where three tab buttons switch among fragments managed by
 * TabFragmentHelper. On entry it can also hold the screen behind a loading overlay until the
 * user's current baby is confirmed. onCreate reads the intent extras and builds the helper, then
 * restores the saved tab, selects a default tab, or starts the baby check. The check is a chain of
 * asynchronous requests whose replies arrive through registered message receivers, and
 * babyRequestId ties each reply to the request this screen made. A failed step shows a reload view
 * whose button retries the step recorded in mRetryType, while creating or binding a baby runs in
 * child activities whose results land in onActivityResult.
 */
package com.dw.edu.maths.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.widget.MainTabView;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.timetableopt.OptTimeTableActivity;
import com.dw.edu.maths.eduuser.baby.BindBabyActivity;
import com.dw.edu.maths.eduuser.baby.CreateBabyActivity;
import com.dw.edu.maths.eduuser.engine.UserEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends BaseActivity {

    /**
     * Intent extras read by both initData and onNewIntent. A notification launch that carries a
     * non-empty url makes the activity open that url through BTUrlHelper.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";
    public static final String EXTRA_NOTIFICATION_QBB6URL = "extra_notification_qbb6url";
    public static final String EXTRA_NOTIFICATION_LOGTRACKINFO = "extra_notification_logtrackinfo";
    public static final String EXTRA_NOTIFICATION_CHANNEL = "extra_notification_channel";

    private static int RETRY_REQUEST_CURRENT_BABY = 1;
    private static int RETRY_REQUEST_BABY_LIST = 2;
    /**
     * Set by the message receivers when a step fails. It starts at 0, which matches neither
     * constant, so until a failure sets it the reload button falls back to checkCurrentBaby.
     */
    private int mRetryType;

    private View mFloatBtn;
    private MainTabView mTabView1;
    private MainTabView mTabView2;
    private MainTabView mTabView4;
    /**
     * Overlays for the baby check: the loading view covers the screen while a request is pending,
     * and the reload view takes its place after a failure.
     */
    private View mCheckLoadingView;
    private View mEmptyReloadView;

    private TabFragmentHelper tabFragmentHelper;

    /**
     * Set from the launch intent. When false, onCreate goes straight to the default tab with no
     * baby check.
     */
    private boolean mNeedCheckBaby = false;
    /**
     * -1 marks an unknown id. mUid comes from the intent, else from BTUrlHelper, and is saved
     * across recreation. mBid is the current baby id and is replaced after a successful check or
     * child activity.
     */
    private long mUid = -1;
    private long mBid = -1;
    /**
     * TAB_TODAY when the user has bought a course, else TAB_COURSE. It is used whenever the screen
     * later needs a first tab.
     */
    private int defaultTab;

    /**
     * Id of the single baby request this screen is waiting for; 0 means none. Replies with any
     * other id are ignored, and the receivers reset it to 0 before acting.
     */
    private int babyRequestId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must exist before selectTab is called below. initData must run before the course
        // check because it sets mUid and mNeedCheckBaby.
        initViews();
        initData();

        tabFragmentHelper = new TabFragmentHelper(this);
        // True only when savedInstanceState is non-null, in which case the helper has already
        // shown the saved tab.
        boolean hasInited = tabFragmentHelper.initFragments(savedInstanceState);

        Long bid = new BTUrlHelper(this).getCurrentBabyId();
        if (null != bid) {
            mBid = bid;
        }

        if (StudyEngine.singleton().getStudySpMgr().getCourseSp().getCurrentUsrBuyCourse(mUid)) {
            //显示今天TAB
            defaultTab = TabFragmentHelper.TAB_TODAY;
        } else {
            //显示课程tab
            defaultTab = TabFragmentHelper.TAB_COURSE;
        }
        // Three cases: a fresh start without a baby check shows the default tab; a fresh start
        // with the check shows the loading overlay and asks for the current baby; a recreated
        // activity reselects the restored tab.
        if (!hasInited) {
            if (!mNeedCheckBaby) {
                selectTab(defaultTab);
            } else {
                // With no local baby, the tabs stay empty until the check succeeds. With a local
                // baby and no network, the default tab is shown first, but the overlay and the
                // check still follow, so the reply decides when the overlay clears.
                if (mBid <= 0){
                    //本地没有宝贝，显示loading并校验
                    BTViewUtils.setViewVisible(mCheckLoadingView);
                } else {
                    if (!NetWorkUtils.networkIsAvailable(this)){
                        //没有网络时直接进入主界面
                        selectTab(defaultTab);
                    }
                    //校验过程中显示loading
                    BTViewUtils.setViewVisible(mCheckLoadingView);
                }
                BTViewUtils.setViewGone(mEmptyReloadView);
                checkCurrentBaby();
            }
        } else if (tabFragmentHelper != null) {
            selectTab(tabFragmentHelper.getCurrentTab());
        }
        AliAnalytics.loginUser(getApplication());

        BTEngine.singleton().getCommonMgr().getEduCommonButtonConfig(false);
        uploadNotificationStatus();
    }

    /**
     * Reports whether the user allows notifications for this app, as "1" or "0", in an analytics
     * event sent on each creation.
     */
    private void uploadNotificationStatus() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean enable = manager.areNotificationsEnabled();
        HashMap<String, String> map = new HashMap<>(2);
        map.put("Type1", "Type");
        map.put("Id1", enable ? "1" : "0");
        AliAnalytics.logStudyEventV3("Backstage", "Notification_Status", null, map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到前台之后隐藏 float Btn
        BTViewUtils.setViewGone(mFloatBtn);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabFragmentHelper != null) {
            tabFragmentHelper.onSaveInstanceState(outState);
        }
        // Only the uid is stored here. mBid and defaultTab are recomputed in onCreate, and the
        // helper writes the selected tab itself.
        outState.putLong("extra_uid", mUid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (tabFragmentHelper != null) {
            tabFragmentHelper.onRestoreInstanceState(savedInstanceState);
        }
        // Runs after onCreate, so it overrides the uid that initData read from the intent or from
        // BTUrlHelper.
        mUid = savedInstanceState.getLong("extra_uid", -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        String qbb6Url = intent.getStringExtra(EXTRA_NOTIFICATION_QBB6URL);
        String logTrackInfo = intent.getStringExtra(EXTRA_NOTIFICATION_LOGTRACKINFO);
        String channel = intent.getStringExtra(EXTRA_NOTIFICATION_CHANNEL);

        // Same notification handling as initData: open the url, then end each running process
        // whose name ends with "cocos", and log the click. An exception from the process lookup is
        // only printed, so the tab selection below still runs.
        if (fromNotification && !TextUtils.isEmpty(qbb6Url)){
            new BTUrlHelper(this).loadBTUrl(qbb6Url);
            try{
                ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (mActivityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
                    if (runningAppProcessInfoList != null) {
                        for (ActivityManager.RunningAppProcessInfo rapi : runningAppProcessInfoList) {
                            if (rapi.processName.endsWith("cocos")) {
                                android.os.Process.killProcess(rapi.pid);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AliAnalytics.logEventV3("System_Message","Click", logTrackInfo, AliAnalytics.getPushLogExtInfo(channel, "10001", "1"));
        }

        // 底部导航
        int selectTab = intent.getIntExtra("extra_default_tab_id", TabFragmentHelper.TAB_TODAY);
        // extra_default_tab_id defaults to TAB_TODAY, so a new intent without it switches to the
        // Today tab; only -1 keeps the current tab.
        if (-1 != selectTab){
            selectTab(selectTab);
        }
    }

    private void initViews() {
        // One listener serves all three tab views and dispatches on the view id. It is wrapped by
        // BTViewUtils.createInternalClickListener, with 250 passed along.
        View.OnClickListener tabClickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                switch (view.getId()) {
                    case R.id.tab_main_activity_1: {
                        selectTab(TabFragmentHelper.TAB_TODAY);
                        break;
                    }

                    case R.id.tab_main_activity_2: {
                        selectTab(TabFragmentHelper.TAB_COURSE);
                        break;
                    }

                    case R.id.tab_main_activity_4:{
                        selectTab(TabFragmentHelper.TAB_MORE);
                        break;
                    }

                }
            }
        }, 250);
        mTabView1 = findViewById(R.id.tab_main_activity_1);
        mTabView2 = findViewById(R.id.tab_main_activity_2);
        mTabView4 = findViewById(R.id.tab_main_activity_4);
        mTabView1.setOnClickListener(tabClickListener);
        mTabView2.setOnClickListener(tabClickListener);
        mTabView4.setOnClickListener(tabClickListener);

        mCheckLoadingView = findViewById(R.id.layout_main_tab_loading);
        mEmptyReloadView = findViewById(R.id.layout_main_tab_reload);
        BTViewUtils.setOnTouchListenerReturnTrue(mCheckLoadingView);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyReloadView);
        Button btnEmptyReload = findViewById(R.id.btn_empty_reload);
        btnEmptyReload.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                BTViewUtils.setViewVisible(mCheckLoadingView);
                BTViewUtils.setViewGone(mEmptyReloadView);
                // Repeats whichever step failed last: the baby list request when mRetryType says
                // so, otherwise the current-baby check. The check is also what runs when no
                // failure has set mRetryType yet.
                if (mRetryType == RETRY_REQUEST_BABY_LIST) {
                    babyRequestId = UserEngine.singleton().getBabyMgr().requestBabyList();
                } else {
                    checkCurrentBaby();
                }
            }
        }));
        mFloatBtn = findViewById(R.id.timetable_btn);
        mFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                startActivity(OptTimeTableActivity.buildIntent(MainTabActivity.this));
            }
        });
    }

    /**
     * Reads the uid and the check flag from the launch intent and handles a notification launch
     * the same way onNewIntent does. A uid missing from the intent stays at -1 and is then taken
     * from BTUrlHelper when that returns one.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            mUid = intent.getLongExtra("extra_uid", -1);
            mNeedCheckBaby = intent.getBooleanExtra("extra_need_check_baby", false);
            AliAnalytics.logEventV3("System_Message","Click", intent.getStringExtra(EXTRA_NOTIFICATION_LOGTRACKINFO), AliAnalytics.getPushLogExtInfo(intent.getStringExtra(EXTRA_NOTIFICATION_CHANNEL), "10001", "1"));
            boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
            String qbb6Url = intent.getStringExtra(EXTRA_NOTIFICATION_QBB6URL);

            if (fromNotification && !TextUtils.isEmpty(qbb6Url)){
                new BTUrlHelper(this).loadBTUrl(qbb6Url);
                try{
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    if (mActivityManager != null) {
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
                        if (runningAppProcessInfoList != null) {
                            for (ActivityManager.RunningAppProcessInfo rapi : runningAppProcessInfoList) {
                                if (rapi.processName.endsWith("cocos")) {
                                    android.os.Process.killProcess(rapi.pid);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }


        if (mUid == -1) {
            Long uid = new BTUrlHelper(this).getUserId();
            if (null != uid) {
                mUid = uid;
            }
        }

    }

    /**
     * Starts the current-baby request, whose reply reaches the /edu/course/study/baby/get
     * receiver. A null id from BTUrlHelper leaves babyRequestId as it was.
     */
    private void checkCurrentBaby() {
        Integer requestId = new BTUrlHelper(this).requestCurrentBaby();
        if (requestId != null) {
            babyRequestId = requestId;
        }
    }

    /**
     * Checks exactly the tab view that matches tab and unchecks the other two, then asks the
     * helper to show that fragment. For example, TAB_MORE (3) checks only mTabView4, and a value
     * outside the three constants unchecks every view.
     */
    public void selectTab(@IntRange(from = TabFragmentHelper.TAB_TODAY, to = TabFragmentHelper.TAB_MORE) int tab) {

        if (tab == TabFragmentHelper.TAB_TODAY) {
            mTabView1.setChecked(true);
        } else {
            mTabView1.setChecked(false);
        }
        if (tab == TabFragmentHelper.TAB_COURSE) {
            mTabView2.setChecked(true);
        } else {
            mTabView2.setChecked(false);
        }
        if (tab == TabFragmentHelper.TAB_MORE) {
            mTabView4.setChecked(true);
        } else {
            mTabView4.setChecked(false);
        }
        if (tabFragmentHelper != null) {
            tabFragmentHelper.showFragment(tab);
        }
    }

    /**
     * Sends the user to the launcher by starting the home intent rather than calling finish on
     * this activity.
     */
    private void backToHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Intent for entering the main screen. needCheckBaby true makes onCreate run the baby check
     * instead of just showing a tab.
     */
    public static Intent buildIntent(Context context, long uId,
                                     boolean needCheckBaby) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("extra_uid", uId);
        intent.putExtra("extra_need_check_baby", needCheckBaby);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 170: 创建宝贝，187: 绑定宝贝
        if (requestCode == 170
                || requestCode == 187) {
            // Success clears both overlays, takes the new current baby id and shows the default
            // tab. Any other result shows the reload view and closes the main screen.
            if (resultCode == RESULT_OK) {
                BTViewUtils.setViewGone(mCheckLoadingView);
                BTViewUtils.setViewGone(mEmptyReloadView);
                mBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
                selectTab(defaultTab);
            } else {
                BTViewUtils.setViewGone(mCheckLoadingView);
                BTViewUtils.setViewVisible(mEmptyReloadView);
                finish();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles replies to the current-baby request started by checkCurrentBaby.
        registerMessageReceiver("/edu/course/study/baby/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // 这里需要取请求ID
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    // 忽略请求ID为空的事件
                    return;
                }
                if (requestId != babyRequestId) {
                    // 不是本页面发起的请求
                    return;
                }

                // 将请求 ID清0
                babyRequestId = 0;
                if (isMessageOK(msg)) {
                    // 当前宝贝为-1时，请求宝贝列表进行选定宝贝操作
                    if (-1 == UserEngine.singleton().getBabyMgr().getCurrentBid()) {
                        babyRequestId = UserEngine.singleton().getBabyMgr().requestBabyList();
                        return;
                    }
                    // A baby is set, so the overlays are cleared and its id stored. A tab is
                    // selected only when none has been shown yet, so a tab already opened, as in
                    // the offline path of onCreate, is kept.
                    BTViewUtils.setViewGone(mCheckLoadingView);
                    BTViewUtils.setViewGone(mEmptyReloadView);
                    mBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
                    if (null != tabFragmentHelper && tabFragmentHelper.getCurrentTab() == -1) {
                        // 还没选定tab，切换到默认选中的tab
                        selectTab(defaultTab);
                    }
                    return;
                }

                // 某些错误情况下不需处理
                if (msg.arg1 == 10001003) {
                    return;
                }
                // Any other failure shows the reload view and records that the reload button
                // should repeat the current-baby check. The error text from the message is shown
                // when present, else the error code in msg.arg1.
                BTViewUtils.setViewGone(mCheckLoadingView);
                BTViewUtils.setViewVisible(mEmptyReloadView);
                mRetryType = RETRY_REQUEST_CURRENT_BABY;
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(MainTabActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(MainTabActivity.this, msg.arg1);
                }
            }
        });

        // Handles replies to the baby list request, made either after the current-baby reply
        // reported no baby (bid -1) or from the reload button.
        registerMessageReceiver("/baby/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    // 忽略请求ID为空的事件
                    return;
                }
                if (requestId != babyRequestId) {
                    // 不是本页面发起的请求
                    return;
                }

                // 将请求 ID清0
                babyRequestId = 0;
                // The loading overlay is hidden on every matched reply, success or failure.
                BTViewUtils.setViewGone(mCheckLoadingView);
                if (isMessageOK(msg)) {
                    ArrayList<BabyData> bindBabyDataArrayList = UserEngine.singleton().getBabyMgr().getBabyList(mUid);
                    // 有宝贝则进入绑定流程，否则进入创建身份流程
                    if (bindBabyDataArrayList != null && !bindBabyDataArrayList.isEmpty()) {
                        Intent intent = BindBabyActivity.buildIntent(MainTabActivity.this, bindBabyDataArrayList, false);
                        // Request codes 187 and 170 route the child activity's result back to
                        // onActivityResult.
                        startActivityForResult(intent, 187);
                    } else {
                        Intent intent = CreateBabyActivity.buildIntent(MainTabActivity.this, true, false);
                        startActivityForResult(intent, 170);
                    }
                    return;
                }
                // On failure, shows the reload view and sets it to retry the list request. It also
                // shows the error as the current-baby receiver does and logs the error code to
                // analytics.
                BTViewUtils.setViewVisible(mEmptyReloadView);
                mRetryType = RETRY_REQUEST_BABY_LIST;
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(MainTabActivity.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(MainTabActivity.this, msg.arg1);
                }
                HashMap<String, String> map = new HashMap<>(2);
                map.put("monitorType", "Baby_List_Get_Fail");
                map.put("monitorId", String.valueOf(msg.arg1));
                AliAnalytics.logEventV3(getPageName(), "selfMonitor", null, map);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The visible fragment may consume back first. Otherwise back goes to the launcher, and
        // any exception from starting it is swallowed.
        if (tabFragmentHelper != null) {
            BaseFragment baseFragment = tabFragmentHelper.getCurrentFragment();
            if (baseFragment != null) {
                if (baseFragment.onBackPressed()) {
                    return;
                }
            }
        }
        try {
            backToHome();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getPageName() {
        // Also used as the page name for the analytics event logged when the baby list request
        // fails.
        return "Math_Main";
    }
}
