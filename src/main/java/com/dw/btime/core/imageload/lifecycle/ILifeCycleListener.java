/*
 * Callback contract with one no-argument method, onLifeCreate, returning nothing.
 */
package com.dw.btime.core.imageload.lifecycle;

public interface ILifeCycleListener {
    void onLifeCreate();
}
