package ctrip.business.ipstrategyv2;

/** Counts consecutive failed SOTP requests, to switch to another IP pool after several. */
public class IPPoolManager {
    private static final IPPoolManager instance = new IPPoolManager();
    private int sotpRequestFailCount;

    public static IPPoolManager INSTANCE() {
        return instance;
    }

    public synchronized void markSotpRequestStatus(boolean success) {
        sotpRequestFailCount = success ? 0 : sotpRequestFailCount + 1;
    }

    public synchronized int getSotpRequestFailCount() {
        return sotpRequestFailCount;
    }
}
