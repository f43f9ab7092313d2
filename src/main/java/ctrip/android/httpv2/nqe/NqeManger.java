package ctrip.android.httpv2.nqe;

import ctrip.wireless.android.nqelib.INQEUpdateHandler;
import ctrip.wireless.android.nqelib.NQE;
import ctrip.wireless.android.nqelib.NQEMetrics;
import ctrip.wireless.android.nqelib.NQETypes;
import ctrip.wireless.android.nqelib.api.NQEWrapper;

/**
 * Feeds HTTP and SOTP timings to the network quality estimator and keeps the last quality it
 * reported (NQETypes.CTNetworkQualityType*).
 */
public class NqeManger {
    private static final NqeManger instance = new NqeManger();
    private final NQEWrapper nqe = new NQEWrapper();
    private volatile boolean ready;
    private volatile int lastQuality = NQETypes.CTNetworkQualityTypeUnknown;

    public static NqeManger getInstance() {
        return instance;
    }

    /**
     * Attaches the native estimator; quality updates then arrive through its handler. Without the
     * native library nothing is attached and reports are dropped.
     */
    public synchronized void init() {
        if (ready) return;
        try {
            // A native call on this thread first: without the nqelib library it throws here,
            // before anything is posted to the estimator's handler thread (where it would end
            // that thread).
            NQE.getInstance().getCacheNetQuality();
            nqe.attachBaseNQE(NQE.getInstance());
            nqe.addUpdateHandler(new INQEUpdateHandler() {
                @Override
                public void onNQEUpdate(int old, int target, NQEMetrics metrics, int type) {
                    lastQuality = target;
                }
            });
            ready = true;
        } catch (Throwable t) {
            ready = false;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public int getLastQuality() {
        return lastQuality;
    }

    public void reportHTTP(boolean success, double durationMillis, double tcpMillis) {
        report(NQETypes.CTNQEMetricsSourceTypeHttpRequest, success, durationMillis, tcpMillis);
    }

    public void reportSOTPConnect(boolean success, double connectMillis) {
        report(NQETypes.CTNQEMetricsSourceTypeTcpConnect, success, 0, connectMillis);
    }

    public void reportSOTPRequest(boolean success, double durationMillis) {
        report(NQETypes.CTNQEMetricsSourceTypeSotpRequest, success, durationMillis, 0);
    }

    private void report(int source, boolean success, double httpRtt, double tcpRtt) {
        if (!ready) return;
        NQEMetrics metrics = new NQEMetrics();
        metrics.source = source;
        metrics.isSuccess = success ? NQETypes.CTNQE_SUCCESS_VALUE : NQETypes.CTNQE_FAILURE_VALUE;
        metrics.httpRtt = httpRtt;
        metrics.tcpRtt = tcpRtt;
        metrics.finishTime = System.currentTimeMillis();
        metrics.weight = 1.0;
        nqe.addMetrics(metrics);
    }
}
