package com.veldevel.ocp.common.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtils {

    /**
     * True for an IPv6 literal. Only text with a ':' is parsed, so no name is looked up.
     */
    public static boolean isIPV6(String ip) {
        try {
            return ip != null && ip.contains(":") && InetAddress.getByName(ip) instanceof Inet6Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
