/*
 * States a load can be in, from default through network, failure, success, cancellation and
 * placeholder.
 */
package com.dw.core.imageloader.request;

public enum LoadStatus{
    DEFAULT,
    NET,
    FAIL,
    SUCCESS,
    CANCEL,
    PLACEHOLDER
}
