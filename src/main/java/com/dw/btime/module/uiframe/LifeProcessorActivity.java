/*
 * Provides an abstract base activity that times each page and reports page events to TrackLog.
 * onResume stamps the page start and onPause logs a read event with the elapsed Duration. onStop
 * detects the app leaving the foreground through LifeApplication and notifies listed activities
 * via ActivityStack. The next onResume of that instance reports the return and notifies them
 * again. onDestroy logs a Back event, hides the lazily built waiting dialog and unregisters
 * message receivers; subclasses supply initWindow and may override the page name, item id and hook
 * methods.
 */
package com.dw.btime.module.uiframe;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

public abstract class LifeProcessorActivity extends AppCompatActivity implements ActivityStack.OnApplicationResumeListener, ILifeProcessor {
    protected String mLogTrack;
    /**
     * Baseline for getBackDuration, set in onCreate and reset by onForeground, so Back durations
     * count from creation or from the last return to the foreground.
     */
    protected long mCreateTime;
    /**
     * Suffix that tells instances of the same page apart in logs; it survives recreation through
     * the "pageId" bundle key.
     */
    protected int mPageId;
    /**
     * Per-instance flag, cleared in this instance's onStop when the app is judged to be in the
     * background. onResume uses it to spot the return.
     */
    protected boolean mIsAppActive = true;

    protected long mPageStartTime;

    private BTWaittingDialog mBTWaittingDialog;

