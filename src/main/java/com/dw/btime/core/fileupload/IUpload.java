package com.dw.btime.core.fileupload;

import android.support.annotation.NonNull;

import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

import java.util.List;

/**
 * 任务接口
 */
public interface IUpload extends Runnable {

    /**
     * 创建任务，返回false则不上传
     *
     * @return
     */
    boolean onCreate();

    /**
     * 业务任务前置处理，于任务调度在同一线程中处理
     *
     * @return
     */
    Object onPreUpload() throws UploadException;

    /**
     * 上传块
     *
     * @param data
     */
    @NonNull
    BlockUploadResult uploading(UploadTaskBlock data) throws UploadException;


    /**
     * 解析任务，将需要上传的文件切割成块
     *
     * @param lastData 预处理后的数据
     * @param listener 不为null时是异步切块，每解析出一块就调监听抛出去；
     *                 为null时是同步切块，返回拆分块列表，会阻塞线程一定时间
     * @return 同步切块时的分块列表
     */
    List<UploadTaskBlock> resolveTask(Object lastData, OnResolveBlockListener listener) throws UploadException;

    /**
     * 获取当前需要上传的文件大小
     */
    long getNeedUploadSize();

    /**
     * 任务取消时的处理
     */
    void onUploadCanceled();

    /**
     * 一个块上传完成后处理
     *
     * @param data   上传的块
     * @param result 该块的上传结果
     */
    void onBlockUploaded(UploadTaskBlock data, BlockUploadResult result);

    /**
     * 所有块上传完时处理，返回任务是否成功
     *
     * @return
     */
    boolean afterBlocksUploaded(List<BlockUploadResult> resultData) throws UploadException;

    /**
     * 某个任务上传成功，
     *
     * @param taskId 上传文件的任务id
     * @param index  对应的index
     */
    void onUploadSuccess(long taskId, int index);

    /**
     * 某个任务上传失败，
     *
     * @param taskId 上传文件的任务id
     * @param index  对应的index
     */
    void onUploadFailed(long taskId, int index, UploadException exception);

    /**
     * 监听分块解析后回调
     */
    interface OnResolveBlockListener {
        /**
         * Called on the thread running resolveTask. Pass null to report that cutting failed. Mark
         * the final block with isLast, since the task only finishes on the last upload once that
         * block has been seen. Blocks arriving after a cancel are kept in the list but not
         * uploaded.
         */
        void onBlockResolved(BaseUploadTask task, UploadTaskBlock block);
    }
}
