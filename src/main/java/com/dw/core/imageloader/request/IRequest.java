/*
 * Declares unInit, a reset hook for objects cleared before reuse.
 */
package com.dw.core.imageloader.request;

public interface IRequest {

    void unInit();

}
