/*
 * Generic holder of one page of T items. Java serialization of it fails unless the list and all
 * its elements are serializable.
 */
package com.dw.edu.maths.edubean.base;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: {"list":[...]}.
 */
public class PageData<T> implements Serializable {
    public static final long serialVersionUID = 1L;

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
