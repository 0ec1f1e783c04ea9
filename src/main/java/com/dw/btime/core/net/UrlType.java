/*
 * Integer tags passed as urlType to choose how a URL is built.
 */
package com.dw.btime.core.net;

/**
 * 返回url时用来区分不同的url
 */

public class UrlType {
    public static final int TYPE_NOR =1000;//默认的普通url
    public static final int TYPE_IM=10001;//IM协议的Url地址
}
