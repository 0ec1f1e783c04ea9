/*
 * Keeps, per owner, the type and listener pairs it registered on one lazily created
 * BTMessageLooper bound to the main thread. Unregistering, either for the whole owner or for one
 * listener, removes the same pairs from the looper and from the owner's list. All public methods
 * lock the class.
 */
package com.dw.btime.module.uiframe;

import android.os.Handler;
import android.os.Looper;

import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers pages' message receivers on the shared BTMessageLooper and remembers them per owner,
 * so an owner can drop all of its receivers at once.
 */
public class BTListenerMgr {
    /**
     * Public and created on first use; it is called only from the synchronized methods, so
     * creation happens under the class lock.
     */
    public static BTMessageLooper mBTMessageLooper;

    /**
     * Owners are keyed with equals and hashCode, and each owner's list keeps registrations in
     * order, duplicates included.
     */
    private static final Map<Object, List<Receiver>> mReceivers = new HashMap<>();

    private static class Receiver {
        final String type;
        final BTMessageLooper.OnMessageListener listener;

        Receiver(String type, BTMessageLooper.OnMessageListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private static BTMessageLooper getLooper() {
        if (mBTMessageLooper == null) {
            mBTMessageLooper = new BTMessageLooper(new Handler(Looper.getMainLooper()));
        }
        return mBTMessageLooper;
    }

    public static synchronized void registerMessageReceiver(Object owner, String type, BTMessageLooper.OnMessageListener listener) {
        // Null arguments are ignored silently, and nothing is registered.
        if (owner == null || type == null || listener == null) {
            return;
        }
        getLooper().registerReceiver(type, listener);
        List<Receiver> list = mReceivers.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            mReceivers.put(owner, list);
        }
        list.add(new Receiver(type, listener));
    }

    public static synchronized void onUnregisterMessageReceiver(Object owner) {
        List<Receiver> list = mReceivers.remove(owner);
        if (list != null) {
            for (Receiver receiver : list) {
                getLooper().unregisterReceiver(receiver.type, receiver.listener);
            }
        }
    }

    public static synchronized void onUnregisterMessageReceiver(Object owner, BTMessageLooper.OnMessageListener listener) {
        List<Receiver> list = mReceivers.get(owner);
        if (list == null) {
            return;
        }
        // Walks backwards, so remove(i) does not shift entries still to be visited; listeners are
        // matched by identity, and every registration of that listener goes.
        for (int i = list.size() - 1; i >= 0; i--) {
            Receiver receiver = list.get(i);
            if (receiver.listener == listener) {
                getLooper().unregisterReceiver(receiver.type, receiver.listener);
                list.remove(i);
            }
        }
        // An owner with no receivers left is dropped from the map.
        if (list.isEmpty()) {
            mReceivers.remove(owner);
        }
    }
}
