/*
 * The support-library counterpart of LifeCycleFragment, added by LifeCycleManager to a support
 * Fragment's child manager. The host lifecycle drives the injected RequestManager: it is resumed
 * on start, paused on stop, and stopped then released on detach. onAttach and onDestroy remove the
 * fragment's entry from LifeCycleManager's static pending map, which is keyed by mapKey. The
 * remaining callbacks only log.
 */
package com.dw.btime.core.imageload.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.core.imageload.request.IRequestManager;
import com.dw.btime.core.imageload.request.RequestManager;

public class LifeCycleFragmentV4 extends Fragment implements IRequestManager {

    /**
     * Injected before the add transaction; null after onDetach, and LifeCycleManager replaces it
     * when the fragment is found with no manager.
     */
    public RequestManager mRequestManager;
    /**
     * The parent support fragment's hashCode as a string; it is the key used in
     * LifeCycleManager.unAttachFragments.
     */
    public String mapKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragmentV4", "onAttach: ");
        // After attach the fragment can be found by tag in the child manager, so the pending entry
        // is no longer needed.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LifeCycleFragmentV4", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycleFragmentV4", "onStart: ");
        // Null before injection and after onDetach, hence the check.
        if (mRequestManager != null) {
            mRequestManager.resume();
        }
    }


    @Override
    public void onResume() {
        Log.d("LifeCycleFragmentV4", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragmentV4", "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycleFragmentV4", "onStop: ");
        super.onStop();
        if (mRequestManager != null) {
            // Paused while the host is stopped; onStart resumes it.
            mRequestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragmentV4", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragmentV4", "onDestroy: ");
        super.onDestroy();
        // Repeats the removal from onAttach; removing a key that is already absent has no effect.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragmentV4", "onDetach: ");
        super.onDetach();
        if (mRequestManager != null) {
            // All requests are stopped before the reference is dropped, since the host fragment is
            // leaving.
            mRequestManager.stopAll();
        }
        // A later tag lookup that finds this fragment will create and set a new RequestManager.
        mRequestManager = null;
    }

    @Override
    public void setMapKey(String key) {
        // Must match the key LifeCycleManager used when it put the fragment in the pending map, or
        // the removal misses.
        this.mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }

    @Override
    public RequestManager getRequestManager() {
        return mRequestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        this.mRequestManager = requestManager;
    }
}
