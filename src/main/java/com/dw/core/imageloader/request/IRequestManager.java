/*
 * Accessor pairs for a string map key and a linked RequestManager.
 */
package com.dw.core.imageloader.request;

public interface IRequestManager {

    String getMapKey();

    void setMapKey(String key);

    void setRequestManager(RequestManager requestManager);

    RequestManager getRequestManager();

}
