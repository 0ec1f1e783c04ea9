/*
 * Chooses the RequestManager an image load is bound to. For a live Activity, platform Fragment or
 * support Fragment, it looks up a headless fragment tagged "lifeCycle_fragment_tag" in the
 * matching FragmentManager and reuses or installs that fragment's manager, so the load follows the
 * host's start, stop and detach. If the host is null, finishing or destroyed, it falls back to one
 * lazily created application-level manager per LifeCycleManager instance. Fragment adds commit
 * asynchronously, so each new fragment is also kept in the static unAttachFragments map under the
 * host's hashCode string. A second call before the commit runs then returns the same manager
 * instead of adding another fragment. The fragments remove themselves on attach and destroy.
 */
package com.dw.btime.core.imageload.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.view.View;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.engine.LoadEngine;
import com.dw.btime.core.imageload.request.IRequestManager;
import com.dw.btime.core.imageload.request.RequestManager;

import java.util.HashMap;

/**
 *
 * 根据生命周期回调， 在ImageView的父Activity添加一个Fragment,
 * 可以根据Fragment的Tag查找
 *
 */
public class LifeCycleManager {

    /**
     * application级别的请求管理器manager
     */
    public RequestManager applicationRequestMgr;

    /**
     * 未Attach的Fragment
     */
    public static HashMap<String, IRequestManager> unAttachFragments;

    public LifeCycleManager() {
        // The map is static but assigned here, so each new LifeCycleManager replaces the pending
        // map and drops its entries; before any instance exists it is null, and the pending steps
        // are skipped.
        unAttachFragments = new HashMap<>();
    }

    /**
     * 根据View返回一个RequestManager，当View对应的Activity还未销毁时返回一个组件级别的RequestManager,
     * 否则则返回一个application级别的RequestManager
     */
    public RequestManager getComponentRequestManager(LoadEngine engine, View imgView) {
        RequestManager manager = null;
        // Only a context that is itself an Activity gets a component manager; an Application
        // context, or a ContextWrapper around an Activity, falls to the application-level manager.
        if (imgView != null && imgView.getContext() != null) {
            if (imgView.getContext() instanceof Activity) {
                manager = getComponentRequestManager(engine, (Activity) imgView.getContext());
            }else {
                manager = checkApplicationRequestMgr(engine);
            }
        }else {
            manager = checkApplicationRequestMgr(engine);
        }
        return manager;
    }

