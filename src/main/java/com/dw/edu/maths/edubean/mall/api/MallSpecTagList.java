/*
 * Wraps a MallSpecTag list in a serializable holder, whose public field and accessors read and
 * replace the same reference.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;
import java.util.List;

/**
 * 规格标签列表
 *
 */
public class MallSpecTagList implements Serializable {
    public List<MallSpecTag> list;

    public MallSpecTagList() {
    }

    /**
     * Stores the given reference without copying. Null is accepted.
     */
    public MallSpecTagList(List<MallSpecTag> list) {
        this.list = list;
    }

    public List<MallSpecTag> getList() {
        return list;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show here.
     */
    public void setList(List<MallSpecTag> list) {
        this.list = list;
    }
}
