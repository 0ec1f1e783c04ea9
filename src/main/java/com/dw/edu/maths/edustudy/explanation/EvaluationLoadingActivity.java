/*
 * Turns a course's game package URL into a running game. onCreate reads the course id, md5 and URL
 * that buildIntent put in the intent, then calls handleCocosResource. That method either unzips a
 * package CocosMgr already has on disk or starts a download, whose DownloadListener shows progress
 * and calls unZipPackage on success. Each callback goes through runOnUiThread before touching
 * views or fields. The unzipped directory is parked in mUnZipDir until startGame, reached from the
 * unzip callback or from onResume, opens the game and closes this screen. Any failure shows a
 * toast and a retry button that runs the whole path again.
 */
package com.dw.edu.maths.edustudy.explanation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.CocosMgr;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

/**
 * Gets the evaluation game ready: downloads its package (unless it is already on disk), checks it
 * against the md5 when one is given, unzips it and starts the game page. Pages: Math_Evaluate_Loading
 */
public class EvaluationLoadingActivity extends BaseActivity {

    private static final String EXTRA_COURSE_ID = "extra_course_id";
    private static final String EXTRA_COCOS_MD5 = "extra_cocos_md5";
    private static final String EXTRA_COCOS_URL = "extra_cocos_url";

    /**
     * Stays -1 when the intent carries no course id.
     */
    private long mCourseId = -1;
    private String mCocosMd5;
    private String mCocosUrl;

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvRetry;
    private DownloadItem mDownloadItem;
    /**
     * False while paused, so an unzip that ends in the background does not start the game; it is
     * started on the next resume instead.
     */
    private boolean mEnterGame = true;
    /**
     * The unzipped game directory waiting to be opened. It is set on a successful unzip and
     * cleared by startGame, so it is non-null only while a start is pending.
     */
    private String mUnZipDir;

    public static Intent buildIntent(Context context, long courseId, String cocosMd5, String cocosUrl) {
        Intent intent = new Intent(context, EvaluationLoadingActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_COCOS_MD5, cocosMd5);
        intent.putExtra(EXTRA_COCOS_URL, cocosUrl);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_loading_layout);
        Intent intent = getIntent();
        if (intent != null) {
            mCourseId = intent.getLongExtra(EXTRA_COURSE_ID, -1);
            mCocosMd5 = intent.getStringExtra(EXTRA_COCOS_MD5);
            mCocosUrl = intent.getStringExtra(EXTRA_COCOS_URL);
        }
        mProgressBar = findViewById(R.id.download_progressbar);
        mTvProgress = findViewById(R.id.tv_download_progress);
        mTvRetry = findViewById(R.id.tv_retry);
        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The button is hidden while the retry runs; showError shows it again if that
                // attempt fails too.
                BTViewUtils.setViewGone(mTvRetry);
                handleCocosResource();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
        handleCocosResource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEnterGame = true;
        // Picks up an unzip that finished while the screen was paused.
        if (mUnZipDir != null) {
            startGame(mUnZipDir);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEnterGame = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download still running when the screen goes away. The listener nulls this
        // field when a download ends, so a finished one is not cancelled.
        if (mDownloadItem != null) {
            mDownloadItem.cancel();
            mDownloadItem = null;
        }
    }

    @Override
    public String getPageName() {
        return "Math_Evaluate_Loading";
    }

    private void handleCocosResource() {
        // Without a URL there is nothing to download and nothing to look up on disk.
        if (TextUtils.isEmpty(mCocosUrl)) {
            showError(R.string.edustudy_cocos_download_failed);
            return;
        }
        CocosMgr cocosMgr = StudyEngine.singleton().getCocosMgr();
        // Resets the bar and label to 0% before either path starts, which also clears the value
        // left from an earlier attempt on retry.
        showDownloadProgress(0, 0, 0);
        if (cocosMgr.checkGameHasDownloaded(mCourseId, mCocosUrl)) {
            unZipPackage(cocosMgr.getDownloadPath(mCocosUrl));
        } else {
            // A null item is handled as a download that could not be started.
            mDownloadItem = cocosMgr.downloadCocosResource(mCourseId, mCocosUrl, new DownloadListener(mCourseId));
            if (mDownloadItem == null) {
                showError(R.string.edustudy_cocos_download_failed);
            }
        }
    }

