package ctrip.android.httpv2.sse;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPMetricModel;

/** A running SSE request: its detail, its listener and its metric once sent. */
public class CtripHTTPSSERequestModel {
    public CTHTTPClient.RequestDetail requestDetail;
    public CtripHTTPSSEListener listener;
    public CTHTTPMetricModel metricModel;

    public CtripHTTPSSERequestModel(CTHTTPClient.RequestDetail requestDetail, CtripHTTPSSEListener listener) {
        this.requestDetail = requestDetail;
        this.listener = listener;
    }
}
