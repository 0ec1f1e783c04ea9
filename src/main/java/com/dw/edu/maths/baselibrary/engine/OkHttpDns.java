package com.dw.edu.maths.baselibrary.engine;

import android.text.TextUtils;

import com.dw.httpdns.BTHttpDNS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * OkHttp DNS that asks HTTP DNS first (when it is on and has an address) and falls back to the
 * system resolver.
 */
public class OkHttpDns implements Dns {
    private static final OkHttpDns sInstance = new OkHttpDns();

    public static OkHttpDns getInstance() {
        return sInstance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (BTHttpDNS.isInitialized() && BtimeSwitcher.isHttpDNSOpen()) {
            String ip = BTHttpDNS.getIpByHostAsync(hostname);
            if (!TextUtils.isEmpty(ip)) {
                return Arrays.asList(InetAddress.getAllByName(ip));
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
