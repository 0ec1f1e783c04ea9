/*
 * Wraps a list of MallTag so that it travels as one serializable value; the list-taking
 * constructor stores the given reference as is.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.List;

/**
 * 标签列表
 *
 */
public class MallTagList implements Serializable {
    public List<MallTag> list;

    public MallTagList() {
    }

    public MallTagList(List<MallTag> list) {
        this.list = list;
    }

    public List<MallTag> getList() {
        return list;
    }

    public void setList(List<MallTag> list) {
        this.list = list;
    }
}
