/*
 * AndroidX counterpart of LifeCycleFragment, added as a child of androidx Fragments to drive a
 * RequestManager from the host's lifecycle. onStart resumes the manager, onStop pauses it, and
 * onDetach stops all requests and clears the reference. onAttach and onDestroy remove this
 * fragment from LifeCycleManager's map of pending fragments using the key stored through
 * setMapKey.
 */
package com.dw.core.imageloader.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

public class LifeCycleFragmentV4 extends Fragment implements IRequestManager {
    /**
     * Key this fragment was stored under in LifeCycleManager's pending map, the host fragment's
     * hash code as a string; null if never set.
     */
    private String mapKey;

    public LifeCycleFragmentV4() {
    }

    private RequestManager mRequestManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragmentV4", "onAttach: ");

        // From here the fragment is reachable through findFragmentByTag, so its entry in the
        // pending map is dropped.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LifeCycleFragmentV4", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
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
        if (null != mRequestManager) {
            // Skipped when no manager is attached, such as after a system re-creation through the
            // no-argument constructor.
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
        if (null != mRequestManager) {
            // Requests pause whenever the host is stopped and resume on the next onStart.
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

        // Second removal covers an entry still present at destruction; a missing key leaves the
        // map unchanged.
        LifeCycleManager.removeAttachedFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragmentV4", "onDetach: ");
        super.onDetach();
        if (null != mRequestManager) {
            // After this, getRequestManager returns null and the next lookup by LifeCycleManager
            // creates and sets a fresh manager.
            mRequestManager.stopAll();
        }
        mRequestManager = null;
    }

    @Override
    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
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
