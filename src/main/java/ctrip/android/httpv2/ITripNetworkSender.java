package ctrip.android.httpv2;

import ctrip.android.httpv2.CTHTTPClient.RequestDetail;

/** One transport (HTTP or SOTP) the HTTP client can send a prepared request through. */
public interface ITripNetworkSender {

    /** sends the request and reports to the callback; returns the request tag */
    String send(RequestDetail requestDetail, InnerHttpCallback callback);

    /** whether this transport can carry the request */
    boolean checkSupported(RequestDetail requestDetail);

    void cancel(String requestTag);
}
