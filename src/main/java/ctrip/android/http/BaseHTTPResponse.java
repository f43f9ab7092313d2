package ctrip.android.http;

import ctrip.android.httpv2.CTSOAReponseBean;

/** Base of SOA answers read by {@link SOAHTTPHelperV2}. */
public class BaseHTTPResponse {
    public CTSOAReponseBean ResponseStatus;
}
