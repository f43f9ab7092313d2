/*
 * Holds, in one process-wide instance, what the server-IP list says about servers: the data centre
 * of each IP, a set of temporary IPs, a recommended data centre and an overseas-network flag. The
 * map and the set are replaced whole by their setters and read under the same lock. The two scalar
 * fields are volatile and not locked.
 */
package ctrip.business.ipstrategyv2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Server IP knowledge from the server-IP list: data centre (IDC) per IP, temporary IPs. */
public class IPListManager {
    private static final IPListManager instance = new IPListManager();
    private final Map<String, String> ipIdc = new HashMap<>();
    private final Set<String> temporaryIps = new HashSet<>();
    private volatile String recommendIdc = "";
    private volatile boolean networkOversea;

    public static IPListManager getInstance() {
        return instance;
    }

    public synchronized void setConfigIpIdcMapInfo(Map<String, String> map) {
        ipIdc.clear();
        if (map != null) ipIdc.putAll(map);
    }

    public synchronized String getIdcFromServerIPConfig(String ip) {
        // A null or unknown IP gives an empty string, never null.
        String idc = ip == null ? null : ipIdc.get(ip);
        return idc == null ? "" : idc;
    }

    public String getRecommendIdc() {
        return recommendIdc;
    }

    public void setRecommendIdc(String idc) {
        recommendIdc = idc == null ? "" : idc;
    }

    public synchronized void updateTemporaryIpSet(Set<String> ips) {
        temporaryIps.clear();
        if (ips != null) temporaryIps.addAll(ips);
    }

    public synchronized boolean isTemporaryIp(String ip) {
        return ip != null && temporaryIps.contains(ip);
    }

    public boolean isNetworkOversea() {
        return networkOversea;
    }

    public void setNetworkOversea(boolean oversea) {
        networkOversea = oversea;
    }
}
