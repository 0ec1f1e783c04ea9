/*
 * Holds an upload host and its area as two strings; the fields are public and also reached through
 * getters and setters, which read and write the same values.
 */
package com.dw.edu.maths.edubean.file;

import java.io.Serializable;

/**
 * 上传服务器: host (without scheme) and its area
 */
public class UploadServer implements Serializable {
    public static final long serialVersionUID = 1L;

    public String server;
    public String area;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
