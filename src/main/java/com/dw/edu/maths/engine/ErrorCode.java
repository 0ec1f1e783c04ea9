/*
 * Extends IErrorCode with negative constants for upload failures: copying or clipping images and
 * running out of memory, copying or clipping video, a missing file, temp-file creation, and
 * unsupported video.
 */
package com.dw.edu.maths.engine;

import com.dw.btime.core.IErrorCode;

public class ErrorCode extends IErrorCode {
    public static final int UPLOAD_COPY_IMG_FILE_ERROR = -200;
    public static final int UPLOAD_COPY_AND_CLIP_IMG_FILE_ERROR = -201;
    public static final int UPLOAD_COPY_IMG_OOM = -202;
    public static final int UPLOAD_COPY_VIDEO_FILE_ERROR = -210;
    public static final int UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR = -211;
    public static final int UPLOAD_ERROR_FILE_NOT_EXIST = -404;
    public static final int UPLOAD_ERROR_TEMP_CREATE_FAILED = -300;
    public static final int UPLOAD_VIDEO_NOT_SUPPORT = -500;
}
