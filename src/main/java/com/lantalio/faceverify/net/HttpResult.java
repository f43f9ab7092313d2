package com.lantalio.faceverify.net;

import com.lantalio.faceverify.data.req.ReqParam;

import java.io.InputStream;

/**
 * One HTTP exchange: the response as HttpClient got it, the text the callbacks read from it, and
 * the request that produced it, so that a retry can send it again.
 */
public class HttpResult {
    public int responseCode;
    public InputStream inputStream;
    public InputStream errorStream;
    public Exception exception;
    /** The body as read by processResponse (failure path). */
    public String responseText;
    /** The body as read by StringHttpCallback.parseResponse. */
    public String responseBody;
    public String message;
    public String tag;
    public ReqParam reqParam;
    public HttpCallback2 callback;
    public String url;
}
