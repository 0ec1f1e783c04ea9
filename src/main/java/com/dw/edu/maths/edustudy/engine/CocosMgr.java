/*
 * Manages downloaded mini-game resource archives in the app's game cache directory and holds the
 * results of the last game for other pages to read. A resource is downloaded asynchronously to a
 * file named from its URL. DownloadListenerImpl then broadcasts the outcome under the template id.
 * A later decompressGameFile call unpacks the archive on an UnZipThread into a folder beside it
 * and reports back through UnZipThread.Callback. init must run before any path method, because
 * every cache path is resolved from the stored context.
 */
package com.dw.edu.maths.edustudy.engine;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.ZipUtils;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.utils.LogUtils;
import com.dw.edu.maths.baselibrary.utils.MD5FileNameGenerator;

import java.io.File;
import java.io.IOException;

public class CocosMgr extends BaseMgr {

    public Context context;
    /**
     * Keyed by template id, so a second unzip request for the same template joins the running
     * thread instead of starting another; finished threads stay here until the next request for
     * that id replaces them.
     */
    public LongSparseArray<UnZipThread> unZipThreads = new LongSparseArray<>();
    public static boolean isGameRunning = false;
    /**
     * Set by the game page when a game ends with results; the evaluation prepare page reads and
     * clears it on resume.
     */
    public static boolean gameFinish = false;
    /**
     * Stored by reference together with gameResultTimes by setGameResults; callers read them back
     * through the getters.
     */
    public int[] gameResults;
    public int[] gameResultTimes;
    public String logTrackInfo;


    public CocosMgr() {
        super(CocosMgr.class.getSimpleName());
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    /**
     * Creates the .nomedia marker so Android's media scanner skips the game cache folder; a
     * failure to create it is only printed and does not stop the caller.
     */
    public void createNoScannerMediaFile() {
        String cocosCachePath = FileConfig.getCocosCachePath(context);
        File file = new File(cocosCachePath, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAll() {
    }

    public void setGameResults(int[] results, int[] times) {
        gameResults = results;
        gameResultTimes = times;
    }

    public int[] getGameResults() {
        return gameResults;
    }

    public int[] getGameResultTimes() {
        return gameResultTimes;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    /**
     * 检查是否已经下载
     */
    public boolean checkGameHasDownloaded(long templateId, String url) {
        String dstPath = getDownloadPath(url);
        File file = new File(dstPath);
        if (file.exists() && file.isFile()) {
            long length = file.length();
            if (length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载小游戏资源
     */
    @Nullable
    public DownloadItem downloadCocosResource(long templateId, String url, DownloadListenerImpl listenerImpl) {
        if (URLUtil.isNetworkUrl(url)) {
            String dstPath = getDownloadPath(url);
            boolean isEncrypt = false;
            DownloadItem downloadItem = new DownloadItem(url, dstPath, isEncrypt, true, listenerImpl);
            DownloadUtils.downloadAsync(downloadItem);
            return downloadItem;
        }
        return null;
    }

    /**
     * The name is the MD5-based name of the whole URL plus the file type from FileUtils, so the
     * same URL always maps to the same cache file; checkGameHasDownloaded relies on that to find
     * it again.
     */
    public String getDownloadPath(String url) {
        String dstPath = FileConfig.getCocosCachePath(context);
        String fileType = FileUtils.getFileType(url);
        String dstFileName = new MD5FileNameGenerator().generator(url) + fileType;
        File dstFile = new File(dstPath, dstFileName);
        return dstFile.getAbsolutePath();
    }


    /*解压文件夹*/
    public void decompressGameFile(long templateId, String fileZipPath, UnZipThread.Callback callback) {
        UnZipThread zipThread = unZipThreads.get(templateId);
        if (zipThread != null) {
            // Locking on the thread matches the lock in finish, so either finish sees the new
            // callback or the thread is already complete and a new unzip is started; no result is
            // lost between the check and the swap.
            synchronized (zipThread) {
                if (!zipThread.isComplete()) {
                    zipThread.setCallback(callback);
                    return;
                }
            }
        }
        String dstPath = null;
        /*解压到同级别的文件夹中*/
        dstPath = getUnZipDstPath(fileZipPath, true);
        UnZipThread unZipThread = new UnZipThread(fileZipPath, dstPath, callback);
        unZipThreads.put(templateId, unZipThread);
        unZipThread.start();
    }

    /**
     * Takes the archive's file name without its last extension as the folder name inside the cache
     * directory, e.g. "x/ab12.zip" becomes "<cache>/ab12"; a name without a dot is used as is, and
     * failures of mkdirs are ignored.
     */
    public String getUnZipDstPath(String urlPath, boolean isDeleteExistFile) {
        String fileName = FileUtils.getFileNameByPath(urlPath);
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
        }
        String dstPath = FileConfig.getCocosCachePath(context);
        File dstFile = new File(dstPath, fileName);
        if (dstFile.exists() && isDeleteExistFile) {
            FileUtils.deleteFileOrFolder(dstFile);
        }
        try {
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }
        } catch (Exception e) {
        }
        return dstFile.getAbsolutePath();
    }

    /**
     * One-shot worker: it unpacks one archive into one folder and reports exactly once through
     * finish.
     */
    public static class UnZipThread extends Thread {
        public final String file;
        public final String unZipDstPath;
        public Callback callback;
        /**
         * Written inside finish while holding this thread's lock; decompressGameFile reads it
         * under the same lock.
         */
        public boolean isComplete;

        public UnZipThread(String file, String unZipDstPath, Callback callback) {
            this.file = file;
            this.unZipDstPath = unZipDstPath;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            // A missing or empty path is reported as a failure through the callback instead of
            // throwing, so callers always get an onComplete.
            if (TextUtils.isEmpty(file) || !FileUtils.isFileExist(file)) {
                finish(false, "zipFile is null or not exist");
            } else {
                try {
                    File zipFile = new File(file);
                    ZipUtils.unZipFolder(zipFile, unZipDstPath);
                    finish(true, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error text carries the exception message followed by the cause's stack
                    // trace, for logging on the receiving side.
                    finish(false, e.getMessage() + "\n" + LogUtils.getStackTraceString(e.getCause()));
                }
            }
        }

        /**
         * The callback is captured under the lock but invoked outside it, on this background
         * thread, so receivers that touch the UI must switch threads themselves.
         */
        private void finish(boolean success, String errorMessage) {
            Callback cb;
            synchronized (this) {
                isComplete = true;
                cb = callback;
            }
            if (cb != null) {
                cb.onComplete(success, unZipDstPath, errorMessage);
            }
        }

        public boolean isComplete() {
            return isComplete;
        }

        /**
         * Not synchronized itself; decompressGameFile calls it while holding this thread's lock.
         */
        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public interface Callback{
            void onComplete(boolean success, String unZipDir, String errorMessage);
        }
    }

    /**
     * Carries the template id so the broadcast can tell which game's resource finished; a download
     * code of 0 is sent as success, and progress and error callbacks do nothing.
     */
    public static class DownloadListenerImpl implements OnDownloadListener {
        public long mId;

        public DownloadListenerImpl(long id) {
            super();
            mId = id;
        }

        @Override
        public void onProgress(String key, int downloaded, int totalSize) {

        }

        @Override
        public void onDownload(int code, boolean localFlag, Bitmap bitmap, String fileName) {
            boolean result = code == 0;
            BTEngine.singleton().getBroadcastMgr().sendCocosResDownload(mId, result, fileName);
        }

        @Override
        public void onError(String key, String error) {

        }
    }


}
