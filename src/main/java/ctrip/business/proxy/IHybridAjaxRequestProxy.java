package ctrip.business.proxy;

import ctrip.android.httpv2.CTHTTPResponse;

/** Sends an H5 page's ajax request for it; null when it failed. */
public interface IHybridAjaxRequestProxy {
    CTHTTPResponse proxyHybridAjaxRequest(String url, String header, String body, String method, String contentType, int timeout);
}
