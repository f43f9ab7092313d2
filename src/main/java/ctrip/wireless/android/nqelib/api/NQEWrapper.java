/*
 * Delegating INQE that forwards each call to mBase. The base comes from the constructor or from
 * attachBaseNQE, so a wrapper can be created and handed out before any implementation exists.
 * While mBase is null, getters return -1 and void methods do nothing. Callers can therefore use it
 * at any time without null checks.
 */
package ctrip.wireless.android.nqelib.api;

import ctrip.wireless.android.nqelib.INQEUpdateHandler;
import ctrip.wireless.android.nqelib.NQEMetrics;

import java.util.Map;

public class NQEWrapper implements INQE {
    /**
     * Package-private and null until a base is supplied; each call reads it again, so a later
     * attach takes effect on the next call.
     */
    INQE mBase;

    public NQEWrapper() {
    }

    public NQEWrapper(INQE base) {
        mBase = base;
    }

    @Override
    public int getCacheNetQuality() {
        // -1 serves as the no-base value; 0 is already CTNetworkQualityTypeUnknown.
        if (mBase == null)
            return -1;
        return mBase.getCacheNetQuality();
    }

    @Override
    public int getCalcNetQuality() {
        if (mBase == null)
            return -1;
        return mBase.getCalcNetQuality();
    }

    @Override
    public double getHttpRttByWeight() {
        // The int -1 widens to -1.0 for the double getters.
        if (mBase == null)
            return -1;
        return mBase.getHttpRttByWeight();
    }

    @Override
    public double getTcpRttByWeight() {
        if (mBase == null)
            return -1;
        return mBase.getTcpRttByWeight();
    }

    @Override
    public double getSuccessRateByWeight() {
        if (mBase == null)
            return -1;
        return mBase.getSuccessRateByWeight();
    }

    @Override
    public long getQualityTypeUpdateReason() {
        if (mBase == null)
            return -1;
        // Returns -1L, outside the reason codes 0 to 5.
        return mBase.getQualityTypeUpdateReason();
    }

    @Override
    public void updateQualityTypeIfNeed() {
        // Without a base the call is dropped, not queued for a later attach.
        if (mBase == null)
            return;
        mBase.updateQualityTypeIfNeed();
    }

    @Override
    public void updateNetworkReachabilityStatus(int reachabilityStatus) {
        if (mBase == null)
            return;
        mBase.updateNetworkReachabilityStatus(reachabilityStatus);
    }

    @Override
    public void addMetrics(NQEMetrics metrics) {
        if (mBase == null)
            return;
        // Null or invalid metrics are passed through; any filtering is left to the base.
        mBase.addMetrics(metrics);
    }

    @Override
    public void addUpdateHandler(INQEUpdateHandler handler) {
        if (mBase == null)
            return;
        // A handler added before a base is attached is lost and must be added again afterwards.
        mBase.addUpdateHandler(handler);
    }

    @Override
    public void removeUpdateHandler(INQEUpdateHandler handler) {
        if (mBase == null)
            return;
        mBase.removeUpdateHandler(handler);
    }

    @Override
    public void updateConfig(Map<String, Object> config) {
        if (mBase == null)
            return;
        mBase.updateConfig(config);
    }

    /**
     * Replaces any earlier base; passing null puts the wrapper back into its no-op mode.
     */
    public void attachBaseNQE(INQE base) {
        mBase = base;
    }
}
