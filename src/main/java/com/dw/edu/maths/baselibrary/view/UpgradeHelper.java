/*
 * Shows an upgrade dialog for an APK at a URL, downloads it into a cache file named from a hash of
 * the URL, checks the file against an expected MD5 and hands it to the installer. The download
 * thread, its handler and the progress counters are static, so a later helper can attach a new
 * dialog to a download that is still running. Background work posts message codes to
 * UpgradeHandler, which updates or closes the dialog, shows a failure tip, or installs the file
 * and then resets all static state through releaseThreads.
 */
package com.dw.edu.maths.baselibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.NetWorkUtils;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.engine.DownloadFileThread;
import com.dw.edu.maths.engine.DownloadThread;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.utils.AppUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.update.BTUpgradeDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

public class UpgradeHelper {
    public BTUpgradeDialog upgradeDialog;
    /**
     * Shared by all instances and set to null by releaseThreads after an install; background
     * callbacks copy it to a local first and drop their result when it is null.
     */
    public static UpgradeHandler handler;
    public static DownloadFileThread upgradeDownloadThread;
    private static final int WHAT_DOWNLOADING = 111;
    private static final int WHAT_DOWNLOAD_SUCCESS = 112;
    private static final int WHAT_DOWNLOAD_SUCCESS_SHELL = 113;
    private static final int WHAT_NO_NETWORK_DIALOG = 114;
    private static final int WHAT_DOWNLOAD_FAILED = 115;
    /**
     * The last percent computed by onProgress; reopening over a running download redraws the bar
     * from it.
     */
    public static int currentProgress;
    /**
     * The last percent actually posted, so a message goes out only when the whole percent changes.
     */
    public static int lastProgress;
    public Context appContext;

