package ctrip.wireless.android.nqelib;

/**
 * Plain record of one network sample for INQE.addMetrics; source takes an NQETypes source value,
 * and 0 makes NQE.addMetrics discard it.
 */
public class NQEMetrics {
    public int source;
    public double isSuccess;
    public double httpRtt;
    public double tcpRtt;
    public double finishTime;
    public double weight;

    @Override
    public String toString() {
        // Lists all six fields in declaration order, for logging.
        return "NQEMetrics{" +
                "source=" + source +
                ", isSuccess=" + isSuccess +
                ", httpRtt=" + httpRtt +
                ", tcpRtt=" + tcpRtt +
                ", finishTime=" + finishTime +
                ", weight=" + weight +
                '}';
    }
}
