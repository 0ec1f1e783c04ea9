/*
 * Keeps one process-wide, ordered list of open activities in a static field, with every method
 * reading and changing that same list. push appends at the newest end. pop removes entries and
 * getTopActivity finds the newest live one. clearActivity finishes everything still alive and
 * empties the list. callOnForeground and callOnBackground pass app-level visibility changes,
 * newest first, to listed activities that implement OnApplicationResumeListener.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Static record of open activities as weak references, oldest first and newest last. Holding them
 * weakly lets a finished activity be collected while it is still listed; cleared entries are
 * pruned by pop(Activity) and getTopActivity, and pop() drops the newest entry even if cleared.
 */
public class ActivityStack {
    /**
     * Every method still null-checks this list, and push recreates it if it is null, so no caller
     * depends on the initializer alone.
     */
    private static ArrayList<WeakReference<Activity>> activityStack = new ArrayList<>();

    public static int getStackSize() {
        // Counts raw entries, so references whose activity has already been collected are
        // included.
        return activityStack == null ? 0: activityStack.size();
    }

    public static void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayList<>();
        }
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        activityStack.add(activityWeakReference);
    }

    public static void pop(@NonNull Activity activity) {
        if (activityStack != null && !activityStack.isEmpty()) {
            List<WeakReference<Activity>> tmpList = new ArrayList<>();
            // Walks from newest to oldest and collects two kinds of entry: cleared references and
            // references to the given activity. removeAll matches by WeakReference equality, which
            // is identity, so exactly those entries go. If the same activity was pushed twice,
            // both entries are removed.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> activityWeakRef = activityStack.get(i);
                if (activityWeakRef != null && activityWeakRef.get() == null) {
                    tmpList.add(activityWeakRef);
                } else if (activityWeakRef != null && activityWeakRef.get() == activity) {
                    tmpList.add(activityWeakRef);
                }
            }
            activityStack.removeAll(tmpList);
        }
    }

    @Nullable
    public static Activity pop() {
        if (activityStack != null && !activityStack.isEmpty()) {
            // Removes the newest entry unconditionally. A null result can therefore mean either an
            // empty list or a collected activity.
            WeakReference<Activity> activityWeakReference = activityStack.remove(activityStack.size() - 1);
            if (activityWeakReference != null) {
                return activityWeakReference.get();
            }
        }
        return null;
    }

    @Nullable
    public static Activity getTopActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            List<WeakReference<Activity>> tmpList = new ArrayList<>();
            // Collects only the cleared entries above the first live one and prunes them once that
            // live one is found. For [A, cleared, B, cleared], the top cleared entry is removed
            // and B is returned, while the cleared entry between A and B stays.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> activityWeakRef = activityStack.get(i);
                if (activityWeakRef != null) {
                    if (activityWeakRef.get() == null) {
                        tmpList.add(activityWeakRef);
                    } else {
                        activityStack.removeAll(tmpList);
                        return activityWeakRef.get();
                    }
                }
            }
        }
        // Reached when the list is empty or every entry is cleared; in the second case nothing is
        // pruned.
        return null;
    }

    public static void clearActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            // Finishes each live activity from newest to oldest, then drops every entry, including
            // any pushed again during those finish calls.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> activityWeakRef = activityStack.get(i);
                if (activityWeakRef != null && activityWeakRef.get() != null) {
                    activityWeakRef.get().finish();
                }
            }
            activityStack.clear();
        }
    }

    public static void callOnForeground() {
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        // Only live entries implementing the listener are notified; others are skipped without
        // being pruned.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityWeakRef = activityStack.get(i);
            if (activityWeakRef != null && activityWeakRef.get() != null) {
                Activity activity = activityWeakRef.get();
                if (activity instanceof OnApplicationResumeListener) {
                    ((OnApplicationResumeListener) activity).onForeground();
                }
            }
        }
    }

    public static void callOnBackground() {
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activityWeakRef = activityStack.get(i);
            if (activityWeakRef != null && activityWeakRef.get() != null) {
                Activity activity = activityWeakRef.get();
                if (activity instanceof OnApplicationResumeListener) {
                    ((OnApplicationResumeListener) activity).onBackground();
                }
            }
        }
    }

    /**
     * Lets listed activities react when the whole app moves to or from the foreground, as
     * LifeProcessorActivity does.
     */
    public interface OnApplicationResumeListener {
        void onForeground();
        void onBackground();
    }
}
