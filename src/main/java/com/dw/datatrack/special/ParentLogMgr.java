/*
 * Keys are held weakly, so a parent's entry disappears once the parent view is collected. An
 * unknown parent answers false in hasLog.
 */
package com.dw.datatrack.special;

import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers, per parent view, which logTrackInfo values have already been logged.
 */
public class ParentLogMgr {
    private final Map<View, Set<String>> mLogged = new WeakHashMap<>();

    public boolean hasLog(View parent, String logTrackInfo) {
        Set<String> set = mLogged.get(parent);
        return set != null && set.contains(logTrackInfo);
    }

    public void setHasLog(View parent, String logTrackInfo, boolean hasLog) {
        Set<String> set = mLogged.get(parent);
        if (hasLog) {
            if (set == null) {
                set = new HashSet<>();
                mLogged.put(parent, set);
            }
            set.add(logTrackInfo);
        } else if (set != null) {
            // Removing the last value leaves an empty set for the parent. Only clearHasLog drops
            // the parent's entry entirely.
            set.remove(logTrackInfo);
        }
    }

    public void clearHasLog(View parent) {
        mLogged.remove(parent);
    }
}
