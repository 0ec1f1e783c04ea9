package com.dw.datatrack.cfg;

/**
 * When a view counts as seen: at least visibleThresholdPercent of it visible for
 * visibleThresholdDuration ms, or attached for maxAttachDuration ms when that is positive. With
 * dependParent one view per parent and logTrackInfo is logged until the parent is hidden.
 */
public class ViewableCfg {
    public float visibleThresholdPercent = 0.5f;
    public long visibleThresholdDuration = 1000;
    public long maxAttachDuration = 0;
    public boolean dependParent = false;
}
