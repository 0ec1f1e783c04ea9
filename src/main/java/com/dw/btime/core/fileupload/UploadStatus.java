/*
 * Task states; run moves a task from WAIT to UPLOADING, then to SUCCESS, FAIL or CANCEL.
 */
package com.dw.btime.core.fileupload;

/**
 * 上传状态:等待上传，上传中，成功，失败，取消
 */
public enum UploadStatus {
    WAIT, UPLOADING, SUCCESS, FAIL, CANCEL
}
