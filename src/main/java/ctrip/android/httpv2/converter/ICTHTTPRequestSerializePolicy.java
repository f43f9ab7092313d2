package ctrip.android.httpv2.converter;

import okhttp3.MediaType;

/** Turns a request body into the bytes sent. */
public interface ICTHTTPRequestSerializePolicy {
    byte[] serializeRequest(Object requestBody, MediaType mediaType) throws Exception;
}
