/*
 * Stand-in for the in-house HTTP DNS client, which asks an HTTP DNS service for a host's address.
 * Here the address comes from the system resolver, looked up in the background and cached:
 * getIpByHostAsync answers from the cache at once and starts a lookup on a miss (so the first call
 * for a host gives null). The system resolver needs no setup, so it counts as initialized; whether
 * it is used at all is the app's switch (BtimeSwitcher.isHttpDNSOpen).
 */
package com.dw.httpdns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BTHttpDNS {
    private static final Map<String, String> sCache = new ConcurrentHashMap<>();
    private static final AtomicInteger sRequestCount = new AtomicInteger();
    private static final AtomicInteger sSuccessCount = new AtomicInteger();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static boolean isInitialized() {
        return true;
    }

    public static String getIpByHostAsync(final String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        sRequestCount.incrementAndGet();
        String ip = sCache.get(host);
        if (ip != null) {
            sSuccessCount.incrementAndGet();
            return ip;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sCache.put(host, InetAddress.getByName(host).getHostAddress());
                } catch (Exception e) {
                    // unresolved: asked again next time
                }
            }
        });
        return null;
    }

    public static int getRequestCount() {
        return sRequestCount.get();
    }

    public static int getSuccessCount() {
        return sSuccessCount.get();
    }

    public static void resetCount() {
        sRequestCount.set(0);
        sSuccessCount.set(0);
    }
}
