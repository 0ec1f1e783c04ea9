/*
 * Runs the start-up gate: a privacy consent, a permission explanation, a runtime permission
 * request, then routing to the main or login screen. Logged-in users skip the privacy dialog.
 * Others see it while the persisted flag is 0; agreeing sets the flag to 1, and a logged-in start
 * sets it to 2. Every path ends in doNext, either after a one-second delay when nothing needs
 * asking, or through the permission callbacks or onActivityResult. doNext sets up crash reporting,
 * auth or a daily update check, picks the next screen, and records that permissions were asked.
 */
package com.dw.edu.maths.launch;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LauncherActivity extends BaseActivity {
    //用于存放需要用到的并且还没有被授权的权限
    private List<PermissionObj> needPermissions = new ArrayList<>();
    /**
     * Built in permissionsGranted on the first-run pass and added to needPermissions; nothing else
     * in this class reads them.
     */
    private PermissionObj readPer;
    private PermissionObj writePer;
    /**
     * Kept so onDestroy can remove the delayed doNext if the activity goes away within the
     * one-second delay.
     */
    private Runnable mNextRunnable;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTEngine.singleton().setStartTime();
        // When a launcher intent starts this activity and it is not the task root, a task for the
        // app already exists below it. The activity then finishes so the start-up flow does not
        // run a second time.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        try {
            setContentView(R.layout.launcher_guide);
        } catch (Exception e) {
            finish();
        }

        if (UserEngine.singleton().getUserMgr().isLogin()) {
            BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(2);
            UserData userData = UserEngine.singleton().getUserMgr().getUserData();
            if (userData != null) {
                String phone = userData.getPhone();
                BTEngine.singleton().getCommonMgr().getPolicyPrivacy(phone);
            }
            doNextOrRequestPermission();
        } else {
            // Flag value 0 means consent was never given, so the privacy dialog comes before any
            // permission step.
            if (BTEngine.singleton().getSpMgr().getPersistSp().isShowPrivacyDialog() == 0) {
                AliAnalytics.logEventV3(getPageName(), "pageView", null, null);
                BTDialogV2.showPrivacyDialog(this, privacyDialogListener);
            } else {
                if (!permissionsGranted()) {
                    BTDialogV2.showPermissionDialog(this, new BTDialogV2.PermissionDialogListener() {
                        @Override
                        public void next() {
                            doNextOrRequestPermission();
                        }
                    });
                } else {
                    doNextOrRequestPermission();
                }
            }
        }
    }

    /**
     * Agreeing continues to the permission step and stores 1, so later cold starts skip the
     * privacy dialog. Disagreeing offers a second look at the policy or a full process exit.
     */
    BTDialogV2.PrivacyDialogListener privacyDialogListener = new BTDialogV2.PrivacyDialogListener() {
        @Override
        public void agree() {
            if (!permissionsGranted()) {
                BTDialogV2.showPermissionDialog(LauncherActivity.this, new BTDialogV2.PermissionDialogListener() {
                    @Override
                    public void next() {
                        doNextOrRequestPermission();
                    }
                });
            } else {
                doNextOrRequestPermission();
            }
            BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(1);
            AliAnalytics.logEventV3(LauncherActivity.this.getPageName(), "Click_Agree", null, null);
        }

        @Override
        public void disAgree() {
            BTDialogV2.showCommonDialog(
                    LauncherActivity.this,
                    getString(R.string.base_privacy_title),
                    getString(R.string.base_privacy_disAgree_tip_content),
                    R.layout.bt_custom_hdialog,
                    false,
                    getString(R.string.base_privacy_check),
                    getString(R.string.base_privacy_disAgree_and_exit),
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            AliAnalytics.logEventV3(getPageName(), "pageView", null, null);
                            BTDialogV2.showPrivacyDialog(LauncherActivity.this, privacyDialogListener);
                        }

                        @Override
                        public void onNegativeClick() {
                            // Ends the whole process, not just this activity, when the user
                            // declines the policy a second time.
                            System.exit(0);
                        }
                    });

            AliAnalytics.logEventV3(LauncherActivity.this.getPageName(), "Click_Disagree", null, null);
        }
    };

    /**
     * Returns true only when PermissionTool.checkPermissions returns null, and keeps whatever list
     * it returns for the following request. Storage and phone-state permissions are added only
     * while the asked flag is false. doNext sets that flag, so after the first completed start the
     * list is empty and these permissions are not added again.
     */
    private boolean permissionsGranted() {
        if (needPermissions == null) {
            needPermissions = new ArrayList<>();
        } else {
            needPermissions.clear();
        }
        //只请求一次这个权限
        if (!BTEngine.singleton().getSpMgr().getPersistSp().hasAskPhoneStatePermission()) {
            //写
            writePer = new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_des));
            //读
            readPer = new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage_des));
            //读写权限
            needPermissions.add(writePer);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                needPermissions.add(readPer);
            }
            needPermissions.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE,getString(R.string.phone_state_des)));
        }
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        if (needPermissions == null) {
            return true;
        }
        return false;
    }

    /**
     * The one-second postDelayed keeps the launcher layout on screen before routing. When
     * permissions are missing, the request uses code 65503, which onActivityResult matches.
     */
    private void doNextOrRequestPermission() {
        if (permissionsGranted()) {
            mNextRunnable = new Runnable() {
                @Override
                public void run() {
                    doNext();
                }
            };
            MyApplication.mHandler.postDelayed(mNextRunnable, 1000);
        } else {
            PermissionTool.requestPermissions(LauncherActivity.this, 65503, needPermissions);
        }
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
        if (mNextRunnable != null) {
            MyApplication.mHandler.removeCallbacks(mNextRunnable);
        }
        super.onDestroy();
    }

    /**
     * Each branch ends in finish, so this activity is left whether the user goes to the main
     * screen or to login.
     */
    private void doNext() {
        initBugLy();
        if (!BTEngine.singleton().isAuth()) {
            BTEngine.singleton().doAuth(this);
        } else {
            //判断是否启动升级
            long lastCheckTime = BTEngine.singleton().getSpMgr().getCommonSp().getLastAppCheckUpdateTime();
            // The window is 24 × 60 × 60 × 1000 = 86,400,000 ms. For example, a stored check time
            // of 0 always passes, so the version check runs.
            if (System.currentTimeMillis() - lastCheckTime >= 24 * 60 * 60 * 1000) {   //大于24小时
                BTEngine.singleton().getCommonMgr().checkAppVersion(
                        "qbb6.maths.android",
                        BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode(),
                        false);
            }
        }

        if (UserEngine.singleton().getUserMgr().isLogin()) {
            startActivity(MainTabActivity.buildIntent(this, UserEngine.singleton().getUserMgr().getUID(), true));
            finish();
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            BTEngine.singleton().getCommonMgr().getEduCommonButtonConfig(false);
        } else {
            startActivity(LoginActivity.buildIntent(this, LoginActivity.LOGIN_TYPE_MATH));
            finish();
        }

        // The network change receiver is registered only if the engine reports auth at this point,
        // after doAuth may have been started above.
        if (BTEngine.singleton().isAuth()) {
            ((MyApplication) getApplicationContext()).registerNetWorkChangeReceiver();
        }

        AliAnalytics.launchInit(getApplicationContext());
        // Set after routing, so even a run where the permissions were denied stops the first-run
        // permission prompts from being added again.
        BTEngine.singleton().getSpMgr().getPersistSp().setAskPhoneStatePermission(true);

    }

    /**
     * The crash callback gets its own weak-referenced copy of this activity so it can look up the
     * user ID at crash time.
     */
    private void initBugLy() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(LauncherActivity.this);
        //设置崩溃时callback：获取此时的userId
        strategy.setCrashHandleCallback(new CrashHandleCallback(LauncherActivity.this));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Holds the activity only weakly, so the registered callback does not keep a finished launcher
     * reachable.
     */
    static class CrashHandleCallback extends CrashReport.CrashHandleCallback {
        private WeakReference<LauncherActivity> launcherActivityRef;

        public CrashHandleCallback(LauncherActivity launcherActivity) {
            this.launcherActivityRef = new WeakReference<>(launcherActivity);
        }

        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            LauncherActivity launcherActivity = launcherActivityRef.get();
            Long userID = null;
            if (launcherActivity != null) {
                userID = new BTUrlHelper(launcherActivity.getBaseContext()).getUserId();
            }
            // Reports -1 when the activity has been collected or no user ID is found. Returning
            // null adds no extra key-value data to the report.
            CrashReport.setUserId(String.valueOf(userID == null ? -1 : userID));

            return null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt with all three permissions whatever the asked flag says. doNext runs
        // only if checkPermissions reports none missing, and otherwise the activity finishes.
        if (requestCode == 65503) {/** 创建权限列表 **/

            if (needPermissions == null) {
                needPermissions = new ArrayList<>();
            } else {
                needPermissions.clear();
            }

            needPermissions.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, ""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                needPermissions.add(new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, ""));
            }
            needPermissions.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE, ""));
            needPermissions = PermissionTool.checkPermissions(this, needPermissions);
            if (needPermissions == null) {
                doNext();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        doNext();
    }

    /**
     * Denial still proceeds to doNext, so refusing permissions does not block start-up.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean denyNeverAskAgain) {
        doNext();
    }

    @Override
    public String getPageName() {
        return "Math_Launcher";
    }
}
