/*
 * Shows the cast devices found by the engine's Lebo manager in a slide-out list, with a searching
 * row at the top while discovery runs and an empty view otherwise. startBrowse registers this view
 * as the browse listener, starts discovery and schedules stopBrowseRunnable on
 * MyApplication.mHandler. onBrowse callbacks are thinned to at most one per 100 ms and posted to
 * that handler, where updateList rebuilds mItems. stopBrowse unregisters the view, ends discovery
 * and drops the searching row. The isStopBrowse flag is shared by all three paths, and clicks on
 * device rows or help are passed to OnLeboOperationListener.
 */
package com.dw.edu.maths.video.lebo;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑出来的乐播投屏控件
 */
public class LeboDevicesSlideView extends LinearLayout implements IBrowseListener {

    public View mEmptyView;
    public TextView mEmptyDesTv;
    public View mHelpView;
    public TextView mSearchBtn;
    public RecyclerListView mListView;
    public List<BaseItem> mItems;
    public DeviceAdapter mAdapter;
    public OnLeboOperationListener onLeboOperationListener;

    /**
     * Kept in a field so the same instance can be removed from the handler before it is posted
     * again; it ends a browse run when the timeout set in startBrowse runs out.
     */
    public Runnable stopBrowseRunnable = new Runnable() {
        @Override
        public void run() {
            stopBrowse();
        }
    };

    public LeboDevicesSlideView(Context context) {
        super(context);
    }

