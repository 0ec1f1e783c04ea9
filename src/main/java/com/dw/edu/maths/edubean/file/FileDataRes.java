/*
 * Response wrapping one FileData record on top of the CommonRes fields; the record stays null
 * until it is assigned.
 */
package com.dw.edu.maths.edubean.file;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * 文件数据 Res
 */
public class FileDataRes  extends CommonRes  {
    public static final long serialVersionUID = -1601007548871217532L;

    public FileData fileData;

    public FileData getFileData() {
        return fileData;
    }

    public void setFileData(FileData fileData) {
        this.fileData = fileData;
    }
}
