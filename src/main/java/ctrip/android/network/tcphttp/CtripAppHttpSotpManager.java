package ctrip.android.network.tcphttp;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;

/** HTTP requests that may travel over the SOTP channel, and their cancellation. */
public class CtripAppHttpSotpManager {

    /** whether an SOA request goes over the SOTP channel; HTTP stays HTTP here */
    public static boolean needHttpToTcpForSoa(String url) {
        return HttpConfig.httpToSotp(url);
    }

    public static void cancelRequest(String requestTag) {
        CtripHTTPClientV2.getInstance().cancelRequest(requestTag);
    }
}
