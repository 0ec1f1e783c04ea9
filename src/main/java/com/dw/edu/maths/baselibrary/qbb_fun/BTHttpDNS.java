package com.dw.edu.maths.baselibrary.qbb_fun;

/**
 * The app module's entry to the HTTP DNS resolver: the same lookup the network layer uses
 * (com.dw.httpdns.BTHttpDNS), for callers that swap a host for its address themselves.
 */
public class BTHttpDNS {

    /** The address cached for host, or null when none is known yet (a lookup is then started). */
    public static String getIpByHostAsync(String host) {
        return com.dw.httpdns.BTHttpDNS.getIpByHostAsync(host);
    }
}
