package com.dw.edu.maths.edubean.base;

import com.dw.edu.maths.edubean.commons.CommonRes;

/**
 * Answer of the v2 APIs: the common fields plus the payload in data, e.g. {"rc":0,"data":{...}}.
 */
public class Response<T> extends CommonRes {
    public static final long serialVersionUID = 1L;

    public T data;
}
