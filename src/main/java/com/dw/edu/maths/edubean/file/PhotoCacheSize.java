package com.dw.edu.maths.edubean.file;

import java.io.Serializable;

/**
 * One image size a farm serves: the longer side in px; square = cropped square ("/q"), else scaled ("/s")
 */
public class PhotoCacheSize implements Serializable {
    public static final long serialVersionUID = 1L;

    public Integer size;
    public Boolean square;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public boolean isSquare() {
        return square != null && square;
    }

    public void setSquare(Boolean square) {
        this.square = square;
    }
}
