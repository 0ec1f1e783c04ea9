package com.dw.btime.module.uiframe;

/**
 * Life steps of a page: message receivers are registered on create and unregistered on destroy,
 * then caches are released.
 */
public interface ILifeProcessor {
    void releaseCache();

    void onRegisterMessageReceiver();

    void onUnregisterMessageReceiver();
}
