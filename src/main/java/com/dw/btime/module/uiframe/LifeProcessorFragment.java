/*
 * Provides an abstract base fragment with the same page id, message-receiver and waiting-dialog
 * support as the activity base, tied to the host activity's state. The view from onViewCreated is
 * kept for findViewById and for detaching it from its parent. Unlike the activity, its own
 * lifecycle logs nothing. onResume only stamps a start time that getDuration measures from, and
 * callers report Back events through addBackLog with a duration they choose.
 */
package com.dw.btime.module.uiframe;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

public abstract class LifeProcessorFragment extends Fragment {
    protected String mLogTrack;
    protected int mPageId;

    private BTWaittingDialog mBTWaittingDialog;
    /**
     * Set in onViewCreated; before that, findViewById returns null and removeRootViewParent does
     * nothing.
     */
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRegisterMessageReceiver();

        // Same scheme as the activity, with the saved id kept under the "pageId_f" key.
        if (savedInstanceState == null) {
            mPageId = hashCode();
        } else {
            mPageId = savedInstanceState.getInt("pageId_f", hashCode());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start point for getDuration.
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are dropped in onDestroy, so they outlive a destroyed view until the fragment
        // itself is destroyed.
        onUnregisterMessageReceiver();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId_f", mPageId);
    }

    public void registerMessageReceiver(String type, BTMessageLooper.OnMessageListener l) {
        BTListenerMgr.registerMessageReceiver(this, type, l);
    }

    public void unRegisterMessageReceiver(BTMessageLooper.OnMessageListener l) {
        BTListenerMgr.onUnregisterMessageReceiver(this, l);
    }

    public void onRegisterMessageReceiver() {

    }

    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    public void finish() {
        // Does nothing when the fragment is not attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected <T extends View> T findViewById(int viewIdRes) {
        if (rootView != null) {
            return rootView.findViewById(viewIdRes);
        }
        return null;
    }

    /**
     * 将rootView从其ViewParent中移除。
     */
    protected void removeRootViewParent(){
        if(rootView == null){
            return;
        }

        // Detaching lets the kept rootView be added to a new parent later.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
    }

    private void initBTWaittingDialog() {
        if (mBTWaittingDialog == null) {
            // Built from getContext at first show.
            mBTWaittingDialog = new BTWaittingDialog(getContext());
        }
    }

    protected void showBTWaittingDialog(String waittingTitle, boolean cancelable) {
        initBTWaittingDialog();
        // Shows and hides need an attached host activity that is not finishing.
        if (getActivity() != null && mBTWaittingDialog != null && !getActivity().isFinishing()) {
            mBTWaittingDialog.showWaittingDialog(waittingTitle, cancelable);
        }
    }

    protected void showBTWaittingDialog(boolean cancelable) {
        initBTWaittingDialog();
        if (getActivity() != null && mBTWaittingDialog != null && !getActivity().isFinishing()) {
            mBTWaittingDialog.showWaittingDialog(cancelable);
        }
    }

    public void showBTWaittingDialog(){
        initBTWaittingDialog();
        if (getActivity() != null && mBTWaittingDialog != null && !getActivity().isFinishing()) {
            mBTWaittingDialog.showWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(){
        if (getActivity() != null && mBTWaittingDialog != null && !getActivity().isFinishing()) {
            mBTWaittingDialog.hideWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(boolean canCancel){
        if (getActivity() != null && mBTWaittingDialog != null && !getActivity().isFinishing()) {
            mBTWaittingDialog.hideWaittingDialog(canCancel);
        }
    }

    protected void updateBTWaittingDialogTitle(String title){
        // Needs only an attached activity, not a live one; the cancel listener below needs
        // neither.
        if (getActivity() != null && mBTWaittingDialog != null ){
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

    public void showWaitDialog(){
        showBTWaittingDialog(false);
    }

    protected TrackLog getTrackLog() {
        return TrackLog.Instance;
    }

    public String getPageNameWithId() {
        // Has no empty-name check, so a null page name yields "null##" followed by the id.
        return getPageName() + "##" + mPageId;
    }

    public int getPageId() {
        return mPageId;
    }

    public String generatePageSerial() {
        TrackLog trackLog = getTrackLog();
        return trackLog != null ? trackLog.getAliLogNum() + "_" + System.currentTimeMillis() : "0_" + System.currentTimeMillis();
    }

    public String getPageName() {
        return null;
    }

    public String getPageItemId() {
        return null;
    }

    /**
     * Zero until the first onResume.
     */
    protected long mFragmentStartTime;

    public String getDuration() {
        // Resumed at 5000 and called at 8200 gives "3200". Before any resume, the result is the
        // full elapsedRealtime.
        return String.valueOf(SystemClock.elapsedRealtime() - mFragmentStartTime);
    }

    public String getLogTrack() {
        return mLogTrack;
    }

    /**
     * Logs the bare page name, without the "##" id suffix used by the activity's Back event.
     */
    public void addBackLog(long duration) {
        String pageName = getPageName();
        addBackLog(pageName, duration);
    }

    public void addBackLog(String pageName, long duration) {
        TrackLog trackLog = getTrackLog();
        // No event without TrackLog or without a page name.
        if (trackLog != null && !TextUtils.isEmpty(pageName)) {
            HashMap<String, String> push = new HashMap<>(1);
            push.put("Duration", String.valueOf(duration));
            trackLog.pushTask("PageEvent", pageName, "Back", mLogTrack, push, getPageItemId());
        }
    }
}