    public LeboDevicesSlideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeboDevicesSlideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = findViewById(R.id.layout_send_screen_empty);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mEmptyDesTv = findViewById(R.id.tv_send_screen_empty_des);
        mHelpView = findViewById(R.id.tv_send_screen_help);
        mSearchBtn = findViewById(R.id.btn_send_screen_search_again);
        mListView = findViewById(R.id.list_view_send_screen_devices);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DeviceAdapter(mListView);
        mListView.setAdapter(mAdapter);
        // mItems is created only here, and startBrowse and updateList use it without a null check,
        // so onFinishInflate must run before either of them.
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder vh, int position) {
                // Guards against a click position that no longer matches the list, for example
                // after the list was rebuilt.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only TYPE_DEVICE rows are built as DeviceItem, so the cast holds only for them;
                // the TYPE_SEARCHING row does nothing when clicked.
                if (item.itemType == DeviceAdapter.TYPE_DEVICE) {
                    DeviceItem deviceItem = (DeviceItem) item;
                    if (onLeboOperationListener != null) {
                        onLeboOperationListener.onDeviceClick(deviceItem);
                    }
                }
            }
        });
        mHelpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (onLeboOperationListener != null) {
                    onLeboOperationListener.onHelpClick();
                }
            }
        });
        mSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                startBrowse();
            }
        });
    }

    public void showEmptyView() {
        showEmptyView(false);
    }

    /**
     * Passing true always shows the please_connect_wifi text; otherwise no_devices_around is shown
     * only when the network type is 1.
     */
    public void showEmptyView(boolean showNetworkTip) {
        ViewUtils.setViewVisible(mEmptyView);
        if (showNetworkTip || NetWorkUtils.getNetworkType(getContext()) != 1) {
            mEmptyDesTv.setText(R.string.please_connect_wifi);
        } else {
            mEmptyDesTv.setText(R.string.no_devices_around);
        }
    }

    public void hideEmptyView() {
        ViewUtils.setViewGone(mEmptyView);
    }

    /**
     * With a network type other than 1, no discovery starts: the list is cleared and the empty
     * view is shown instead.
     */
    public void startBrowse() {
        int networkType = NetWorkUtils.getNetworkType(getContext());
        if (networkType != 1) {
            if (mItems != null) {
                mItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            showEmptyView();
            return;
        }
        // Removing and then adding the listener leaves this view registered for the new run,
        // whether or not an earlier run left it registered.
        BTEngine.singleton().getLeboMgr().removeBrowseListener(this);
        BTEngine.singleton().getLeboMgr().addBrowseListener(this);

        // Cleared before discovery starts so that onBrowse does not drop the first results.
        isStopBrowse = false;
        BTEngine.singleton().getLeboMgr().startBrowseDevices();
        // Removing any pending timeout first leaves only one timer pending, so each restart moves
        // the automatic stop to 15000 ms (15 s) after the latest start.
        MyApplication.mHandler.removeCallbacks(stopBrowseRunnable);
        MyApplication.mHandler.postDelayed(stopBrowseRunnable, 15000);
        hideEmptyView();
        // The TYPE_SEARCHING row is added only if not already first, so repeated starts do not
        // stack it.
        if (mItems.isEmpty() || mItems.get(0).itemType != DeviceAdapter.TYPE_SEARCHING) {
            mItems.add(0, new BaseItem(DeviceAdapter.TYPE_SEARCHING));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on timeout, on a result code other than 1, and when called from outside. Callbacks that
     * were already posted still reach updateList, which sees isStopBrowse and shows or hides the
     * empty view instead of adding the searching row.
     */
    public void stopBrowse() {
        MyApplication.mHandler.removeCallbacks(stopBrowseRunnable);
        BTEngine.singleton().getLeboMgr().removeBrowseListener(this);
        isStopBrowse = true;
        BTEngine.singleton().getLeboMgr().stopBrowse();
        removeSearching();
    }

    /**
     * Removes the searching row only when it sits at index 0, then shows the empty view only if no
     * device rows remain.
     */
    public final void removeSearching() {
        if (mItems != null && !mItems.isEmpty() && mItems.get(0).itemType == DeviceAdapter.TYPE_SEARCHING) {
            mItems.remove(0);
            if (mAdapter != null) {
                mAdapter.notifyItemRemoved(0);
            }
        }
        if (mItems == null || mItems.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    public void setOnLeboOperationListener(OnLeboOperationListener onLeboOperationListener) {
        this.onLeboOperationListener = onLeboOperationListener;
    }

    public boolean isStopBrowse;
    public long time = 0;

    @Override
    public void onBrowse(final int resultCode, final List<LelinkServiceInfo> list) {
        if (list != null) {
            Log.d("LeboDevicesSlideView", "onBrowse: result=" + resultCode + " deviceNum:" + list.size());
        }
        if (isStopBrowse) {
            return;
        }
        //限制刷新频率，100ms 内只更新一次列表
        if ((SystemClock.elapsedRealtime() - time) > 100) {
            time = SystemClock.elapsedRealtime();

            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Result code 1 refreshes the list; any other code stops discovery and empties
                    // the list.
                    if (resultCode == 1) {
                        //更新列表
                        updateList(list);
                    } else {
                        //停止搜索
                        stopBrowse();
                        //列表置空
                        updateList(null);
                    }
                }
            });
        }
    }

    /**
     * Caches the list (even null) in the temp manager, then rebuilds mItems from scratch. Only
     * devices whose types contain "lelink" or "dlna", in any letter case, are kept. For example,
     * "Lelink" is kept and a null types value is dropped.
     */
    public final void updateList(List<LelinkServiceInfo> list) {
        //缓存投屏设备
        BTEngine.singleton().getTempMgr().setLeboDevices(list);
        mItems.clear();
        //投屏设备列表
        if (list != null) {
            for (LelinkServiceInfo info : list) {
                DeviceItem deviceItem = new DeviceItem(DeviceAdapter.TYPE_DEVICE, info);
                Log.d("VideoActivity", "find device: " + deviceItem.toString());
                if (deviceItem.types != null && (deviceItem.types.toLowerCase().contains("lelink") || deviceItem.types.toLowerCase().contains("dlna"))) {
                    mItems.add(deviceItem);
                }
            }
        }
        //已停止搜索时显示或隐藏空态，搜索中则在顶部插入搜索项
        if (isStopBrowse) {
            if (!mItems.isEmpty()) {
                hideEmptyView();
            } else {
                showEmptyView();
            }
        } else {
            // clear() removed the TYPE_SEARCHING row, so it is put back at the top while the
            // search runs.
            mItems.add(0, new BaseItem(DeviceAdapter.TYPE_SEARCHING));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to react to a chosen device or to the help link.
     */
    public interface OnLeboOperationListener {
        void onDeviceClick(DeviceItem item);

        void onHelpClick();
    }

}