    /**
     * A package whose md5 differs from the given one is deleted, so the next try downloads it
     * again. Without an md5 the package is taken as it is.
     */
    private void unZipPackage(final String path) {
        // The digests are compared ignoring case, so upper- and lower-case hex forms of the same
        // md5 match.
        if (!TextUtils.isEmpty(mCocosMd5) && !mCocosMd5.equalsIgnoreCase(MD5Digest.getFileMD5(path))) {
            BTFileUtils.deleteFile(path);
            showError(R.string.edustudy_cocos_download_failed);
            return;
        }
        StudyEngine.singleton().getCocosMgr().decompressGameFile(mCourseId, path, new CocosMgr.UnZipThread.Callback() {
            @Override
            public void onComplete(final boolean success, final String unZipDir, String errorMessage) {
                // The result is handled on the main thread. It is dropped if the screen is already
                // finishing or destroyed by then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (success) {
                            mUnZipDir = unZipDir;
                            showDownloadProgress(100, 0, 0);
                            // While paused, the game is not opened here; onResume opens it later
                            // from mUnZipDir.
                            if (mEnterGame) {
                                startGame(unZipDir);
                            }
                        } else {
                            // A package that fails to unzip is deleted, so the retry downloads a
                            // fresh copy instead of unzipping the same file again.
                            BTFileUtils.deleteFile(path);
                            showError(R.string.edustudy_unzip_error);
                        }
                    }
                });
            }
        });
    }

    private void startGame(String unZipDir) {
        // Cleared first, so a later onResume does not open the game a second time.
        mUnZipDir = null;
        new BTUrlHelper(this).goCocosGames(unZipDir);
        finish();
    }

    private void showError(int tips) {
        ToastUtils.show(this, tips);
        BTViewUtils.setViewVisible(mTvRetry);
    }

    /**
     * progress is a percentage from 0 to 100; it sets both the bar and the number in the label.
     */
    private void showDownloadProgress(int progress, int downloaded, int total) {
        mProgressBar.setProgress(progress);
        mTvProgress.setText(getString(R.string.edustudy_cocos_loading_progress, progress));
    }

    /**
     * In each callback the base listener's handling runs first, then the screen update is posted
     * to the main thread.
     */
    private class DownloadListener extends CocosMgr.DownloadListenerImpl {

        DownloadListener(long id) {
            super(id);
        }

        @Override
        public void onProgress(String key, final int downloaded, final int totalSize) {
            super.onProgress(key, downloaded, totalSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Capped at 99 until the download reports completion.
                    int progress = totalSize > 0 ? (int) (downloaded * 100f / totalSize) : 0;
                    // For example, 512 of 2048 bytes gives 25. 2048 of 2048 gives 100, shown as
                    // 99. A total of 0 gives 0, which also avoids dividing by zero.
                    showDownloadProgress(Math.max(0, Math.min(99, progress)), downloaded, totalSize);
                }
            });
        }

        @Override
        public void onDownload(final int code, boolean localFlag, Bitmap bitmap, final String fileName) {
            super.onDownload(code, localFlag, bitmap, fileName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared whatever the outcome, since the download has ended and onDestroy has
                    // nothing left to cancel.
                    mDownloadItem = null;
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // Code 0 counts as success, and fileName is then used as the path of the
                    // downloaded package.
                    if (code == 0) {
                        unZipPackage(fileName);
                    } else {
                        showError(R.string.edustudy_cocos_download_failed);
                    }
                }
            });
        }

        @Override
        public void onError(String key, String error) {
            super.onError(key, error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadItem = null;
                    // The error and the retry button are shown only while the screen is not
                    // finishing.
                    if (!isFinishing()) {
                        showError(R.string.edustudy_cocos_download_failed);
                    }
                }
            });
        }
    }
}
