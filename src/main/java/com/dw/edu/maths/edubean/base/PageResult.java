package com.dw.edu.maths.edubean.base;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a cursor-paged list answer: {"list":[...],"cursor":n,"isMore":true}; the cursor goes
 * back with the next page's request.
 */
public class PageResult<T> implements Serializable {
    public static final long serialVersionUID = 1L;

    private List<T> list;
    private Long cursor;
    private Boolean isMore;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Long getCursor() {
        return cursor;
    }

    public void setCursor(Long cursor) {
        this.cursor = cursor;
    }

    public Boolean isMore() {
        return isMore;
    }

    public void setMore(Boolean more) {
        isMore = more;
    }
}
