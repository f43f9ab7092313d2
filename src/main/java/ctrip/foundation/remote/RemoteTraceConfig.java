package ctrip.foundation.remote;

/** Remote-package trace settings: the percentage of trace ids that are recorded. */
public class RemoteTraceConfig {
    public int traceSamplingRate = 29;
}
