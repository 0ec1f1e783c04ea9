/*
 * Checked exception for upload failures that carries an integer error code, so callers can tell
 * failure kinds apart.
 */
package com.dw.btime.core.fileupload;

public class UploadException extends Exception {

    /**
     * Stays 0 when the exception is built from a message alone; only the constructors that take an
     * int set it.
     */
    public int errorCode = 0;

    public UploadException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }


    public UploadException(String detailMessage) {
        super(detailMessage);
    }

    public UploadException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public UploadException(int errorCode,Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
