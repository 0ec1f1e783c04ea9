/*
 * Holds one block's outcome: an ok flag and an untyped result object, which are gathered for
 * afterBlocksUploaded.
 */
package com.dw.btime.core.fileupload;

public class BlockUploadResult {

    public boolean isOk;
    public Object uploadRes;

    public BlockUploadResult(boolean isOk, Object uploadRes) {
        this.isOk = isOk;
        this.uploadRes = uploadRes;
    }

    public boolean isOk() {
        return isOk;
    }

    public Object getUploadRes() {
        return uploadRes;
    }
}
