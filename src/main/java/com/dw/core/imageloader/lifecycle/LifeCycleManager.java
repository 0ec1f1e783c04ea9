/*
 * Finds or creates the RequestManager that should serve a View, Activity, framework Fragment or
 * androidx Fragment. For a live host it looks up a tagged headless lifecycle fragment in the right
 * FragmentManager and reuses its manager, creating one if missing; with no fragment yet it checks
 * a static map of fragments whose add transaction has not run, and otherwise adds a new one and
 * records it there. The lifecycle fragments remove themselves from that map once attached. Null,
 * finishing or destroyed hosts, and views without an Activity context, share one application-wide
 * manager.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.view.View;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

import java.util.HashMap;

public class LifeCycleManager {

    /**
     * Fallback manager created on first use by checkApplicationRequestMgr; no lifecycle fragment
     * pauses or stops it.
     */
    private RequestManager applicationRequestMgr;
    /**
     * Static, so shared by every instance and by removeAttachedFragment; keys are a host's hash
     * code as a string. It is null until the first constructor runs, which the null checks below
     * allow for.
     */
    private static HashMap<String, IRequestManager> unAttachFragments;


    public LifeCycleManager() {
        // Each new LifeCycleManager replaces the shared map with an empty one, dropping any
        // pending entries.
        unAttachFragments = new HashMap<>();
    }

    public RequestManager getComponentRequestManager(LoadEngine loadEngine, View v) {
        if (v == null || v.getContext() == null) {
            return checkApplicationRequestMgr(loadEngine);
        }
        // Only a context that is itself an Activity gets lifecycle tracking; other contexts,
        // including wrappers around an Activity, fall back to the application manager.
        if (v.getContext() instanceof Activity) {
            return getComponentRequestManager(loadEngine, (Activity) v.getContext());
        }
        return checkApplicationRequestMgr(loadEngine);
    }

    public RequestManager getComponentRequestManager(LoadEngine loadEngine, Activity activity) {
        // isDestroyed exists only from API 17, so older devices check just isFinishing.
        if (null == activity || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return checkApplicationRequestMgr(loadEngine);
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag identifies the single lifecycle fragment per host, so repeat calls reuse it
        // instead of adding another.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        RequestManager requestManager = null;

        if (null != fragmentByTag && fragmentByTag instanceof IRequestManager) {
            Logger.d("find a LifeCycleFragment in " + activity.getClass().getSimpleName());
            IRequestManager fragment = (IRequestManager) fragmentByTag;
            requestManager = fragment.getRequestManager();
            // A tagged fragment can lack a manager, e.g. after onDetach cleared it or after a
            // system re-creation, so a new one is made and set.
            if (null == requestManager) {
                requestManager = new RequestManager(loadEngine);
                fragment.setRequestManager(requestManager);
                Logger.d("new a requestManager in " + activity.getClass().getSimpleName());
            } else {
                Logger.d("find a requestManager in " + activity.getClass().getSimpleName());
            }
        } else {
            if (null != unAttachFragments) {
                // commitAllowingStateLoss only schedules the add, so findFragmentByTag misses a
                // fragment added moments ago; this map lets such calls reuse its manager rather
                // than adding a second fragment.
                IRequestManager iRequestManager = unAttachFragments.get(String.valueOf(activity.hashCode()));
                if (null != iRequestManager && null != iRequestManager.getRequestManager()) {
                    Logger.d("find unAttached LifeCycleFragment in " + activity.getClass().getSimpleName());
                    return iRequestManager.getRequestManager();
                }
            }
            Logger.d("new LifeCycleFragment to " + activity.getClass().getSimpleName());
            LifeCycleFragment lifeCycleFragment = new LifeCycleFragment();
            requestManager = new RequestManager(loadEngine);
            lifeCycleFragment.setRequestManager(requestManager);
            // State loss is allowed so adding works even after the host saved its state; the
            // fragment is then recorded under the host's hash code until it attaches.
            fragmentManager.beginTransaction().add(lifeCycleFragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();
            if (null != unAttachFragments) {
                lifeCycleFragment.setMapKey(String.valueOf(activity.hashCode()));
                unAttachFragments.put(String.valueOf(activity.hashCode()), lifeCycleFragment);
            }

        }
        return requestManager;
    }


    public RequestManager getComponentRequestManager(LoadEngine loadEngine, Fragment fragment) {
        if (null == fragment || null == fragment.getActivity() || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed())) {
            return checkApplicationRequestMgr(loadEngine);
        }
        FragmentManager fragmentManager;
        // Child fragment managers exist from API 17; on older devices the fragment shares its
        // activity's manager and so the activity's lifecycle fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentManager = fragment.getChildFragmentManager();
        } else {
            fragmentManager = fragment.getActivity().getFragmentManager();
        }
        Fragment fragmentByTag = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        RequestManager requestManager = null;

        if (null != fragmentByTag && fragmentByTag instanceof IRequestManager) {
            Logger.d("find a LifeCycleFragment in " + fragment.getClass().getSimpleName());
            IRequestManager childFragment = (IRequestManager) fragmentByTag;
            requestManager = childFragment.getRequestManager();
            if (null == requestManager) {
                requestManager = new RequestManager(loadEngine);
                childFragment.setRequestManager(requestManager);
                Logger.d("new a requestManager in " + fragment.getClass().getSimpleName());
            } else {
                Logger.d("find a requestManager in " + fragment.getClass().getSimpleName());
            }
        } else {
            if (null != unAttachFragments) {
                IRequestManager iRequestManager = unAttachFragments.get(String.valueOf(fragment.hashCode()));
                if (null != iRequestManager && null != iRequestManager.getRequestManager()) {
                    Logger.d("find unAttached LifeCycleFragment in " + fragment.getClass().getSimpleName());
                    return iRequestManager.getRequestManager();
                }
            }
            Logger.d("new LifeCycleFragment to " + fragment.getClass().getSimpleName());
            LifeCycleFragment lifeCycleFragment = new LifeCycleFragment();
            requestManager = new RequestManager(loadEngine);
            lifeCycleFragment.setRequestManager(requestManager);
            fragmentManager.beginTransaction().add(lifeCycleFragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();
            if (null != unAttachFragments) {
                lifeCycleFragment.setMapKey(String.valueOf(fragment.hashCode()));
                unAttachFragments.put(String.valueOf(fragment.hashCode()), lifeCycleFragment);
            }

        }
        return requestManager;

    }


    public RequestManager getComponentRequestManager(LoadEngine loadEngine, androidx.fragment.app.Fragment fragment) {
        if (null == fragment || null == fragment.getActivity() || fragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fragment.getActivity().isDestroyed())) {
            return checkApplicationRequestMgr(loadEngine);
        }
        // androidx Fragments always use the child manager, so the lifecycle fragment follows this
        // fragment, not its activity.
        androidx.fragment.app.FragmentManager fragmentManager = fragment.getChildFragmentManager();
        androidx.fragment.app.Fragment fragmentByTag = fragmentManager.findFragmentByTag("lifeCycle_fragment_tag");
        RequestManager requestManager = null;

        if (null != fragmentByTag && fragmentByTag instanceof IRequestManager) {
            Logger.d("find a LifeCycleFragment in " + fragment.getClass().getSimpleName());
            IRequestManager childFragment = (IRequestManager) fragmentByTag;
            requestManager = childFragment.getRequestManager();
            if (null == requestManager) {
                requestManager = new RequestManager(loadEngine);
                childFragment.setRequestManager(requestManager);
                Logger.d("new a requestManager in " + fragment.getClass().getSimpleName());
            } else {
                Logger.d("find a requestManager in " + fragment.getClass().getSimpleName());
            }
        } else {
            if (null != unAttachFragments) {
                IRequestManager iRequestManager = unAttachFragments.get(String.valueOf(fragment.hashCode()));
                if (null != iRequestManager && null != iRequestManager.getRequestManager()) {
                    Logger.d("find unAttached LifeCycleFragment in " + fragment.getClass().getSimpleName());
                    return iRequestManager.getRequestManager();
                }
            }
            Logger.d("new LifeCycleFragment to " + fragment.getClass().getSimpleName());
            // androidx hosts need the androidx subclass, since a framework Fragment cannot be
            // added to this manager.
            LifeCycleFragmentV4 lifeCycleFragment = new LifeCycleFragmentV4();
            requestManager = new RequestManager(loadEngine);
            lifeCycleFragment.setRequestManager(requestManager);
            fragmentManager.beginTransaction().add(lifeCycleFragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();
            if (null != unAttachFragments) {
                lifeCycleFragment.setMapKey(String.valueOf(fragment.hashCode()));
                unAttachFragments.put(String.valueOf(fragment.hashCode()), lifeCycleFragment);
            }

        }
        return requestManager;
    }

    /**
     * Called by the lifecycle fragments on attach and destroy; a null key or an absent entry
     * leaves the map unchanged.
     */
    static void removeAttachedFragment(IRequestManager requestManager) {
        if (null != unAttachFragments) {
            if (!unAttachFragments.isEmpty() && null != requestManager) {
                unAttachFragments.remove(requestManager.getMapKey());
            }
        }
    }

    /**
     * Synchronized so concurrent first calls on one instance create a single application manager.
     */
    private synchronized RequestManager checkApplicationRequestMgr(LoadEngine loadEngine) {
        Logger.d("getApplicationRequestManager()");
        if (null == applicationRequestMgr) {
            applicationRequestMgr = new RequestManager(loadEngine);
        }
        return applicationRequestMgr;
    }
}
