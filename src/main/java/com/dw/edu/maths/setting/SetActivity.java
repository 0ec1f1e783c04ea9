/*
 * Settings screen that shows the phone number, a password entry, an about entry with a version
 * label and optional update marker, cache clearing and logout. Confirming logout asks the login
 * manager to log out and shows a wait dialog. The /user/logout message then hides the dialog,
 * clears the activity stack and opens the login screen. Cache clearing runs in a ClearCacheTask
 * stored in clearCacheTask; clearCacheFinish resets that field when the task finishes. The
 * password label and update marker are refreshed in onResume so changes made on other screens show
 * on return.
 */
package com.dw.edu.maths.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.edubean.user.UserBasicData;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;
import com.dw.edu.maths.eduuser.login.RetrievePasswordActivity;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

public class SetActivity extends BaseActivity {
    public TextView mAboutVersionTv;
    public TextView mServerTv;
    public TextView mPhoneTv;
    /**
     * Non-null from the first clear-cache tap until the task finishes. Taps in between only
     * re-show the waiting dialog instead of starting a second task.
     */
    public ClearCacheTask clearCacheTask;
    public TextView mTvSetPwd;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so coming back from the password screen updates the label.
        if(UserEngine.singleton().getUserSpMgr().getUserSp().getUserSetPwd()){
            mTvSetPwd.setText(R.string.modify_pwd);
        }else {
            mTvSetPwd.setText(R.string.not_set_pwd);
        }

        // setUpdateIconVisible also sets the version text, so it runs even when there is no
        // update.
        boolean newVersion = BTEngine.singleton().getSpMgr().getSettingSp().hasNewVersion();
        setUpdateIconVisible(newVersion);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any /user/logout message leads to the login screen, whatever its result. The
                // stack is cleared first, then login is started from this activity.
                hideBTWaittingDialog();
                ActivityStack.clearActivity();
                Intent intent = LoginActivity.buildIntent(SetActivity.this, LoginActivity.LOGIN_TYPE_MATH);
                startActivity(intent);
            }
        });
    }

    public final void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.set_title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        TextView logoutTv = (TextView) findViewById(R.id.tv_logout);
        mAboutVersionTv = (TextView) findViewById(R.id.tv_setting_about_version);
        mServerTv = (TextView) findViewById(R.id.tv_setting_server);
        // The server text and the change-server row are hidden, though initData still fills
        // mServerTv with the host.
        ViewUtils.setViewGone(mServerTv);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone_number);
        findViewById(R.id.layout_set_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                startActivity(RetrievePasswordActivity.buildIntent(SetActivity.this,0));
            }
        });
        View layChangeHost = findViewById(R.id.layout_change_server);
        ViewUtils.setViewGone(layChangeHost);
        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                showLogOutDialog();
            }
        });
        mTvSetPwd = (TextView)findViewById(R.id.tv_set_passwd);

        findViewById(R.id.layout_about).setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                startActivity(AboutUsActivity.buildIntent(SetActivity.this));
            }
        }));
        findViewById(R.id.layout_clear_cache).setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (clearCacheTask == null) {
                    clearCacheTask = new ClearCacheTask(SetActivity.this);
                    clearCacheTask.execute();
                } else {
                    showBTWaittingDialog(true);
                }
            }
        }));

    }

    public final void initData() {
        UserBasicData ubUser = UserEngine.singleton().getUserMgr().getUserData();
        if (ubUser != null) {
            if (ubUser.getPhone() != null) {
                // The phone is stored encoded and is decoded by PwdMaker for display. When the
                // user data or phone is null, the text keeps its layout value.
                mPhoneTv.setText(PwdMaker.decode(ubUser.getPhone()));
            }
        }
        mServerTv.setText(BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false));

    }

    public final void showLogOutDialog() {
        BTDialogV2.showCommonDialog(SetActivity.this, R.string.str_prompt, R.string.str_set_log_out_tip,
                R.layout.bt_custom_hdialog, true, R.string.exit, R.string.think_more, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // This only requests the logout. Navigation waits for the /user/logout
                        // message handled in onRegisterMessageReceiver.
                        UserEngine.singleton().getLoginMgr().logout();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Always sets the version text. Icons are added only when visible is true, and a false value
     * leaves any drawables set earlier in place.
     */
    public final void setUpdateIconVisible(boolean visible) {
        Drawable updateIconDrawable;
        Drawable arrowDrawable;
        String versionName = "1.1.0";
        String versionText = getString(R.string.version_str, versionName);
        mAboutVersionTv.setText(versionText);
        if (visible) {
            updateIconDrawable = getResources().getDrawable(R.drawable.ic_version_update_dot,
                    getTheme());
            arrowDrawable = getResources().getDrawable(R.drawable.ic_more_right_arrow_gray,
                    getTheme());
            mAboutVersionTv.setCompoundDrawablesWithIntrinsicBounds(updateIconDrawable, null,
                    arrowDrawable, null);
        }
    }

    /**
     * Clearing the field lets the next tap start a new task.
     */
    public final void clearCacheFinish() {
        clearCacheTask = null;
        ToastUtils.show(this, R.string.clear_cache_finish);
    }

    @Override
    public String getPageName() {
        return "Math_Set";
    }


    private static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference lets the task outlive a closed activity without holding it. Each
         * callback checks for null and skips the UI work.
         */
        public WeakReference<SetActivity> activity;

        public ClearCacheTask(SetActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SetActivity act = activity.get();
            if(act != null) {
                act.showBTWaittingDialog(true);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The image loader file cache and the files cache folder need no activity. The Cocos
            // cache path needs a Context, so it is cleared only while the activity is alive, and
            // the filter accepts every name except .nomedia.
            SimpleImageLoader.clearFileCache();
            BTFileUtils.deleteFolder(new File(FileConfig.getFilesCachePath()));
            SetActivity act = activity.get();
            if(act != null) {
                BTFileUtils.deleteFolder(new File(FileConfig.getCocosCachePath(act)),
                        new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return !".nomedia".equals(name);
                            }
                        });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            final SetActivity activity = this.activity.get();
            if(activity != null) {
                activity.hideBTWaittingDialog();
                activity.clearCacheFinish();
            }
        }
    }

    public static Intent buildIntent(Context context){
        return new Intent(context,SetActivity.class);
    }

}
