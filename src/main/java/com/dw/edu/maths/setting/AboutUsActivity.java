/*
 * Shows the about screen: links to the agreement and privacy pages, the app version line, and a
 * manual update check. Tapping the update row sends a version check and keeps its id in
 * mRequestId. The handler registered in onRegisterMessageReceiver acts only on the response
 * carrying that id. A newer version with a valid download link turns on the red dot and opens an
 * upgrade dialog, and one UpgradeHelper is reused across checks. A missing or equal version code
 * shows the up-to-date text and a tip, and setUpdateIconVisible switches the version line between
 * these two looks.
 */
package com.dw.edu.maths.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.commons.AppVersionRes;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.UpgradeHelper;
import com.dw.edu.maths.baselibrary.web.Help;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    public TextView mTvAppVersion;
    /**
     * Id of the pending version check. It is 0 until the first tap, and responses tagged 0 are
     * dropped, so none can match before a check is sent. The field is a long while the incoming id
     * is read as an int, and the comparison widens the int.
     */
    public long mRequestId=0;
    /**
     * Created when the first dialog is shown and reused for later ones, so repeated checks during
     * one visit share a single helper.
     */
    public UpgradeHelper mUpgradeHelper;

    public static Intent buildIntent(Context context){
        Intent intent = new Intent(context, AboutUsActivity.class);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        initViews();
        initData();
    }

    public final void initViews(){

        TitleBarV1 titleBar=findViewById(R.id.title_bar);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        // All three rows hand their taps to onClick below, which tells them apart by view id.
        findViewById(R.id.agreement).setOnClickListener(ViewUtils.createInternalClickListener(this));
        findViewById(R.id.layout_privacy_clause).setOnClickListener(ViewUtils.createInternalClickListener(this));
        findViewById(R.id.layout_version_update).setOnClickListener(ViewUtils.createInternalClickListener(this));


        mTvAppVersion=findViewById(R.id.app_version);
        // Must run after mTvAppVersion is assigned, because setUpdateIconVisible writes to it. The
        // starting look comes from the stored new-version flag, not from a fresh check.
        setUpdateIconVisible(BTEngine.singleton().getSpMgr().getSettingSp().hasNewVersion());

        TextView tvVersion=findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.about_version_str, "1.1.0"));

    }

    public final void initData(){

    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        int id=view.getId();
        if(id==R.id.agreement){
            startActivity(Help.buildIntent(this,
                    getString(R.string.str_qbb_server_raw2),
                    "https://h5.example/agreement.html"));
        }else if(id==R.id.layout_privacy_clause){
            startActivity(Help.buildIntent(this,
                    getString(R.string.str_qbb_server_raw4),
                    "https://h5.example/privacy.html"));
        }else if(id==R.id.layout_version_update){
            // The returned id is kept so the response handler can ignore replies to requests this
            // screen did not send. A second tap overwrites it, so only the latest check's reply is
            // handled. The installed version code is sent along for comparison.
            mRequestId
                    = BTEngine.singleton().getCommonMgr().checkAppVersion("YOUR_APP_ID",
                    BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode(),true);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/commons/check/app/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                // The download link given to the dialog comes from the message bundle, defaulting
                // to empty, not from the response object.
                String url = data.getString("url", "");
                if (requestId == mRequestId) {

                    if (!isMessageOK(msg)) {
                        // 1008: nothing to update, handled below
                        if (msg.arg1 != 1008) {
                            CommonUI.showError(AboutUsActivity.this, msg.arg1);
                            return;
                        }
                    }

                    AppVersionRes appVersionRes = (AppVersionRes) msg.obj;
                    // Any version code that differs from the installed one counts as an update,
                    // for example 12 from the server against 11 locally. A null or equal code goes
                    // to the else branch.
                    if (appVersionRes.getVersionCode() != null && appVersionRes.getVersionCode() !=BTEngine.singleton().getSpMgr().getPersistSp().getVersionCode()) {
                        // If the link fails this check, nothing is shown at all: no dot, no dialog
                        // and no tip.
                        if (CommonMgr.isDownLoadUrlValid(appVersionRes.getDownloadUrl(), appVersionRes
                                .getDownloadUrlSign())) {
                            setUpdateIconVisible(true);
                            if(mUpgradeHelper==null) {
                                mUpgradeHelper=CommonUI.showDownloadAPKDlg(AboutUsActivity.this,url, appVersionRes.getDes(),
                                        appVersionRes.getUpdateTitle(), appVersionRes.getUpdateButtonText(),
                                        appVersionRes.getEncryptionCode(), appVersionRes.getVersion(), appVersionRes.getLogTrackInfo(), true);
                            }else{
                                mUpgradeHelper.showUpgradeDialog(AboutUsActivity.this,url, appVersionRes.getDes(),
                                        appVersionRes.getUpdateTitle(), appVersionRes.getUpdateButtonText(),
                                        appVersionRes.getEncryptionCode(), appVersionRes.getVersion(), appVersionRes.getLogTrackInfo(), true);
                            }
                        }
                    }else{
                        // Clears the dot even if the stored flag turned it on at start-up.
                        setUpdateIconVisible(false);
                        //该版本会弹一个Toast提示我们已经是最新版本了
                        CommonUI.showTipInfo(AboutUsActivity.this, R.string.already_latest_version);
                    }
                }
            }
        });

    }

    /**
     * When visible, the text is blanked and the red dot sits on the left with a grey arrow on the
     * right. Otherwise the up-to-date string is shown and all compound drawables are removed.
     */
    public final void setUpdateIconVisible(boolean visiblity){
        if(visiblity){
            mTvAppVersion.setText("");
            Drawable redPointDrawable=getResources().getDrawable(R.drawable.ic_version_update_dot, getTheme());
            Drawable arrowDrawable = getResources().getDrawable(R.drawable.ic_more_right_arrow_gray,getTheme());
            mTvAppVersion.setCompoundDrawablesWithIntrinsicBounds(redPointDrawable, null, arrowDrawable, null);
        }else{
            mTvAppVersion.setText(R.string.already_latest_version);
            mTvAppVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, null,  null);
        }
    }

    @Override
    public String getPageName() {
        return "Math_About";
    }
}