    /**
     * Lazily created and kept across pauses, so the Duration entry is overwritten each time and
     * other entries put by subclasses stay.
     */
    protected HashMap<String, String> mLogExt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreateTime = SystemClock.elapsedRealtime();
        initWindow();
        onRegisterMessageReceiver();
        // A fresh start uses hashCode. A restored start reads the saved id, falling back to the
        // new hashCode if the key is absent.
        if (savedInstanceState == null ) {
            mPageId = hashCode();
        }else{
            mPageId = savedInstanceState.getInt("pageId", hashCode());
        }
    }

    @Override
    public void releaseCache() {

    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPageStartTime = SystemClock.elapsedRealtime();
        // Only an instance whose own onStop flagged background reports the return.
        // callOnForeground then resets the back timer of every listed listener.
        if (!mIsAppActive) {
            mIsAppActive =true;
            ActivityStack.callOnForeground();
            TrackLog trackLog = getTrackLog();
            if (trackLog != null) {
                HashMap<String, String> push = new HashMap<>(1);
                // getPageNameWithId returns null without a page name, so "Page_Base" stands in to
                // keep the event keyed.
                String pageNameWithId = TextUtils.isEmpty(getPageName()) ? "Page_Base" : getPageNameWithId();
                push.put("Type", "0");
                trackLog.pushTask("PageEvent", pageNameWithId, "App_Foreground", null, push, getPageItemId());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackLog trackLog = getTrackLog();
        if (null != trackLog) {
            // Milliseconds since the last onResume; resumed at 10000 and paused at 13500 gives
            // 3500.
            long pageEnd = SystemClock.elapsedRealtime() - mPageStartTime;
            trackLog.logHitPageEvent(getPageName(), TrackLog.getReferPageName(), pageEnd, null);
            if (null == mLogExt) {
                mLogExt = new HashMap<>();
            }
            // A non-positive duration is not stored, so any Duration left from an earlier pause is
            // sent again.
            if (pageEnd > 0) {
                mLogExt.put("Duration", String.valueOf(pageEnd));
            }
            trackLog.pushTask("PageEvent", getPageNameWithId(), "Page_Read", mLogTrack, mLogExt, getPageItemId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key that onSaveInstanceState writes.
        mPageId = savedInstanceState.getInt("pageId", hashCode());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId", mPageId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Background handling runs only when LifeApplication.isAppResume reports false for this
        // activity.
        if (!LifeApplication.isAppResume(this)) {
            mIsAppActive = false;
            ActivityStack.callOnBackground();
            TrackLog trackLog = getTrackLog();
            if (trackLog != null) {
                String pageNameWithId = TextUtils.isEmpty(getPageName()) ? "Page_Base" : getPageNameWithId();
                if (!TextUtils.isEmpty(pageNameWithId)) {
                    trackLog.pushTask("PageEvent", pageNameWithId, "App_Background", null, null, getPageItemId());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses can turn off the Back event by overriding needPageLog.
        if (needPageLog()) {
            addBackLog();
        }
        if (mBTWaittingDialog != null) {
            mBTWaittingDialog.hideWaittingDialog();
            // Nulled after hiding so later hide calls do nothing for this destroyed activity.
            mBTWaittingDialog = null;
        }
        onUnregisterMessageReceiver();
        releaseCache();
    }

    @Override
    public void onUnregisterMessageReceiver() {
        // Removes every receiver registered under this activity through registerMessageReceiver.
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    @Override
    public void onForeground() {
        // Restarts the Back duration at the moment the app returns.
        resetBackTime();
    }

    @Override
    public void onBackground() {
        // Logs Back only for activities still alive. isDestroyed exists from API 17, so older
        // versions check only isFinishing.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!isDestroyed()) {
                    addBackLog();
                }
            } else {
                addBackLog();
            }
        }
    }

    public abstract void initWindow();

    /**
     * Lazy creation means the hide, update-title and cancel-listener methods do nothing until a
     * show method has run once.
     */
    private void initBTWaittingDialog() {
        if (mBTWaittingDialog == null) {
            mBTWaittingDialog = new BTWaittingDialog(this);
        }
    }

    protected void showBTWaittingDialog(String waittingTitle, boolean cancelable) {
        initBTWaittingDialog();
        // Showing is skipped while the activity is finishing.
        if (mBTWaittingDialog != null && !isFinishing()) {
            mBTWaittingDialog.showWaittingDialog(waittingTitle, cancelable);
        }
    }

    protected void showBTWaittingDialog(boolean cancelable) {
        initBTWaittingDialog();
        if (mBTWaittingDialog != null && !isFinishing()) {
            mBTWaittingDialog.showWaittingDialog(cancelable);
        }
    }

    public void showBTWaittingDialog(){
        initBTWaittingDialog();
        if (mBTWaittingDialog != null && !isFinishing()) {
            mBTWaittingDialog.showWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(){
        if (mBTWaittingDialog != null && !isFinishing()) {
            mBTWaittingDialog.hideWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(boolean canCancel){
        if (mBTWaittingDialog != null && !isFinishing()) {
            mBTWaittingDialog.hideWaittingDialog(canCancel);
        }
    }

    protected void updateBTWaittingDialogTitle(String title){
        if (mBTWaittingDialog != null ){
            mBTWaittingDialog.updateTitle(title);
        }
    }

    protected void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener l){
        if (mBTWaittingDialog != null ){
            mBTWaittingDialog.setOnBTCancelListener(l);
        }
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showWaitDialog() {
        // Always non-cancelable.
        showBTWaittingDialog(false);
    }

    public final void registerMessageReceiver(String type, BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.registerMessageReceiver(this, type, listener);
    }

    public final void unregisterMessageReceiver(BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.onUnregisterMessageReceiver(this, listener);
    }

    protected TrackLog getTrackLog() {
        return TrackLog.Instance;
    }

    public String generatePageSerial() {
        TrackLog trackLog = getTrackLog();
        // Builds the log number, "_" and wall-clock milliseconds, so 12 at 1000 gives "12_1000".
        // Without TrackLog the prefix is "0".
        return trackLog != null ? trackLog.getAliLogNum() + "_" + System.currentTimeMillis() : "0_" + System.currentTimeMillis();
    }

    public String getPageNameWithId() {
        // Null without a page name; otherwise, for example, "Home##12345".
        if (TextUtils.isEmpty(getPageName())) {
            return null;
        }
        return getPageName() + "##" + mPageId;
    }

    public long getBackDuration() {
        return SystemClock.elapsedRealtime() - mCreateTime;
    }

    public void resetBackTime() {
        mCreateTime = SystemClock.elapsedRealtime();
    }

    protected boolean needPageLog() {
        return true;
    }

    protected void addBackLog() {
        String pageName = getPageName();
        TrackLog trackLog = getTrackLog();
        // No Back event without a page name; the event carries the name with id and the elapsed
        // back duration.
        if (trackLog != null && !TextUtils.isEmpty(pageName)) {
            pageName = getPageNameWithId();
            HashMap<String, String> push = new HashMap<>(1);
            push.put("Duration", String.valueOf(getBackDuration()));
            trackLog.pushTask("PageEvent", pageName, "Back", mLogTrack, push, getPageItemId());
        }
    }

    protected void logEvent(String event, String page, String actionType, String logTrackInfo, HashMap<String, String> logExtInfo) {
        TrackLog trackLog = getTrackLog();
        if (trackLog != null) {
            // Uses the five-argument pushTask, which passes no page item id.
            trackLog.pushTask(event, page, actionType, logTrackInfo, logExtInfo);
        }
    }

    public String getPageItemId() {
        return null;
    }

    public String getPageName() {
        return null;
    }

    public static void startActivity(Context ctx, Class<?> clazz) {
        ctx.startActivity(new Intent(ctx, clazz));
    }
}
