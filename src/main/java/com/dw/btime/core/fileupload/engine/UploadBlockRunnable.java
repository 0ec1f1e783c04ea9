/*
 * Uploads one block of an upload task on a worker thread, trying up to three times. It first lets
 * the task pause or cancel the run through waitIfPause, then goes on only while the task is in
 * UPLOADING status. On success it hands the block and its result to the task. On a third failure,
 * whether a non-ok result or an UploadException, it reports the failure and signals the task that
 * uploading has finished.
 */
package com.dw.btime.core.fileupload.engine;

import com.dw.btime.core.fileupload.BaseUploadTask;
import com.dw.btime.core.fileupload.BlockUploadResult;
import com.dw.btime.core.fileupload.UploadException;
import com.dw.btime.core.fileupload.UploadStatus;

public class UploadBlockRunnable implements Runnable {
    public BaseUploadTask mUploadTask;
    public UploadTaskBlock block;
    public UploadBlockRunnable(BaseUploadTask task, UploadTaskBlock block){
        mUploadTask = task;
        this.block = block;
    }

    @Override
    public void run() {
        if (mUploadTask.waitIfPause()) return;
        // A missing block or a task that is no longer uploading ends the run without any upload
        // attempt, but the task is still told uploading has finished.
        if (mUploadTask == null || block == null || mUploadTask.getUploadStatus() != UploadStatus.UPLOADING){
            if (mUploadTask != null) mUploadTask.notifyUploadingFinish();
            return;
        }
        int failCnt = 0;
        // failCnt counts non-ok results and thrown exceptions alike, so a fail, a throw and a fail
        // give failCnt 3 and one failure report. The loop ends only by a successful return or by
        // reaching 3.
        while (failCnt < 3){
            try {
                BlockUploadResult result = mUploadTask.uploading(block);
                if (result.isOk()){
                    mUploadTask.notifyOneBlockUploadFinish(block,result);
                    return;
                } else {
                    failCnt++;
                    if (failCnt >= 3){
                        // A non-ok result has no exception of its own, so a generic one is made
                        // for the failure report.
                        mUploadTask.notifyUploadFailed(new UploadException("block uploading failed"));
                        mUploadTask.notifyUploadingFinish();
                    }
                }
            }catch (UploadException e){
                failCnt++;
                if (failCnt >= 3){
                    mUploadTask.notifyUploadFailed(e);
                    mUploadTask.notifyUploadingFinish();
                }
            }
        }
    }
}
