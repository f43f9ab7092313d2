package ctrip.android.httpv2.converter;

import android.util.Pair;

import java.util.Map;

import ctrip.android.httpv2.CTSOAReponseBean;

/** Turns the received bytes into the response bean and the SOA response status (may be null). */
public interface ICTHTTPResponseDeserializePolicy {
    Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] bytes, Map<String, String> headers, Class clazz) throws Exception;
}
