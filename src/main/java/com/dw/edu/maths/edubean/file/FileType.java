/*
 * Describes one upload file type: an integer type code, extensions for the file and for its
 * thumbnail, and content-type strings for each. All five fields are public and may be null, and
 * each accessor pair reads or writes its field directly with no validation.
 */
package com.dw.edu.maths.edubean.file;

import java.io.Serializable;

/**
 * Upload file type
 */
public class FileType implements Serializable {

    public static final long serialVersionUID = -4816963123998767749L;

    public Integer fileType;
    public String ext;
    /**
     * Nothing links an extension to its content type, so a mismatched pair is stored as given.
     */
    public String thumbExt;
    public String fileContentType;
    public String thumbContentType;

    /**
     * get:fileType
     */
    public Integer getFileType() {
        return fileType;
    }
    /**
     * set:fileType
     */
    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    /**
     * get:ext
     */
    public String getExt() {
        return ext;
    }
    /**
     * set:ext
     */
    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * get:thumbExt
     */
    public String getThumbExt() {
        return thumbExt;
    }
    /**
     * set:thumbExt
     */
    public void setThumbExt(String thumbExt) {
        this.thumbExt = thumbExt;
    }

    /**
     * get:fileContentType
     */
    public String getFileContentType() {
        return fileContentType;
    }
    /**
     * set:fileContentType
     */
    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }

    /**
     * get:thumbContentType
     */
    public String getThumbContentType() {
        return thumbContentType;
    }
    /**
     * set:thumbContentType
     */
    public void setThumbContentType(String thumbContentType) {
        this.thumbContentType = thumbContentType;
    }
}
