/*
 * Adds one UploadServer to whatever CommonRes carries; server stays null until set, so readers
 * check it before taking the host or area.
 */
package com.dw.edu.maths.edubean.file;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * /file/upload/server/get
 */
public class UploadServerRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public UploadServer server;

    public UploadServer getServer() {
        return server;
    }

    public void setServer(UploadServer server) {
        this.server = server;
    }
}
