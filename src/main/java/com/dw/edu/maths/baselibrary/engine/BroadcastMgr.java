/*
 * Sends and receives broadcasts: in-process ones through a LocalBroadcastManager fetched lazily
 * from the stored context, and media-scan requests through the context itself, which reach the
 * whole system. initContext must run before any other call, because every path reads mContext. The
 * two action constants name in-process events, and the resource-download event carries a folder
 * id, a success flag and a result path as extras.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

public class BroadcastMgr extends BaseMgr {
    public Context mContext;
    public LocalBroadcastManager mLocalBroadcastManager;

    public static final String ACTION_CHANGE_TO_4G = "action_change_to_4g";
    public static final String ACTION_COCOS_RES_DOWNLOAD = "action_cocos_res_download";

    public BroadcastMgr() {
        super("BroadcastMgr");
    }

    @Override
    public void initContext(Context context) {
        this.mContext = context;
    }

    public void registerLocalReceiver(BroadcastReceiver receiver,IntentFilter filter){
        // The local manager is fetched on the first use of any of the three local methods, not in
        // initContext.
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        // A null receiver or filter is ignored without error instead of being registered.
        if(receiver != null && filter != null) {
            mLocalBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver){
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        if(receiver != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
    }

    public void sendLocalBroadcast(Intent intent){
        if(mLocalBroadcastManager == null){
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void sendSystemMediaScan(File file) {
        sendSystemMediaScan(Uri.fromFile(file));
    }

    public void sendSystemMediaScan(Uri uri) {
        // This goes through the context rather than the local manager, so the system media scanner
        // can receive it.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public void sendChangeTo4G() {
        sendLocalBroadcast(new Intent(ACTION_CHANGE_TO_4G));
    }

    public void sendCocosResDownload(long folderId, boolean status, String resultPath) {
        Intent intent = new Intent(ACTION_COCOS_RES_DOWNLOAD);
        // Receivers of ACTION_COCOS_RES_DOWNLOAD read three extras: a long under extra_id, a
        // boolean under extra_result and a string under extra_file_path.
        intent.putExtra("extra_id", folderId);
        intent.putExtra("extra_result", status);
        intent.putExtra("extra_file_path", resultPath);
        sendLocalBroadcast(intent);
    }
}
