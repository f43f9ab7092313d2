/*
 * Keeps a score per server IP in one process-wide instance: report adds one on success and
 * subtracts one on failure, clamped to the range -10 to 10. The scores can be dumped as text for
 * logs.
 */
package ctrip.business.ipstrategyv2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Success weight per server IP, raised by successes and lowered by failures. */
public class IPWeightManager {
    private static final IPWeightManager instance = new IPWeightManager();
    private final Map<String, Integer> weights = new ConcurrentHashMap<>();

    public static IPWeightManager getInstance() {
        return instance;
    }

    public synchronized void report(String ip, boolean success) {
        if (ip == null) return;
        Integer w = weights.get(ip);
        // For example, an IP already at 10 stays at 10 after another success, and a new IP's first
        // failure gives it -1.
        int v = (w == null ? 0 : w) + (success ? 1 : -1);
        weights.put(ip, Math.max(-10, Math.min(10, v)));
    }

    /** "ip:weight,..." for logs */
    public String getCurrentWeightLogParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.toString();
    }
}
