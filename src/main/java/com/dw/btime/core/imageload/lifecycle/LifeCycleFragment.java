/*
 * A UI-less platform Fragment that LifeCycleManager adds to an Activity, or to a parent fragment's
 * child manager, so that the host's lifecycle drives one RequestManager: onStart resumes it,
 * onStop pauses it, and onDetach stops all its requests and drops it. The manager and the map key
 * are injected through the IRequestManager setters before the add transaction is committed. Until
 * the fragment attaches, it sits in LifeCycleManager's static pending map under that key. onAttach
 * and onDestroy remove it from the map. The other callbacks only log.
 */
package com.dw.btime.core.imageload.lifecycle;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.core.imageload.request.IRequestManager;
import com.dw.btime.core.imageload.request.RequestManager;

/**
 * Fragment无UI，add()在Activity中，
 * 用来监听Activity生命周期
 */

public class LifeCycleFragment extends Fragment implements IRequestManager {

    /**
     * Null until setRequestManager is called, and null again after onDetach; LifeCycleManager
     * treats a null value on a found fragment as a cue to create and set a new manager.
     */
    public RequestManager mRequestManager;
    /**
     * Key of this fragment's entry in LifeCycleManager.unAttachFragments: the host's hashCode as a
     * decimal string.
     */
    public String mapKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragment", "onAttach: ");
        // Once attached, the fragment can be found by its tag, so the pending-map entry that
        // bridged the gap before the commit ran is dropped.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragment", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("LifeCycleFragment", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragment", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragment", "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        Log.d("LifeCycleFragment", "onStart: ");
        super.onStart();
        // Guarded because the field is null before a manager is injected and after onDetach.
        if (mRequestManager != null) {
            mRequestManager.resume();
        }
    }


    @Override
    public void onResume() {
        Log.d("LifeCycleFragment", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragment", "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycleFragment", "onStop: ");
        super.onStop();
        if (mRequestManager != null) {
            // Pauses requests whenever the host stops, matching the resume in onStart.
            mRequestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragment", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragment", "onDestroy: ");
        super.onDestroy();
        // Second removal point; if onAttach already removed the entry, HashMap.remove on a missing
        // key changes nothing.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragment", "onDetach: ");
        super.onDetach();
        if (mRequestManager != null) {
            // Stops everything before the reference is cleared, so no requests keep running for a
            // host that is gone.
            mRequestManager.stopAll();
        }
        // Clearing the field means a later lookup that still finds this fragment by tag gets a
        // fresh RequestManager.
        mRequestManager = null;
    }

    @Override
    public RequestManager getRequestManager() {
        return mRequestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        this.mRequestManager = requestManager;
    }

    /**
     * LifeCycleManager sets this before putting the fragment in its pending map, so
     * removeAttachedFragment finds the same key.
     */
    @Override
    public void setMapKey(String key) {
        this.mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }
}