    /**
     * 根据activity来返回一个requestManager，当activity还未销毁时返回一个组件级别的RequestManager,
     * 否则则返回一个application级别的RequestManager
     */
    public RequestManager getComponentRequestManager(LoadEngine engine, Activity activity) {
        RequestManager manage = null;
        // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1), so on older devices only
        // isFinishing is checked.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                ) {
            // 如果当前的Activity已经销毁了,返回一个application级别的RequestManager
            manage = checkApplicationRequestMgr(engine);
        }else {

            // Uses the Activity's platform FragmentManager, so one tagged fragment serves every
            // view in that Activity.
            FragmentManager fm = activity.getFragmentManager();
            Fragment fmTag = fm.findFragmentByTag("lifeCycle_fragment_tag");
            if (fmTag != null && fmTag instanceof IRequestManager) {
                Logger.d("find a LifeCycleFragment in " + activity.getClass().getSimpleName());
                manage = ((IRequestManager) fmTag).getRequestManager();
                // A fragment found with a null manager has been detached; a new manager is set on
                // it so that repeated calls share it.
                if (manage == null) {
                    manage = new RequestManager(engine);
                    ((IRequestManager) fmTag).setRequestManager(manage);
                    Logger.d("new a requestManager in " + activity.getClass().getSimpleName());
                }else {
                    Logger.d("find a requestManager in " + activity.getClass().getSimpleName());
                }
            }else {
                // 说明当前Activity还未添加Fragment
                // 从未Attach的Fragment中查找
                if (unAttachFragments != null) {
                    // The key is the host's hashCode as a decimal string, e.g. hashCode 0x1a2b
                    // gives "6699". The same key is stored as the fragment's mapKey.
                    IRequestManager irm = unAttachFragments.get(String.valueOf(activity.hashCode()));
                    // This entry exists only between the commit and the fragment's onAttach, when
                    // findFragmentByTag cannot see the pending add yet; returning here keeps a
                    // second fragment from being queued.
                    if (irm != null && irm.getRequestManager() != null) {
                        Logger.d("find unAttached LifeCycleFragment in " + activity.getClass().getSimpleName());
                        return irm.getRequestManager();
                    }
                }
                // 还未Attach的Fragment中未找到,需要创建
                Logger.d("new LifeCycleFragment to " + activity.getClass().getSimpleName());
                LifeCycleFragment fragment = new LifeCycleFragment();
                manage = new RequestManager(engine);
                fragment.setRequestManager(manage);
                // commitAllowingStateLoss only schedules the add and does not throw after the
                // state is saved; the fragment becomes findable by tag once the transaction
                // executes.
                fm.beginTransaction().add(fragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();

                if (unAttachFragments != null) {
                    // The key is set before the put so that removeAttachedFragment, called from
                    // the fragment's callbacks, removes this same entry.
                    fragment.setMapKey(String.valueOf(activity.hashCode()));
                    unAttachFragments.put(String.valueOf(activity.hashCode()), fragment);
                }

            }
        }

        return manage;
    }

    public RequestManager getComponentRequestManager(LoadEngine engine, Fragment activityFm) {
        RequestManager manage = null;
        if (activityFm == null || activityFm.getActivity() == null || activityFm.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityFm.getActivity().isDestroyed())
                ) {
            // 如果当前的Activity已经销毁了,返回一个application级别的RequestManager
            manage = checkApplicationRequestMgr(engine);
        }else {

            FragmentManager fm = null;
            // Platform child fragment managers exist only from API 17. Below that, the tagged
            // fragment goes into the Activity's manager, so it follows the Activity rather than
            // this fragment.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                // Fragment才支持ChildFragment
                // support v4兼容包中Fragment也支持ChildFragment
                fm = activityFm.getChildFragmentManager();
            }else {
                fm = activityFm.getActivity().getFragmentManager();
            }
            Fragment fmTag = fm.findFragmentByTag("lifeCycle_fragment_tag");
            if (fmTag != null && fmTag instanceof IRequestManager) {
                Logger.d("find a LifeCycleFragment in " + activityFm.getClass().getSimpleName());
                manage = ((IRequestManager) fmTag).getRequestManager();
                if (manage == null) {
                    manage = new RequestManager(engine);
                    ((IRequestManager) fmTag).setRequestManager(manage);
                    Logger.d("new a requestManager in " + activityFm.getClass().getSimpleName());
                }else {
                    Logger.d("find a requestManager in " + activityFm.getClass().getSimpleName());
                }
            }else {
                // 说明当前Activity还未添加Fragment
                // 从未Attach的Fragment中查找
                if (unAttachFragments != null) {
                    // Pending entries here are keyed by the parent fragment's hashCode, so a
                    // fragment and its Activity each get their own entry.
                    IRequestManager irm = unAttachFragments.get(String.valueOf(activityFm.hashCode()));
                    if (irm != null && irm.getRequestManager() != null) {
                        Logger.d("find unAttached LifeCycleFragment in " + activityFm.getClass().getSimpleName());
                        return irm.getRequestManager();
                    }
                }
                // 还未Attach的Fragment中未找到,需要创建
                Logger.d("new LifeCycleFragment to " + activityFm.getClass().getSimpleName());
                // A platform LifeCycleFragment, because this FragmentManager is the platform one.
                LifeCycleFragment fragment = new LifeCycleFragment();
                manage = new RequestManager(engine);
                fragment.setRequestManager(manage);
                fm.beginTransaction().add(fragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();

                if (unAttachFragments != null) {
                    fragment.setMapKey(String.valueOf(activityFm.hashCode()));
                    unAttachFragments.put(String.valueOf(activityFm.hashCode()), fragment);
                }

            }
        }

