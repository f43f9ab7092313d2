/*
 * Declares a network quality estimator. Callers feed it request metrics and reachability changes,
 * read weighted RTT, success-rate and quality figures, and register handlers for its updates.
 */
package ctrip.wireless.android.nqelib.api;

import java.util.Map;

import ctrip.wireless.android.nqelib.INQEUpdateHandler;
import ctrip.wireless.android.nqelib.NQEMetrics;

/** Network quality estimator: fed with request metrics, it rates the network (NQETypes). */
public interface INQE {
    int getCacheNetQuality();

    int getCalcNetQuality();

    double getHttpRttByWeight();

    double getTcpRttByWeight();

    double getSuccessRateByWeight();

    long getQualityTypeUpdateReason();

    void updateQualityTypeIfNeed();

    void updateNetworkReachabilityStatus(int reachabilityStatus);

    void addMetrics(NQEMetrics metrics);

    void addUpdateHandler(INQEUpdateHandler handler);

    void removeUpdateHandler(INQEUpdateHandler handler);

    void updateConfig(Map<String, Object> config);
}
