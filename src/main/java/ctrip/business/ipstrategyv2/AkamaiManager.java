package ctrip.business.ipstrategyv2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** IPs of the CDN edge (Akamai) the server-IP list marks; connections to them are counted apart. */
public class AkamaiManager {
    private static final Set<String> akamaiIps = ConcurrentHashMap.newKeySet();

    public static void setAkamaiIps(Set<String> ips) {
        akamaiIps.clear();
        if (ips != null) akamaiIps.addAll(ips);
    }

    public static boolean isAkamaiIP(String ip) {
        return ip != null && akamaiIps.contains(ip);
    }
}