        return manage;
    }

    public RequestManager getComponentRequestManager(LoadEngine engine, android.support.v4.app.Fragment activityFm) {
        RequestManager manage = null;
        if (activityFm == null || activityFm.getActivity() == null || activityFm.getActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityFm.getActivity().isDestroyed())
                ) {
            // 如果当前的Activity已经销毁了,返回一个application级别的RequestManager
            manage = checkApplicationRequestMgr(engine);
        }else {
            android.support.v4.app.FragmentManager fm = null;
            // A support Fragment always offers a child manager, so no version branch is needed.
            fm = activityFm.getChildFragmentManager();
            android.support.v4.app.Fragment fmTag = fm.findFragmentByTag("lifeCycle_fragment_tag");
            if (fmTag != null && fmTag instanceof IRequestManager) {
                Logger.d("find a LifeCycleFragment in " + activityFm.getClass().getSimpleName());
                manage = ((IRequestManager) fmTag).getRequestManager();
                if (manage == null) {
                    manage = new RequestManager(engine);
                    ((IRequestManager) fmTag).setRequestManager(manage);
                    Logger.d("new a requestManager in " + activityFm.getClass().getSimpleName());
                }else {
                    Logger.d("find a requestManager in " + activityFm.getClass().getSimpleName());
                }
            }else {
                // 说明当前Activity还未添加Fragment
                // 从未Attach的Fragment中查找
                if (unAttachFragments != null) {
                    IRequestManager irm = unAttachFragments.get(String.valueOf(activityFm.hashCode()));
                    if (irm != null && irm.getRequestManager() != null) {
                        Logger.d("find unAttached LifeCycleFragment in " + activityFm.getClass().getSimpleName());
                        return irm.getRequestManager();
                    }
                }
                // 还未Attach的Fragment中未找到,需要创建
                Logger.d("new LifeCycleFragment to " + activityFm.getClass().getSimpleName());
                // The V4 variant, because a support FragmentManager accepts only support
                // fragments.
                LifeCycleFragmentV4 fragment = new LifeCycleFragmentV4();
                manage = new RequestManager(engine);
                fragment.setRequestManager(manage);
                fm.beginTransaction().add(fragment, "lifeCycle_fragment_tag").commitAllowingStateLoss();

                if (unAttachFragments != null) {
                    fragment.setMapKey(String.valueOf(activityFm.hashCode()));
                    unAttachFragments.put(String.valueOf(activityFm.hashCode()), fragment);
                }
            }
        }

        return manage;
    }

    /**
     * LifeCycleFragment在onAttach和onDestroy时调用，从未Attach的Fragment中移除
     */
    public static void removeAttachedFragment(IRequestManager fragment) {
        // Skips the work when no LifeCycleManager has been built yet (map null), when nothing is
        // pending, or when no fragment is given.
        if (unAttachFragments != null && !unAttachFragments.isEmpty() && fragment != null) {
            // A key that was never set, or one already removed, leaves the map unchanged.
            unAttachFragments.remove(fragment.getMapKey());
        }
    }

    /**
     * 生成一个唯一的ApplicationRequestMgr
     */
    public final synchronized RequestManager checkApplicationRequestMgr(LoadEngine engine) {
        Logger.d("getApplicationRequestManager()");
        // synchronized makes concurrent first calls on the same instance share one manager; after
        // creation the same object is returned every time.
        if (applicationRequestMgr == null) {
            applicationRequestMgr = new RequestManager(engine);
        }
        return applicationRequestMgr;
    }
}
