package ctrip.wireless.android.nqelib;

/**
 * Constants for the NQE API: metric sources, network quality levels, reachability statuses and
 * quality update reasons.
 */
public class NQETypes {
    /**
     * Typed double to match NQEMetrics.isSuccess.
     */
    public static final double CTNQE_FAILURE_VALUE = 0.0;
    public static final double CTNQE_SUCCESS_VALUE = 1.0;
    /**
     * NQE.addMetrics discards any metrics whose source equals this value.
     */
    public static final int CTNQEMetricsSourceTypeInvalid = 0;
    // TCP socket connect
    public static final int CTNQEMetricsSourceTypeTcpConnect = 0x1;
    // Quic socket connect
    public static final int CTNQEMetricsSourceTypeQuicConnect = 0x1 << 1;
    /**
     * Each source is a distinct single bit, 1, 2, 4, 8, 16 and 32, so no two sources share a
     * value.
     */
    public static final int CTNQEMetricsSourceTypeHttpRequest = 0x1 << 2;
    public static final int CTNQEMetricsSourceTypeSotpRequest = 0x1 << 3;
    public static final int CTNQEMetricsSourceTypeQuicRequest = 0x1 << 4;
    public static final int CTNQEMetricsSourceTypeHeartBeat = 0x1 << 5;

    // Network quality
    public static final int CTNetworkQualityTypeUnknown = 0;
    /**
     * Quality levels run from 0 for unknown to 3 for good.
     */
    public static final int CTNetworkQualityTypeOffline = 1;
    public static final int CTNetworkQualityTypeBad = 2;
    public static final int CTNetworkQualityTypeGood = 3;

    /**
     * Reachability uses -1 for unknown and 0 for no network, and higher values for connection
     * types.
     */
    public static final int CTNQEReachabilityStatusUnknown = -1;
    public static final int CTNQEReachabilityStatusNone = 0;
    public static final int CTNQEReachabilityStatusWifi = 1;
    public static final int CTNQEReachabilityStatus2G = 2;
    public static final int CTNQEReachabilityStatus3G = 3;
    public static final int CTNQEReachabilityStatus4G = 4;
    public static final int CTNQEReachabilityStatus5G = 5;

    /**
     * Reason codes fit in the long returned by getQualityTypeUpdateReason.
     */
    public static final int CTNQEQualityTypeUpdateReasonUnknown = 0;
    public static final int CTNQEQualityTypeUpdateReasonNetworkChange = 1;
    public static final int CTNQEQualityTypeUpdateReasonHttpRtt = 2;
    public static final int CTNQEQualityTypeUpdateReasonTcpRtt = 3;
    public static final int CTNQEQualityTypeUpdateReasonSuccessRate = 4;
    public static final int CTNQEQualityTypeUpdateReasonSuccessDiff = 5;
}
