/*
 * Headless framework Fragment that ties a RequestManager to its host's lifecycle: onStart resumes
 * the manager, onStop pauses it, and onDetach stops all its work and drops it. On attach and
 * destroy it asks LifeCycleManager to forget it from the map of fragments whose add transaction is
 * still pending, keyed by the value given to setMapKey.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

public class LifeCycleFragment extends Fragment implements IRequestManager {

    /**
     * Key under which LifeCycleManager registered this fragment in its pending map; null when it
     * was never registered.
     */
    private String mapKey;

    public LifeCycleFragment() {
    }

    private RequestManager mRequestManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragment", "onAttach: ");

        // Once attached, the fragment can be found by tag in its FragmentManager, so the
        // pending-map entry is no longer needed.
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
        if (null != mRequestManager) {
            // Null when no manager was set yet, e.g. for an instance re-created through the
            // no-argument constructor.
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
        if (null != mRequestManager) {
            // Pauses work while the host is not visible; onStart resumes it.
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

        // Removes the entry again in case it is still in the map; removing an absent key does
        // nothing.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragment", "onDetach: ");
        super.onDetach();
        if (null != mRequestManager) {
            // Stops every request and releases the manager, so a later lookup on this fragment
            // sees null and LifeCycleManager installs a new one.
            mRequestManager.stopAll();
        }
        mRequestManager = null;
    }

    @Override
    public RequestManager getRequestManager() {
        return mRequestManager;
    }

    @Override
    public void setRequestManager(RequestManager manager) {
        mRequestManager = manager;
    }

    @Override
    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }
}