    /**
     * Returns this in every case, and shows nothing when the URL or MD5 is empty or the context is
     * not an Activity.
     */
    @MainThread
    public UpgradeHelper showUpgradeDialog(@NonNull Context context, final String url,
                                           String content, String title, String btnStr,
                                           final String md5, String subTitle, String topContent,
                                           boolean keepLastEnd) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return this;
        }
        if (!(context instanceof Activity)) {
            return this;
        }

        appContext = context;

        final String cachePath = FileConfig.UPGRADE_CACHE;
        if (upgradeDialog == null) {
            upgradeDialog = new BTUpgradeDialog(context);
        } else {
            upgradeDialog.reset();
        }
        if (!TextUtils.isEmpty(content)) {
            upgradeDialog.setContent(content);
        }
        upgradeDialog.setBtnStr(btnStr);
        upgradeDialog.setTitle(title);
        upgradeDialog.showClose(keepLastEnd);

        // Handler() binds to the calling thread's looper, here the main thread. Later calls only
        // point it at this dialog and context, so messages from a download started earlier reach
        // the current dialog.
        if (handler == null) {
            handler = new UpgradeHandler(upgradeDialog, appContext);
        } else {
            handler.setDialog(upgradeDialog);
            handler.setContext(appContext);
        }

        String apkName = getAppName(appContext, url);
        final File file = new File(cachePath, apkName);
        // A cached file for this URL is offered for install instead of a fresh download. The start
        // button hashes the file on an executor and then either installs it, or deletes it and
        // shows the download-failed tip. The dialog closes as soon as the check is queued.
        if (file.exists()) {
            upgradeDialog.setOnUpgradeDialogListener(new BTUpgradeDialog.OnUpgradeDialogListener() {
                @Override
                public void onUpgradeStartClick() {
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeHandler msgHandler = handler;
                            if (msgHandler == null) {
                                return;
                            }
                            String filePath = file.getPath();
                            if (file.exists()) {
                                String md5Str = MD5Digest.getFileMD5(filePath);
                                if (!TextUtils.isEmpty(md5Str) && md5Str.equals(md5)) {
                                    Message msg = msgHandler.obtainMessage();
                                    msg.what = WHAT_DOWNLOAD_SUCCESS_SHELL;
                                    msg.obj = file.getPath();
                                    msgHandler.sendMessage(msg);
                                    return;
                                }
                            }
                            clearPath(filePath);
                            Message msg = msgHandler.obtainMessage();
                            msg.what = WHAT_NO_NETWORK_DIALOG;
                            msgHandler.sendMessage(msg);
                        }
                    });

                    upgradeDialog.dismiss();
                }

                @Override
                public void onPressCancel() {

                }
            });
            upgradeDialog.showProgress(false, currentProgress);
            upgradeDialog.showUpgradeBtn(true);
            upgradeDialog.show();
            return this;
        }

        // A download counts as running when its thread has started, has not terminated and
        // progress is within 0 to 100. The dialog then only shows that progress, with the start
        // button hidden.
        if (upgradeDownloadThread != null
                && upgradeDownloadThread.getState() != Thread.State.TERMINATED
                && upgradeDownloadThread.getState() != Thread.State.NEW
                && currentProgress >= 0
                && currentProgress <= 100) {
            upgradeDialog.showProgress(true, currentProgress);
            upgradeDialog.showUpgradeBtn(false);
            upgradeDialog.show();
            return this;
        }

        // Otherwise any old thread is dropped and a fresh, unstarted one is built. It starts only
        // after the user taps start and the network check allows it.
        upgradeDownloadThread = null;
        initDownload(url, file.getPath(), md5);

        upgradeDialog.setOnUpgradeDialogListener(new BTUpgradeDialog.OnUpgradeDialogListener() {
            @Override
            public void onUpgradeStartClick() {
                if (!checkNetwork(context)) {
                    return;
                }

                // Only a thread still in NEW state is started, since starting a Thread twice
                // throws IllegalThreadStateException; a second tap during the download does
                // nothing.
                if (upgradeDownloadThread != null && upgradeDownloadThread.getState() == Thread.State.NEW) {
                    upgradeDownloadThread.start();
                }
            }

            @Override
            public void onPressCancel() {

            }
        });
        upgradeDialog.show();

        return this;
    }

    public final void initDownload(String url, String cachePath, String md5) {
        upgradeDownloadThread = new DownloadAPKThread(url, cachePath, false, new DownloadAPKListener(md5));
    }

    private static class DownloadAPKThread extends DownloadFileThread {
        public String filePath;

        public DownloadAPKThread(String url, String filePath, boolean isBitmap, OnDownloadListener l) {
            super(url, filePath, isBitmap, l);
            this.filePath = filePath;
        }

        @Override
        public boolean preData() {
            File file = new File(filePath);
            String parentPath = file.getParent();
            // Deletes the whole parent folder, the upgrade cache here, so older APKs under other
            // names go too.
            clearPath(parentPath);
            return super.preData();
        }
    }

    /**
     * Only posts messages and leaves all UI work to UpgradeHandler.
     */
    private static class DownloadAPKListener implements DownloadFileThread.OnDownloadListener {

        public String md5;

        public DownloadAPKListener(String md5) {
            this.md5 = md5;
        }

        @Override
        public void onDownload(int code, Bitmap bm, String url, String path) {
            UpgradeHandler msgHandler = handler;
            if (msgHandler == null) {
                return;
            }
            // On a matching hash it posts two messages in order: the first makes the dialog show
            // full progress and close, the second runs the install with the path. A mismatch
            // deletes the file and sends the network-failure code, which shows the download-failed
            // tip.
            if (code == 0) { // download success
                boolean isSame = false;
                String md5Str = MD5Digest.getFileMD5(path);
                if (!TextUtils.isEmpty(md5Str) && md5Str.equals(md5)) {
                    isSame = true;
                }
                if (isSame) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = WHAT_DOWNLOAD_SUCCESS;
                    msgHandler.sendMessage(msg);

                    Message msg1 = msgHandler.obtainMessage();
                    msg1.what = WHAT_DOWNLOAD_SUCCESS_SHELL;
                    msg1.obj = path;
                    msgHandler.sendMessage(msg1);
                } else {
                    clearPath(path);

                    // md5 mismatch, report the download as failed
                    Message msg = msgHandler.obtainMessage();
                    msg.what = WHAT_NO_NETWORK_DIALOG;
                    msgHandler.sendMessage(msg);
                }
            } else { // download failed
                // On failure the dialog is closed with no tip, and any partial file is removed.
                Message msg = msgHandler.obtainMessage();
                msg.what = WHAT_DOWNLOAD_FAILED;
                msgHandler.sendMessage(msg);
                clearPath(path);
            }
        }

        @Override
        public void onProgress(String url, String path, int size, int total) {
            // A total of zero or less would divide by zero, so that update is skipped.
            if (total <= 0) {
                return;
            }
            // Float math keeps the ratio from truncating to 0; e.g. 512 of 2048 bytes gives 0.25 *
            // 100 = 25.
            currentProgress = (int) (size * 1.0f / total * 100);
            if (Math.abs(currentProgress - lastProgress) >= 1) {
                UpgradeHandler msgHandler = handler;
                if (msgHandler == null) {
                    return;
                }
                Message msg = msgHandler.obtainMessage();
                msg.what = WHAT_DOWNLOADING;
                msg.obj = currentProgress;
                msgHandler.sendMessage(msg);
                lastProgress = currentProgress;
            }
        }
    }

    /**
     * Holds the dialog and context through weak references, and each branch gives up once the one
     * it needs has been cleared.
     */
    private static class UpgradeHandler extends Handler {
        public WeakReference<BTUpgradeDialog> dialogRef;
        public WeakReference<Context> contextRef;

        public UpgradeHandler(BTUpgradeDialog dialog, Context context) {
            dialogRef = new WeakReference<>(dialog);
            contextRef = new WeakReference<>(context);
        }

        public void setDialog(BTUpgradeDialog dialog) {
            // The old reference is cleared first, so setDialog(null) leaves a cleared reference
            // whose get() returns null, which detaches the dialog.
            dialogRef.clear();
            if (dialog != null) {
                dialogRef = new WeakReference<>(dialog);
            }
        }

        public void setContext(Context context) {
            contextRef.clear();
            if (context != null) {
                contextRef = new WeakReference<>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_DOWNLOADING && msg.obj instanceof Integer) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.showProgress(true, (Integer) msg.obj);
                dialog.showUpgradeBtn(false);
                return;
            } else if (msg.what == WHAT_DOWNLOAD_FAILED) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
            } else if (msg.what == WHAT_DOWNLOAD_SUCCESS) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.showUpgradeBtn(true);
                dialog.showProgress(false, 100); // set progress 100
                dialog.dismiss();
            } else if (msg.what == WHAT_DOWNLOAD_SUCCESS_SHELL) {
                if (msg.obj == null || !(msg.obj instanceof String)) {
                    return;
                }
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                String path = (String) msg.obj;
                BTEngine.singleton().getTempMgr().setApkPath(path);
                AppUtils.installApk(context, new File(path));
                // The install ends the session: the thread is cancelled, pending progress and
                // success messages are removed, the static handler is dropped and progress is
                // reset.
                releaseThreads();
            }
            // No branch above shares this code, so only this block handles it: the dialog closes
            // and, if the context is still alive, the failure tip is shown.
            if (msg.what == WHAT_NO_NETWORK_DIALOG) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                CommonUI.showTipInfo(context, R.string.str_settings_upgrade_download_fail);
            }
        }
    }

    /**
     * Hashing the URL gives a stable name, so showing the same URL again finds the cached file. An
     * empty URL or a missing MD5 algorithm falls back to the app name.
     */
    public final String getAppName(@NonNull Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return context.getString(R.string.app_name);
        }
        String name;
        try {
            name = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            name = context.getString(R.string.app_name);
        }
        return name + ".apk";
    }

    /**
     * Returns true only on Wi-Fi. On mobile data it asks for confirmation and returns false, and
     * that dialog's continue button starts the download itself. With no network it shows a tip.
     */
    public final boolean checkNetwork(Context context) {
        boolean isAvaliable = NetWorkUtils.networkIsAvailable(context);
        if (isAvaliable) {
            int mType = NetWorkUtils.getNetworkType(context);
            // Network types other than TYPE_WIFI and TYPE_MOBILE return false without any tip.
            if (mType == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (mType == ConnectivityManager.TYPE_MOBILE) {
                showNetworkProblemDialog(context);
                return false;
            }
        } else {
            CommonUI.showTipInfo(context, R.string.str_net_not_avaliable);
        }
        return false;
    }

    public final void showNetworkProblemDialog(Context context) {
        if (context != null && context instanceof Activity) {
            BTDialogV2.showCommonDialog(context, R.string.str_flow_prompt, R.string.str_download_apk_in_not_wifi_tip,
                    R.layout.bt_custom_hdialog,false, R.string.continue_string,R.string.str_cancel,
                    new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (upgradeDownloadThread != null && upgradeDownloadThread.getState() == Thread.State.NEW) {
                                upgradeDownloadThread.start();
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            // Cancel closes the upgrade dialog without starting the download.
                            if (upgradeDialog != null) {
                                upgradeDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes a folder tree or a single file; a missing path does nothing. Any exception is
     * printed and swallowed, including the NullPointerException that new File throws for null.
     */
    public static void clearPath(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                BTFileUtils.deleteFolder(file);
            } else if (file.isFile()) {
                BTFileUtils.deleteFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases only the UI side: the download keeps running, and its messages find no dialog
     * through the handler.
     */
    public void releaseUI() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        upgradeDialog = null;
        if(handler != null) {
            handler.setDialog(null);
        }
    }

    /**
     * Static, so UpgradeHandler can call it after install; a later showUpgradeDialog then builds a
     * new handler and thread.
     */
    public static void releaseThreads() {
        if(upgradeDownloadThread != null) {
            upgradeDownloadThread.cancel();
            upgradeDownloadThread = null;
        }
        if(handler != null) {
            handler.removeMessages(WHAT_DOWNLOADING);
            handler.removeMessages(WHAT_DOWNLOAD_SUCCESS);
            handler.removeMessages(WHAT_DOWNLOAD_SUCCESS_SHELL);
            handler = null;
        }
        currentProgress = 0;
        lastProgress = 0;
    }
}
